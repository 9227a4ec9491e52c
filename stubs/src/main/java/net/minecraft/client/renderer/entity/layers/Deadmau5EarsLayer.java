// Stand-in for the game (Minecraft 1.20.1): the ears of the player named deadmau5.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;

public class Deadmau5EarsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final ModelPart ears = new ModelPart(0xFF1C1C1C)
            .addBox(-9, -14, -1, 6, 6, 1, 0)
            .addBox(3, -14, -1, 6, 6, 1, 0);

    public Deadmau5EarsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        if (!"deadmau5".equals(player.name) || player.m_20145_()) {
            return;
        }
        poseStack.m_85836_();
        m_117386_().f_102808_.translateAndRotate(poseStack);
        ears.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110473_(player.m_108560_())), light, 0);
        poseStack.m_85849_();
    }
}
