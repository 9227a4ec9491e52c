// Stand-in for the game (Minecraft 1.20.1): the whirl around an entity during a riptide spin attack.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SpinAttackEffectLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/trident_riptide.png");
    /** A square frame around the body. */
    private final ModelPart ring = new ModelPart(0xA0A8D8FF)
            .addBox(-8, 0, -8, 16, 1, 1, 0)
            .addBox(-8, 0, 7, 16, 1, 1, 0)
            .addBox(-8, 0, -7, 1, 1, 14, 0)
            .addBox(7, 0, -7, 1, 1, 14, 0);

    public SpinAttackEffectLayer(RenderLayerParent<T, PlayerModel<T>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        if (!entity.m_21209_()) {
            return;
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
        for (int i = 0; i < 3; i++) {
            ring.setPos(0, 2 + i * 5, 0);
            ring.f_104204_ = ageInTicks * 0.25F * (i + 1) * (i % 2 == 0 ? 1 : -1);
            ring.m_104301_(poseStack, consumer, light, 0);
        }
    }
}
