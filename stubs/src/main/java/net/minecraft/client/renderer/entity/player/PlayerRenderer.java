// Stand-in for the game (Minecraft 1.20.1): draws players with the player model and its layers.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.Deadmau5EarsLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.ParrotOnShoulderLayer;
import net.minecraft.client.renderer.entity.layers.SpinAttackEffectLayer;
import net.minecraft.client.renderer.entity.layers.StuckInBodyLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds one player renderer with a fixed list of layers. Unlike Minecraft, it has no slim-arm
 * variant and no cape, elytra or bee stinger layer, and the skin comes straight from the player.
 */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public PlayerRenderer(ItemInHandRenderer itemInHandRenderer) {
        super(new PlayerModel<>(), 0.9375F);
        layers.add(new HumanoidArmorLayer<>(this, new HumanoidModel<>(0.5F, 0xFFA8A8A8),
                new HumanoidModel<>(1.0F, 0xFFC8C8C8)));
        layers.add(new ItemInHandLayer<>(this, itemInHandRenderer));
        layers.add(new StuckInBodyLayer<>(this));
        layers.add(new Deadmau5EarsLayer(this));
        layers.add(new CustomHeadLayer<>(this));
        layers.add(new ParrotOnShoulderLayer<>(this));
        layers.add(new SpinAttackEffectLayer<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.m_108560_();
    }
}
