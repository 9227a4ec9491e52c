// Stand-in for the game (Minecraft 1.20.1): arrows stuck in the body.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class StuckInBodyLayer<T extends LivingEntity, M extends PlayerModel<T>> extends RenderLayer<T, M> {
    private final ModelPart shaft = new ModelPart(0xFF6B4A2B).addBox(-0.5F, -0.5F, -6, 1, 1, 8, 0);

    public StuckInBodyLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    protected void render(PoseStack poseStack, VertexConsumer consumer, int light, T entity, float ageInTicks) {
        // Seeded by the entity, so every arrow keeps its place from frame to frame.
        Random random = new Random(entity.m_19879_());
        for (int i = 0; i < entity.stuckArrows; i++) {
            shaft.setPose(random.nextFloat() * 8 - 4, random.nextFloat() * 12, random.nextFloat() * 4 - 2,
                    (random.nextFloat() - 0.5F) * 1.2F, random.nextFloat() * (float) (Math.PI * 2));
            renderOn(m_117386_().body, shaft, poseStack, consumer, light);
        }
    }
}
