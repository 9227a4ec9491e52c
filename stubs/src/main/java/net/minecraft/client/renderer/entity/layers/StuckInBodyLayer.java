// Stand-in for the game (Minecraft 1.20.1): arrows stuck in the body.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Random;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class StuckInBodyLayer<T extends LivingEntity, M extends PlayerModel<T>> extends RenderLayer<T, M> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/projectiles/arrow.png");
    private final ModelPart shaft = new ModelPart(0xFF6B4A2B).addBox(-0.5F, -0.5F, -6, 1, 1, 8, 0);

    public StuckInBodyLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        if (entity.stuckArrows <= 0) {
            return;
        }
        // Seeded by the entity, so every arrow keeps its place from frame to frame.
        Random random = new Random(entity.m_19879_());
        for (int i = 0; i < entity.stuckArrows; i++) {
            shaft.setPos(random.nextFloat() * 8 - 4, random.nextFloat() * 12, random.nextFloat() * 4 - 2);
            shaft.f_104203_ = (random.nextFloat() - 0.5F) * 1.2F;
            shaft.f_104204_ = random.nextFloat() * (float) (Math.PI * 2);
            poseStack.m_85836_();
            m_117386_().body.translateAndRotate(poseStack);
            shaft.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110473_(TEXTURE)), light, 0);
            poseStack.m_85849_();
        }
    }
}
