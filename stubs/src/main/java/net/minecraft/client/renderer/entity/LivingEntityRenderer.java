// Stand-in for the game (Minecraft 1.20.1): draws a living entity's model and then its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    /** The live layer list; it must stay the first List field declared here. */
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
    protected M model;
    private final float scale;

    protected LivingEntityRenderer(M model, float scale) {
        this.model = model;
        this.scale = scale;
    }

    @Override
    public M m_7200_() {
        return model;
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    @Override
    public Vec3 m_7860_(T entity, float partialTick) {
        return entity.m_6047_() ? new Vec3(0.0, -0.125, 0.0) : Vec3.f_82478_;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float netHeadYaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_()) - bodyYaw;
        float headPitch = Mth.m_14179_(partialTick, entity.xRotO, entity.m_146909_());
        float ageInTicks = entity.tickCount + partialTick;
        float swimAmount = entity.m_20998_(partialTick);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - bodyYaw));
        // A spin attack turns the body onto its back; gliding and swimming tip it towards the look pitch.
        if (entity.m_21209_()) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F - entity.m_146909_()));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(ageInTicks * -75F));
        }
        if (entity.m_21255_()) {
            float ticks = entity.m_21256_() + partialTick;
            if (!entity.m_21209_()) {
                float tilt = Mth.m_14036_(ticks * ticks / 100F, 0F, 1F);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(tilt * (-90F - entity.m_146909_())));
            }
        } else if (swimAmount > 0F) {
            boolean inFluid = entity.m_20069_() || entity.isInFluidType((type, height) -> entity.canSwimInFluidType(type));
            float target = inFluid ? -90F - entity.m_146909_() : -90F;
            poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(swimAmount, 0F, target)));
            if (entity.m_6067_()) {
                poseStack.m_252880_(0F, -1F, 0.3F);
            }
        }
        // Models have y down and face -z: half a turn about z sets them upright, feet on the origin.
        poseStack.m_252781_(Axis.ZP.m_252977_(180F));
        // The constructor's float scales the model here; the game's constructor stores it as the
        // shadow radius and scales through a separate hook.
        poseStack.m_85850_().m_252922_().scale(scale);
        poseStack.m_252880_(0F, -1.501F, 0F);
        float limbSwingAmount = Mth.m_14179_(partialTick, entity.limbSwingAmountO, entity.limbSwingAmount);
        float limbSwing = entity.limbSwing - entity.limbSwingAmount * (1F - partialTick);
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // An invisible entity's model is skipped outright here, while the game still draws it
        // translucent when the local player can see it.
        if (!entity.m_20145_()) {
            model.renderToBuffer(poseStack, buffers.m_6299_(RenderType.m_110473_(getTextureLocation(entity))),
                    light, m_115338_(entity, 0F));
        }
        for (int i = 0; i < layers.size() && !entity.m_5833_(); i++) {
            layers.get(i).m_6494_(poseStack, buffers, light, entity, limbSwing, limbSwingAmount,
                    partialTick, ageInTicks, netHeadYaw, headPitch);
        }
        poseStack.m_85849_();
    }

    /** getOverlayCoords: white flash in u (0..15), v = 10 for an unhurt entity. */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        // Hurt or dying entities also get v 10 here, while the game gives them v 3 for its red
        // tint.
        return (int) (whiteOverlayProgress * 15F) | 10 << 16;
    }
}
