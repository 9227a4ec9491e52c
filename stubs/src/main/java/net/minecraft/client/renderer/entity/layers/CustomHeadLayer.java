// Stand-in for the game (Minecraft 1.20.1): draws a block or skull worn on the head.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class CustomHeadLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    public CustomHeadLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        if (entity.headItem.m_41619_()) {
            return;
        }
        poseStack.m_85836_();
        m_117386_().f_102808_.translateAndRotate(poseStack);
        new ModelPart(entity.headItem.m_41720_().color).addBox(-5, -10, -5, 10, 10, 10, 0)
                .m_104301_(poseStack, buffers.m_6299_(RenderType.m_110473_(TEXTURE)), light, 0);
        poseStack.m_85849_();
    }
}
