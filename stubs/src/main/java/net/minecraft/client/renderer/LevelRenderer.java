// Stand-in for the game (Minecraft 1.20.1): draws the level in its stages (sky, blocks, entities, water).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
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
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final SceneRenderer scene;

    public LevelRenderer(Minecraft minecraft, SceneRenderer scene) {
        this.minecraft = minecraft;
        this.scene = scene;
    }

    /** getTranslucentTarget: water is drawn straight into the main target here, so there is none. */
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
        RenderTarget main = minecraft.m_91385_();
        float renderDistance = minecraft.f_91063_.m_109152_();
        Vec3 cam = camera.m_90583_();

        float[] fog = FogRenderer.setupColor(camera, partialTick, level);
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_SKY, renderDistance, partialTick);
        main.m_83947_(true);
        RenderSystem.depthMask(true);
        GlStateManager._clearColor(fog[0], fog[1], fog[2], 1.0F);
        GlStateManager._clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, false);
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, projection, partialTick, camera);

        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, renderDistance, partialTick);
        Matrix4f view = new Matrix4f(poseStack.m_85850_().m_252922_());
        scene.drawTerrain(level, cam, view, projection);

        renderEntities(level, poseStack, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, poseStack, projection, partialTick, camera);

        scene.drawWater(cam, view, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, poseStack, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, projection, partialTick, camera);
    }

    private void renderEntities(ClientLevel level, PoseStack poseStack, float partialTick, Camera camera) {
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        Vec3 cam = camera.m_90583_();
        for (Entity entity : level.m_104735_()) {
            // In first person the camera entity is not drawn: the camera sits inside it.
            if (entity == camera.m_90592_() && !camera.m_90594_()) {
                continue;
            }
            double x = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double y = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double z = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
            float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
            dispatcher.render(entity, x - cam.f_82479_, y - cam.f_82480_, z - cam.f_82481_, yaw, partialTick,
                    poseStack, buffers, dispatcher.m_114394_(entity, partialTick));
        }
        buffers.m_109911_();
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f projection, float partialTick,
            Camera camera) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, projection, partialTick, camera));
    }
}
