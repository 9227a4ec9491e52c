// Stand-in for the game (Minecraft 1.20.1): the layer for a block or skull worn on the head; nothing is worn here.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public class CustomHeadLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    public CustomHeadLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }
}
