// Stand-in for the game (Minecraft 1.20.1): draws an entity without a model as its bounding box.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;

public class BoxEntityRenderer extends EntityRenderer<Entity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/misc/white.png");

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        if (entity.m_20145_()) {
            return;
        }
        float w = entity.m_20205_() * 16F;
        float h = entity.m_20206_() * 16F;
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - yaw));
        // Upright like the models (y down).
        poseStack.m_252781_(Axis.ZP.m_252977_(180F));
        // One flat-coloured box sized to the bounding box (16 units per block: 0.6 wide gives
        // 9.6), where the game draws a textured model.
        new ModelPart(colorOf(entity)).addBox(-w / 2F, -h, -w / 2F, w, h, w, 0)
                .m_104301_(poseStack, buffers.m_6299_(RenderType.m_110473_(TEXTURE)), light, 0);
        poseStack.m_85849_();
    }

    static int colorOf(Entity entity) {
        return entity instanceof ItemEntity item ? item.m_32055_().m_41720_().color
                : entity instanceof Boat ? 0xFF8B5A2B : 0xFF808080;
    }
}
