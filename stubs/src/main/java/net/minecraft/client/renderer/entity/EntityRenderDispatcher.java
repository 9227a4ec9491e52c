// Stand-in for the game (Minecraft 1.20.1): picks the renderer of an entity and draws it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final PlayerRenderer playerRenderer = new PlayerRenderer(itemInHandRenderer);
    private final BoxEntityRenderer boxRenderer = new BoxEntityRenderer();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // The game looks up each entity type's own renderer; here players get the player renderer
        // and every other entity gets the box.
        if (entity instanceof AbstractClientPlayer) {
            return (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderer;
        }
        return boxRenderer;
    }

    /** getPackedLightCoords: block light in bits 4..7, sky light in bits 20..23, taken at the eyes. */
    public <T extends Entity> int m_114394_(T entity, float partialTick) {
        BlockPos pos = BlockPos.m_274446_(entity.m_20299_(partialTick));
        int block = 0;
        int sky = 15;
        if (entity.m_9236_() instanceof ClientLevel level) {
            block = level.m_5518_().m_75814_(LightLayer.BLOCK).m_7768_(pos);
            sky = level.m_5518_().m_75814_(LightLayer.SKY).m_7768_(pos);
        }
        return (entity.m_6051_() ? 15 : block) << 4 | sky << 20;
    }

    public ItemInHandRenderer m_234586_() {
        return itemInHandRenderer;
    }

    /** Draws an entity whose feet are at (x, y, z) relative to the camera. */
    public <T extends Entity> void render(T entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super T> renderer = m_114382_(entity);
        Vec3 offset = renderer.m_7860_(entity, partialTick);
        poseStack.m_85836_();
        poseStack.m_85837_(x + offset.f_82479_, y + offset.f_82480_, z + offset.f_82481_);
        // Only the renderer draws here; the game's dispatcher then adds flames, the shadow and,
        // when turned on, hitboxes.
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.m_85849_();
    }
}
