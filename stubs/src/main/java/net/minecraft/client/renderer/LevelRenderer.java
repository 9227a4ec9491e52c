// Stand-in for the game (Minecraft 1.20.1): draws the level in its stages (sky, blocks, entities, water).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.SceneRenderer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent.Stage;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final SceneRenderer scene;

    public LevelRenderer(Minecraft minecraft, SceneRenderer scene) {
        this.minecraft = minecraft;
        this.scene = scene;
    }

    /** getTranslucentTarget: none, water goes straight into the main target. */
    public RenderTarget m_109828_() {
        return null;
    }

    /** The block meshes are built again before the next frame (call after changing blocks). */
    public void markDirty() {
        scene.markDirty();
    }

    /** The level part of a frame; the pose stack holds the view rotation, positions are camera-relative. */
    public void renderLevel(PoseStack poseStack, Matrix4f projection, float partialTick, Camera camera) {
        ClientLevel level = minecraft.f_91073_;
        float renderDistance = minecraft.f_91063_.m_109152_();
        Vec3 cam = camera.m_90583_();

        float[] fog = FogRenderer.setupColor(camera, partialTick, level);
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_SKY, renderDistance, partialTick);
        RenderSystem.depthMask(true);
        minecraft.m_91385_().clear(fog[0], fog[1], fog[2], 1.0F);
        stages(poseStack, projection, partialTick, camera, Stage.AFTER_SKY);

        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, renderDistance, partialTick);
        Matrix4f view = new Matrix4f(poseStack.m_85850_().m_252922_());
        scene.drawTerrain(level, cam, view, projection);

        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        for (Entity entity : level.m_104735_()) {
            // In first person the camera entity is not drawn: the camera sits inside it.
            if (entity != camera.m_90592_() || camera.m_90594_()) {
                Vec3 pos = entity.m_20318_(partialTick).m_82546_(cam);
                dispatcher.render(entity, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()), partialTick, poseStack, buffers,
                        dispatcher.m_114394_(entity, partialTick));
            }
        }
        buffers.m_109911_();
        stages(poseStack, projection, partialTick, camera, Stage.AFTER_ENTITIES, Stage.AFTER_BLOCK_ENTITIES);

        scene.drawWater(cam, view, projection);
        stages(poseStack, projection, partialTick, camera, Stage.AFTER_PARTICLES, Stage.AFTER_WEATHER,
                Stage.AFTER_LEVEL);
    }

    private static void stages(PoseStack poseStack, Matrix4f projection, float partialTick, Camera camera,
            Stage... stages) {
        for (Stage stage : stages) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, projection, partialTick, camera));
        }
    }
}
