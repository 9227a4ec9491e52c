// Stand-in for the game (Minecraft 1.20.1): a parrot sitting on the player's left shoulder.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class ParrotOnShoulderLayer<T extends Player> extends RenderLayer<T, PlayerModel<T>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/parrot/parrot_red_blue.png");
    private final ModelPart parrot = new ModelPart(0xFFD02A20).addBox(4.5F, -6, -1.5F, 3, 6, 3, 0);

    public ParrotOnShoulderLayer(RenderLayerParent<T, PlayerModel<T>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        if (!player.parrotOnShoulder) {
            return;
        }
        poseStack.m_85836_();
        m_117386_().body.translateAndRotate(poseStack);
        parrot.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110473_(TEXTURE)), light, 0);
        poseStack.m_85849_();
    }
}
