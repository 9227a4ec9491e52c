// Stand-in for the game (Minecraft 1.20.1): the ears of the player named deadmau5.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderLayerParent;

public class Deadmau5EarsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final ModelPart ears = new ModelPart(0xFF1C1C1C)
            .addBox(-9, -14, -1, 6, 6, 1, 0)
            .addBox(3, -14, -1, 6, 6, 1, 0);

    public Deadmau5EarsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    protected void render(PoseStack poseStack, VertexConsumer consumer, int light, AbstractClientPlayer player,
            float ageInTicks) {
        if ("deadmau5".equals(player.name) && !player.m_20145_()) {
            renderOn(m_117386_().f_102808_, ears, poseStack, consumer, light);
        }
    }
}
