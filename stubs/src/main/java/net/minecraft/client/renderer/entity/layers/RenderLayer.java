// Stand-in for the game (Minecraft 1.20.1): an extra drawing pass on top of an entity's model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> renderer;

    public RenderLayer(RenderLayerParent<T, M> renderer) {
        this.renderer = renderer;
    }

    public M m_117386_() {
        return renderer.m_7200_();
    }

    /** render: the pose stack is in the model's space (posed, y down, feet at y 24). */
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Textures are not drawn, so the layers all name one.
        render(poseStack, buffers.m_6299_(RenderType.m_110473_(new ResourceLocation("textures/misc/white.png"))),
                light, entity, ageInTicks);
    }

    /** What the layers here draw, through one consumer. */
    protected void render(PoseStack poseStack, VertexConsumer consumer, int light, T entity, float ageInTicks) {
    }
}
