// Stand-in for the game (Minecraft 1.20.1): the whirl around an entity during a riptide spin attack.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws three flat square rings in one fixed colour, spinning in alternating directions, where
 * Minecraft renders a model textured with the riptide image.
 */
public class SpinAttackEffectLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {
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
    protected void render(PoseStack poseStack, VertexConsumer consumer, int light, T entity, float ageInTicks) {
        if (!entity.m_21209_()) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            ring.setPose(0, 2 + i * 5, 0, 0, ageInTicks * 0.25F * (i + 1) * (i % 2 == 0 ? 1 : -1));
            ring.m_104301_(poseStack, consumer, light, 0);
        }
    }
}
