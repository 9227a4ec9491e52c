// Stand-in for the game (Minecraft 1.20.1): a parrot sitting on the player's left shoulder.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.player.Player;

public class ParrotOnShoulderLayer<T extends Player> extends RenderLayer<T, PlayerModel<T>> {
    private final ModelPart parrot = new ModelPart(0xFFD02A20).addBox(4.5F, -6, -1.5F, 3, 6, 3, 0);

    public ParrotOnShoulderLayer(RenderLayerParent<T, PlayerModel<T>> renderer) {
        super(renderer);
    }

    @Override
    protected void render(PoseStack poseStack, VertexConsumer consumer, int light, T player, float ageInTicks) {
        if (player.parrotOnShoulder) {
            renderOn(m_117386_().body, parrot, poseStack, consumer, light);
        }
    }
}
