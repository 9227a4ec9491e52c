// Stand-in for the game (Minecraft 1.20.1): draws a block or skull worn on the head.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class CustomHeadLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    public CustomHeadLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    protected void render(PoseStack poseStack, VertexConsumer consumer, int light, T entity, float ageInTicks) {
        if (!entity.headItem.m_41619_()) {
            renderOn(m_117386_().f_102808_, new ModelPart(entity.headItem.m_41720_().color)
                    .addBox(-5, -10, -5, 10, 10, 10, 0), poseStack, consumer, light);
        }
    }
}
