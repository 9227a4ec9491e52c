// Stand-in for the game (Minecraft 1.20.1): draws a held item, as a small box in the item's colour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/atlas/blocks.png");

    /** renderItem: a 1/4 block cube centred on the pose stack's origin. */
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (!stack.m_41619_()) {
            new ModelPart(stack.m_41720_().color).addBox(-2, -2, -2, 4, 4, 4, 0)
                    .m_104301_(poseStack, buffers.m_6299_(RenderType.m_110473_(TEXTURE)), light, 0);
        }
    }
}
