// Stand-in for the game (Minecraft 1.20.1): draws one frame: camera, level, hand and screen overlays.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.SceneRenderer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

/**
 * Unlike the game's renderer, this one draws no GUI and, of the screen effects, only the water
 * overlay; the hand and overlay come from the scene renderer.
 */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private final SceneRenderer scene;

    public GameRenderer(Minecraft minecraft, SceneRenderer scene) {
        this.minecraft = minecraft;
        this.scene = scene;
    }

    public LightTexture m_109154_() {
        return lightTexture;
    }

    public Camera m_109153_() {
        return mainCamera;
    }

    /** getRenderDistance: in blocks. */
    public float m_109152_() {
        return minecraft.f_91066_.renderDistance * 16.0F;
    }

    /** getNightVisionScale: full while plenty of the effect is left, flickering in its last 10 seconds. */
    public static float m_109108_(LivingEntity entity, float partialTick) {
        MobEffectInstance effect = entity.m_21124_(MobEffects.f_19611_);
        if (effect == null) {
            return 0.0F;
        }
        int duration = effect.getDuration();
        return duration > 200 ? 1.0F : 0.7F + Mth.m_14031_((duration - partialTick) * (float) Math.PI * 0.2F) * 0.3F;
    }

    /** One frame into the main render target, in the game's order. */
    public void render(float partialTick) {
        ClientLevel level = minecraft.f_91073_;
        Entity cameraEntity = minecraft.m_91288_();
        RenderTarget main = minecraft.m_91385_();
        // With no level the game still draws the current screen; here the target is only cleared
        // to black.
        if (level == null || cameraEntity == null) {
            main.clear(0.0F, 0.0F, 0.0F, 1.0F);
            return;
        }
        // Sky darkness: 0 with the sun high, 1 at night (the lightmap clamps).
        lightTexture.updateLightTexture(0.5F - Mth.m_14089_(level.m_46490_(partialTick)) * 2.0F);

        boolean detached = !minecraft.f_91066_.m_92176_().m_90612_();
        mainCamera.setup(level, cameraEntity, detached, partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mainCamera, partialTick,
                mainCamera.getYRot(), mainCamera.getXRot(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.setRotation(angles.getYaw(), angles.getPitch());

        PoseStack poseStack = new PoseStack();
        poseStack.m_252781_(Axis.ZP.m_252977_(angles.getRoll()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(mainCamera.getXRot()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(mainCamera.getYRot() + 180.0F));
        // The field of view is fixed at 70 degrees, where the game takes it from the FOV option
        // and its modifiers.
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70.0), main.f_83915_
                / (float) Math.max(1, main.f_83916_), 0.05F, Math.max(m_109152_() * 4.0F, 32.0F));
        RenderSystem.setProjectionMatrix(projection);

        minecraft.f_91060_.renderLevel(poseStack, projection, partialTick, mainCamera);

        main.m_83947_(true);
        // The hand belongs to the first-person view of the player; a canceled event keeps it away.
        if (!detached && cameraEntity == minecraft.f_91074_ && !cameraEntity.m_5833_()
                && !MinecraftForge.EVENT_BUS.post(new RenderHandEvent(partialTick))) {
            scene.drawHand(projection);
        }
        if (mainCamera.m_167685_() == FogType.WATER && minecraft.f_91074_ != null && !MinecraftForge.EVENT_BUS.post(
                new RenderBlockScreenEffectEvent(minecraft.f_91074_, RenderBlockScreenEffectEvent.OverlayType.WATER))) {
            scene.drawOverlay(0.1F, 0.25F, 0.6F, 0.35F);
        }
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
    }
}
