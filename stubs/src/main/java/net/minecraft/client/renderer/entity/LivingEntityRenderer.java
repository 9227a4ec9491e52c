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

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {

    /** The live layer list; it must stay the first List field declared here. */
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
    protected M model;

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() {
        return model;
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        float netHeadYaw = headYaw - bodyYaw;
        float headPitch = Mth.m_14179_(partialTick, entity.xRotO, entity.m_146909_());
        float ageInTicks = entity.tickCount + partialTick;

        setupRotations(entity, poseStack, ageInTicks, bodyYaw, partialTick);
        // The models are built with y pointing down and the face towards -z: half a turn about z
        // turns them upright, then their feet are moved onto the pose stack's origin.
        poseStack.m_252781_(Axis.ZP.m_252977_(180F));
        float scale = scale(entity);
        poseStack.m_85850_().m_252922_().scale(scale);
        poseStack.m_252880_(0F, -1.501F, 0F);

        float limbSwingAmount = Math.min(Mth.m_14179_(partialTick, entity.limbSwingAmountO, entity.limbSwingAmount), 1F);
        float limbSwing = entity.limbSwing - entity.limbSwingAmount * (1F - partialTick);
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        if (!entity.m_20145_()) {
            model.renderToBuffer(poseStack, buffers.m_6299_(RenderType.m_110473_(getTextureLocation(entity))),
                    light, m_115338_(entity, 0F));
        }
        if (!entity.m_5833_()) {
            for (int i = 0; i < layers.size(); i++) {
                layers.get(i).m_6494_(poseStack, buffers, light, entity, limbSwing, limbSwingAmount,
                        partialTick, ageInTicks, netHeadYaw, headPitch);
            }
        }
        poseStack.m_85849_();
    }

    /** Turns the pose stack to the body's yaw, and over onto the back during a spin attack. */
    protected void setupRotations(T entity, PoseStack poseStack, float ageInTicks, float bodyYaw,
            float partialTick) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - bodyYaw));
        if (entity.m_21209_()) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F - entity.m_146909_()));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(ageInTicks * -75F));
        }
    }

    /** Uniform size factor of the model. */
    protected float scale(T entity) {
        return 1F;
    }

    /** getOverlayCoords: white flash in u (0..15), v = 10 for an unhurt entity. */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15F) | 10 << 16;
    }
}
