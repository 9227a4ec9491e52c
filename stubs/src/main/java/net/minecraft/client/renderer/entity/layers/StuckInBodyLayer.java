// Stand-in for the game (Minecraft 1.20.1): the layer for arrows stuck in the body; none stick here.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class StuckInBodyLayer<T extends LivingEntity, M extends PlayerModel<T>> extends RenderLayer<T, M> {

    public StuckInBodyLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }
}
