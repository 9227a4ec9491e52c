/*
 * Draws shadows, volumetric clouds, water, temporal global illumination and a final composite as
 * full-screen shader passes over the finished world image, and switches off the matching vanilla
 * clouds, rain, fog and water overlay while these are active. The shaders are static and are
 * filled in by callbacks from onRegisterShaders. An instance listens to client ticks for the
 * toggle keys and to several render stages of each frame. AFTER_SKY records the matrices and fog
 * colour and sets matricesValid, which gates the opaque copy at AFTER_BLOCK_ENTITIES and the rain
 * swap at AFTER_PARTICLES. AFTER_LEVEL undoes the vanilla overrides and calls render, which sets
 * uniforms and runs the passes. Screen-sized targets are kept in pairs indexed by current and
 * prev, and the *Valid flags record whether the other slot holds usable data from the previous
 * frame.
 */
package com.basic.basic.shader;

import com.basic.basic.BasicMod;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;

/**
 * Orchestriert die Welt-Shader (Schatten, volumetrische Wolken, Wasser,
 * Raytracing-GI) als Vollbild-Passes nach dem Rendern der Welt.
 */
public final class ShaderRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();

    // Periode, auf die die Wolkenverschiebung in Welt-Blöcken zurückgewickelt wird.
    private static final double CLOUD_WRAP = 1_228_800.0;
    // Periode, auf die die Shader-Zeit in Sekunden zurückgewickelt wird.
    private static final double TIME_WRAP = 204800.0;

    /**
     * Passed as TemporalParams.y to the shadow and cloud resolve shaders, next to a 0/1 flag in .x
     * that says whether the history slot may be blended at all.
     */
    private static final float SHADOW_HISTORY_WEIGHT = 0.90f;
    private static final float CLOUD_HISTORY_WEIGHT = 0.88f;
    /**
     * Sent as .y of TemporalParams to the GI resolve pass and of FilterParams to both GI filter
     * passes.
     */
    private static final float GI_MAX_AGE = 24f;

    /**
     * Each of these stays null until its registration callback runs; inactiveReason reports
     * "not_loaded" while any one is null, so render never reaches a null shader.
     */
    private static ShaderInstance shadowShader;
    private static ShaderInstance shadowResolveShader;
    private static ShaderInstance cloudShader;
    private static ShaderInstance cloudResolveShader;
    private static ShaderInstance compositeShader;
    private static ShaderInstance waterShader;
    private static ShaderInstance rippleShader;
    private static ShaderInstance giShader;
    private static ShaderInstance giResolveShader;
    private static ShaderInstance giFilterShader;

    /**
     * If one create call throws, the calls after it are skipped, so those shaders stay null and
     * the whole renderer stays inactive; shaders registered before the failure are still stored.
     */
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(create(event, "bc_shadow"), shader -> shadowShader = shader);
            event.registerShader(create(event, "bc_shadow_resolve"), shader -> shadowResolveShader = shader);
            event.registerShader(create(event, "bc_clouds"), shader -> cloudShader = shader);
            event.registerShader(create(event, "bc_cloud_resolve"), shader -> cloudResolveShader = shader);
            event.registerShader(create(event, "bc_composite"), shader -> compositeShader = shader);
            event.registerShader(create(event, "bc_water"), shader -> waterShader = shader);
            event.registerShader(create(event, "bc_ripple"), shader -> rippleShader = shader);
            event.registerShader(create(event, "bc_gi"), shader -> giShader = shader);
            event.registerShader(create(event, "bc_gi_resolve"), shader -> giResolveShader = shader);
            event.registerShader(create(event, "bc_gi_filter"), shader -> giFilterShader = shader);
        } catch (IOException e) {
            LOGGER.error("Konnte die Welt-Shader (Schatten/Wolken) nicht laden.", e);
        }
    }

    /**
     * Uses the same vertex format that drawFullscreen starts its quad buffer with, so the
     * program's inputs match the submitted vertices.
     */
    private static ShaderInstance create(RegisterShadersEvent event, String name) throws IOException {
        return new ShaderInstance(
                event.getResourceProvider(),
                new ResourceLocation(BasicMod.MODID, name),
                DefaultVertexFormat.f_85814_
        );
    }

    /**
     * Rebuilt around the camera in render whenever shadows or water need it; its textures and
     * origin feed the shadow, GI, water and composite passes.
     */
    private final VoxelGrid voxels = new VoxelGrid();
    /**
     * Two-slot ping-pong arrays: render writes slot current and reads the previous frame's result
     * from slot prev.
     */
    private final TextureTarget[] sceneCopies = new TextureTarget[2];
    private final TextureTarget[] shadowHistory = new TextureTarget[2];
    private final TextureTarget[] cloudHistory = new TextureTarget[2];
    /**
     * Unresolved shadow output of this frame, read by the shadow resolve pass that writes into
     * shadowHistory[current].
     */
    private TextureTarget shadowRaw;
    private TextureTarget cloudRaw;
    /**
     * Colour and depth of main as they stood at AFTER_BLOCK_ENTITIES, before translucent geometry;
     * the water pass samples both.
     */
    private TextureTarget opaqueCopy;
    private TextureTarget waterTarget;
    /**
     * Cleared at every AFTER_BLOCK_ENTITIES and set only after a successful copy, so the water
     * pass never reads a copy from an earlier frame.
     */
    private boolean opaqueCaptured;
    /**
     * Written in render and read by the fog and screen-overlay handlers; every path that skips or
     * aborts render clears it, so the vanilla underwater fog and overlay come back.
     */
    private boolean underwaterActive;
    private final RippleSim ripples = new RippleSim();
    private final DynamicLights dynamicLights = new DynamicLights();
    private final NeutralLightmap neutralLightmap = new NeutralLightmap();

    // Raytracing: indirekte Beleuchtung in halber Auflösung (Filter-Ping-Pong
    // + zeitliche Historie) und das fertige Bild des Vorframes.
    private FloatTarget giRaw;
    /**
     * Two filter targets used in turn: the first filter pass writes A, the second reads A and
     * writes B, and B is what the composite samples.
     */
    private FloatTarget giFilterA;
    private FloatTarget giFilterB;
    private final FloatTarget[] giHistory = new FloatTarget[2];
    /**
     * True only if the last frame ran the GI passes; the GI resolve blends history only when this
     * and historyValid are both set.
     */
    private boolean giHistoryValid;
    /**
     * Colour-only copy of main taken after the composite in raytraced frames; the next frame
     * samples it as PrevLitSampler.
     */
    private TextureTarget litHistory;
    private boolean litHistoryValid;
    private boolean rtFrame;   // Raytracing wirkt diesen Frame
    private boolean fogCaptured; // Fog-Events des Welt-Renderns eingefangen

    // Vanilla-Renderdistanz-Nebel für MC-Terrain (bei RT).
    private float vanillaFogStart;
    /**
     * Filled by onRenderFog from the cancelled terrain fog event and sent as the VanillaFog
     * uniform.
     */
    private float vanillaFogEnd;
    private boolean vanillaFogCylinder;

    // Vanilla-Regen, solange er für den Frame ausgeblendet ist
    private boolean rainSuppressed;
    /**
     * Set at AFTER_PARTICLES and cleared only at the next AFTER_SKY, so unlike rainSuppressed it
     * survives restoreRain and still tells render that rain was swapped this frame.
     */
    private boolean rainReplacedThisFrame;
    /**
     * Values of the two level fields from before they were zeroed; restoreRain writes them back.
     */
    private float savedRainLevel;
    private float savedORainLevel;

    /**
     * Kept between 0 and 1; rises while it rains at the camera and falls otherwise, see render.
     */
    private float wetness;
    /**
     * Wall-clock time of the last wetness update, so wetness changes with real seconds rather than
     * frames.
     */
    private long lastWetnessNanos = System.nanoTime();

    // Vanilla-Wolken-Option, solange sie auf Aus erzwungen ist
    private CloudStatus suppressedClouds;

    /**
     * Index 0 or 1 of the slot written this frame; render flips it before any pass runs.
     */
    private int current;
    /**
     * -1 means not created yet; the texture is built lazily inside render.
     */
    private int noiseTexture = -1;

    /**
     * Generated once with a fixed seed on the executor returned by Util.m_183991_;
     * ensureCloudNoiseTexture uploads the bytes only after the future has finished, and until then
     * clouds are left out.
     */
    private final CompletableFuture<byte[]> cloudNoiseData = CompletableFuture
            .supplyAsync(() -> CloudNoise.generate(4242L), Util.m_183991_());
    private int cloudNoiseTexture = -1;
    /**
     * Captured at AFTER_SKY and combined into the view-projection matrix in render.
     */
    private final Matrix4f viewMatrix = new Matrix4f();
    private final Matrix4f projMatrix = new Matrix4f();
    /**
     * True only from an active AFTER_SKY until AFTER_LEVEL; the opaque copy and the rain swap run
     * only while it is set.
     */
    private boolean matricesValid;
    /**
     * Starts with a fixed default and is overwritten with the shader fog colour at each active
     * AFTER_SKY.
     */
    private final float[] fogColor = {0.7f, 0.8f, 1.0f};

    /**
     * Matrices and camera position of the last rendered frame, written at the end of render and
     * used by the shaders for reprojection.
     */
    private final Matrix4f prevViewProj = new Matrix4f();
    private final Matrix4f prevInvViewProj = new Matrix4f();
    private double prevCamX;
    private double prevCamY;
    private double prevCamZ;
    /**
     * Cleared whenever targets are created or resized, when a frame is skipped and after a
     * failure, so no pass blends history that does not match the current frame.
     */
    private boolean historyValid;
    /** Whether the last rendered frame wrote the shadow and the cloud history. */
    private boolean shadowHistoryValid;
    private boolean cloudHistoryValid;
    /**
     * Masked with 0xFFFF, so it cycles 0..65535 and stays exactly representable when sent as a
     * float in CloudParams2.w.
     */
    private int frameIndex;

    /**
     * Set when render throws; inactiveReason then reports "failed" until the shader toggle key
     * clears it.
     */
    private boolean failed;
    /**
     * Last reason from inactiveReason, kept so that isActive logs only when the reason changes.
     */
    private String lastLoggedReason;

    /**
     * Evaluated once when the class is initialised; neither mod being loaded skips all reflection
     * below.
     */
    private static final boolean IRIS_LOADED = ModList.get().isLoaded("oculus") || ModList.get().isLoaded("iris");
    /**
     * Reflection results, looked up at most once and shared by all instances.
     */
    private static Object irisApi;
    private static Method irisShaderPackInUse;
    private static boolean irisLookupDone;

    /** Prüft per Reflection, ob Oculus/Iris gerade ein Shaderpaket benutzt. */
    private static boolean isIrisShaderPackActive() {
        if (!IRIS_LOADED) {
            return false;
        }
        // The flag is set before the lookup, so a failing lookup is tried and logged only once;
        // after that the fields stay null and the method keeps returning false.
        if (!irisLookupDone) {
            irisLookupDone = true;
            try {
                Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                irisApi = api.getMethod("getInstance").invoke(null);
                irisShaderPackInUse = api.getMethod("isShaderPackInUse");
            } catch (Throwable t) {
                LOGGER.warn("Oculus/Iris-API nicht gefunden, Welt-Shader läuft trotzdem.", t);
            }
        }
        if (irisApi == null || irisShaderPackInUse == null) {
            return false;
        }
        try {
            // Any exception from the reflective call counts as no shader pack active.
            return (Boolean) irisShaderPackInUse.invoke(irisApi);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Runs only at END of the client tick; the handlers below read the key bindings and flip
     * config values.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The while loop consumes every queued press, so two presses in one tick flip the setting
        // twice and leave it as it was.
        while (BasicMod.KeyBinds.TOGGLE_SHADERS.m_90859_()) {
            boolean enabled = !BasicMod.Config.SHADERS_ENABLED.get();
            BasicMod.Config.SHADERS_ENABLED.set(enabled);
            // Clearing failed lets the toggle key re-enable shaders after render threw an
            // exception.
            failed = false;
            if (mc.f_91074_ != null) {
                // The reason is computed only when switching on, after failed was cleared, so the
                // message names any remaining blocker such as a missing level or an active shader
                // pack.
                String reason = enabled ? inactiveReason(mc) : null;
                String key = reason != null
                        ? "message.better_camera_shake.shaders_blocked." + reason
                        : enabled ? "message.better_camera_shake.shaders_on" : "message.better_camera_shake.shaders_off";
                mc.f_91074_.m_5661_(Component.m_237115_(key), true);
            }
        }
        // Strahlenverfolgung (Raytracing) on/off
        while (BasicMod.KeyBinds.TOGGLE_RAYTRACING.m_90859_()) {
            // Raytracing has its own config flag; when shaders are off the message says so, but
            // the flag is flipped anyway.
            boolean enabled = !BasicMod.Config.RAYTRACING.get();
            BasicMod.Config.RAYTRACING.set(enabled);
            if (mc.f_91074_ != null) {
                String key = !enabled
                        ? "raytracing_off"
                        : BasicMod.Config.SHADERS_ENABLED.get() ? "raytracing_on" : "raytracing_needs_shader";
                mc.f_91074_.m_5661_(Component.m_237115_("message.better_camera_shake." + key), true);
            }
        }
    }

    /**
     * Grund, warum die Welt-Shader gerade nicht laufen, für eine verständliche
     * Meldung beim Umschalten per Taste. {@code null} = aktiv.
     */
    private String inactiveReason(Minecraft mc) {
        // Checks run in this order and the first match wins; for example, with shaders disabled
        // and no level loaded the reason is "disabled".
        if (!BasicMod.Config.SHADERS_ENABLED.get()) {
            return "disabled";
        }
        if (mc.f_91073_ == null) {
            return "no_level";
        }
        if (shadowShader == null || shadowResolveShader == null
                || cloudShader == null || cloudResolveShader == null || compositeShader == null
                || waterShader == null || rippleShader == null || giShader == null
                || giResolveShader == null || giFilterShader == null) {
            return "not_loaded";
        }
        if (failed) {
            return "failed";
        }
        if (isIrisShaderPackActive()) {
            return "shaderpack";
        }
        // Only dimensions whose sky type is NORMAL are supported.
        if (mc.f_91073_.m_104583_().m_108883_() != DimensionSpecialEffects.SkyType.NORMAL) {
            return "dimension";
        }
        return null;
    }

    /** Ob die Shader laufen; Wechsel des Grundes werden einmalig geloggt. */
    private boolean isActive(Minecraft mc) {
        // Example: the reasons "no_level" and then null give no log for the first and "aktiv" for
        // the second, because lastLoggedReason still holds "no_level".
        String reason = inactiveReason(mc);
        // Warten auf eine geladene Welt ist der Normalzustand und soll nicht loggen.
        if (reason != null && !reason.equals("no_level") && !reason.equals(lastLoggedReason)) {
            LOGGER.info("Welt-Shader inaktiv, Grund: {}", reason);
        }
        if (reason == null && lastLoggedReason != null) {
            LOGGER.info("Welt-Shader aktiv.");
        }
        lastLoggedReason = reason;
        return reason == null;
    }

    /**
     * The stage branches share state across one frame: matricesValid, rtFrame, fogCaptured and
     * rainReplacedThisFrame are reset at AFTER_SKY and used by the later stages and by
     * AFTER_LEVEL.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onRenderLevelStage(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            // Undurchsichtige Geometrie in eine Kopie: das Wasserbild darin zeigt
            // genau das, was nachträglich unter die Wasserfläche gehört.
            opaqueCaptured = false;
            // Returns with opaqueCaptured false, which makes render skip the water pass for this
            // frame.
            if (!matricesValid || !BasicMod.Config.WATER_ENABLED.get()) {
                return;
            }
            var main = mc.m_91385_();
            // Called here as well because this stage can come before the first render call has
            // created the targets.
            ensureTargets(main, main.f_83915_, main.f_83916_);
            // blit ends by binding framebuffer 0, so main is bound again before the rest of the
            // world is drawn into it.
            blit(main, opaqueCopy, main.f_83915_, main.f_83916_);
            main.m_83947_(false);
            opaqueCaptured = true;
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            // Regnet es an der Kamera, wird der Vanilla-Regen für das
            // Wetter-Rendern dieses Frames ausgeblendet.
            if (matricesValid && isRainingHere(mc, event.getPartialTick())) {
                // Both rain fields are saved before zeroing; restoreRain puts them back at
                // AFTER_WEATHER, and a second restoreRain at AFTER_LEVEL does nothing because
                // rainSuppressed is already false.
                savedRainLevel = mc.f_91073_.f_46438_;
                savedORainLevel = mc.f_91073_.f_46437_;
                mc.f_91073_.f_46438_ = 0.0F;
                mc.f_91073_.f_46437_ = 0.0F;
                rainSuppressed = true;
                rainReplacedThisFrame = true;
            }
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            // Regenstärke nach dem Wetter-Rendern wiederherstellen.
            restoreRain(mc);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // View- und Projektionsmatrix sowie Nebelfarbe für diesen Frame merken.
            matricesValid = false;
            rainReplacedThisFrame = false;
            rtFrame = false;
            fogCaptured = false;
            if (!isActive(mc)) {
                return;
            }
            // Copies rather than keeps references, so later changes to the pose stack do not
            // affect the stored matrices.
            viewMatrix.set(event.getPoseStack().m_85850_().m_252922_());
            projMatrix.set(event.getProjectionMatrix());
            matricesValid = true;
            // Only the first three components are copied; the alpha of the fog colour is not used.
            float[] fog = RenderSystem.getShaderFogColor();
            System.arraycopy(fog, 0, fogColor, 0, 3);
            // Vanilla-Wolken aus, solange die eigenen gezeichnet werden.
            if (BasicMod.Config.CLOUDS_ENABLED.get()) {
                suppressVanillaClouds(mc);
            }
            // Raytracing nur an der Luft oder im Wasser: Lightmap neutralisieren.
            FogType fluid = event.getCamera().m_167685_();
            // rtFrame turns true only if the neutral lightmap was actually applied, and only when
            // the camera is in air or water.
            if (BasicMod.Config.RAYTRACING.get()
                    && (fluid == FogType.NONE || fluid == FogType.WATER)) {
                rtFrame = neutralLightmap.apply(mc.f_91063_.m_109154_());
            }
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // rtFrame is copied and cleared first, so fog events after this point are no longer
            // altered.
            boolean rt = rtFrame;
            rtFrame = false;
            // The lightmap, clouds and rain are restored before the activity check, so they come
            // back even in frames that skip rendering.
            neutralLightmap.restore();
            restoreVanillaClouds(mc);
            restoreRain(mc);
            // A skipped frame invalidates every history, because the next active frame has no
            // matching previous frame to reproject.
            if (!matricesValid || !isActive(mc)) {
                historyValid = false;
                giHistoryValid = false;
                litHistoryValid = false;
                underwaterActive = false;
                return;
            }
            matricesValid = false;
            // Any exception disables the shaders until the toggle key clears failed and drops
            // every history so nothing stale is blended after a restart.
            try {
                render(mc, event, rt);
            } catch (Exception e) {
                failed = true;
                historyValid = false;
                giHistoryValid = false;
                litHistoryValid = false;
                underwaterActive = false;
                LOGGER.error("Fehler im Welt-Shader, Shader werden deaktiviert "
                        + "(Taste zum Umschalten aktiviert sie erneut).", e);
            } finally {
                // Runs on success and failure alike: undoes the depth, depth-mask and cull changes
                // made by render and binds main again for the rest of the frame.
                RenderSystem.enableDepthTest();
                RenderSystem.depthMask(true);
                RenderSystem.enableCull();
                mc.m_91385_().m_83947_(true);
            }
        }
    }

    /** Vanilla-Wolken-Option auf Aus setzen und den alten Wert merken. */
    private void suppressVanillaClouds(Minecraft mc) {
        // Only the first suppression in a row stores the original option, so repeated calls cannot
        // overwrite it with OFF.
        if (suppressedClouds != null) {
            return;
        }
        OptionInstance<CloudStatus> option = mc.f_91066_.m_232050_();
        CloudStatus status = option.m_231551_();
        // When the option is already OFF nothing is stored, so restoreVanillaClouds also leaves it
        // alone.
        if (status == CloudStatus.OFF) {
            return;
        }
        suppressedClouds = status;
        option.m_231514_(CloudStatus.OFF);
        mc.m_91385_().m_83947_(false);
    }

    private void restoreVanillaClouds(Minecraft mc) {
        // Does nothing unless suppressVanillaClouds stored a value; clearing the field afterwards
        // allows the next suppression.
        if (suppressedClouds == null) {
            return;
        }
        mc.f_91066_.m_232050_().m_231514_(suppressedClouds);
        suppressedClouds = null;
        mc.m_91385_().m_83947_(false);
    }

    /**
     * Fällt Regen an der Kamera? Nur mit realistischem Regen, wenn die Kamera
     * nicht in einem Fluid steckt und das Biom an ihrer Position Regen hat.
     */
    private static boolean isRainingHere(Minecraft mc, double partialTick) {
        // Returns false early when the level is missing, realistic rain is off, the value render
        // uses as rain is zero or less, the camera is in a fluid, or the biome at the camera's
        // block does not give RAIN.
        if (mc.f_91073_ == null || !BasicMod.Config.REALISTIC_RAIN.get()) {
            return false;
        }
        if (mc.f_91073_.m_46722_((float) partialTick) <= 0.0f) {
            return false;
        }
        Camera camera = mc.f_91063_.m_109153_();
        if (camera.m_167685_() != FogType.NONE) {
            return false;
        }
        BlockPos camBlock = BlockPos.m_274446_(camera.m_90583_());
        Biome biome = mc.f_91073_.m_204166_(camBlock).m_203334_();
        return biome.m_264600_(camBlock) == Biome.Precipitation.RAIN;
    }

    private void restoreRain(Minecraft mc) {
        // If the level has gone in the meantime the saved values are dropped, but the flag is
        // still cleared.
        if (!rainSuppressed) {
            return;
        }
        if (mc.f_91073_ != null) {
            mc.f_91073_.f_46438_ = savedRainLevel;
            mc.f_91073_.f_46437_ = savedORainLevel;
        }
        rainSuppressed = false;
    }

    /**
     * Raytracing: den Terrain-Nebel an der Luft merken und vanilla-seitig
     * praktisch abschalten; der Composite-Shader wendet ihn selbst an.
     * Unter Wasser übernimmt der Wasser-Shader den Nebel.
     */
    @SubscribeEvent
    public void onRenderFog(ViewportEvent.RenderFog event) {
        // Only during raytraced frames and only for terrain fog in air; the event is cancelled so
        // that Forge applies the changed distances.
        if (rtFrame && event.getMode() == FogRenderer.FogMode.FOG_TERRAIN
                && event.getType() == FogType.NONE) {
            // Kept for the VanillaFog uniform, whose .w is 1 only when rt and fogCaptured are both
            // true, so the composite applies this fog itself.
            vanillaFogStart = event.getNearPlaneDistance();
            vanillaFogEnd = event.getFarPlaneDistance();
            vanillaFogCylinder = event.getFogShape() == FogShape.CYLINDER;
            fogCaptured = true;
            // Weiter weg als jede Sichtweite: kein sichtbarer Nebel.
            event.setNearPlaneDistance(100000.0F);
            event.setFarPlaneDistance(100001.0F);
            event.setCanceled(true);
        } else if (underwaterActive && event.getType() == FogType.WATER) {
            // Nebel so weit weg schieben, dass er praktisch nicht mehr wirkt.
            event.setNearPlaneDistance(4000.0F);
            event.setFarPlaneDistance(4096.0F);
            event.setCanceled(true);
        }
    }

    /** Das Wasser-Overlay wird bei aktivem Unterwasser-Shader nicht benötigt. */
    @SubscribeEvent
    public void onScreenEffect(RenderBlockScreenEffectEvent event) {
        // Cancelled only while the water shader draws the underwater view itself.
        if (underwaterActive && event.getOverlayType() == RenderBlockScreenEffectEvent.OverlayType.WATER) {
            event.setCanceled(true);
        }
    }

    /**
     * Copies colour and depth at the same size with NEAREST filtering, which a depth copy needs,
     * and leaves framebuffer 0 bound, so callers bind their target afterwards.
     */
    private static void blit(RenderTarget from, RenderTarget to, int width, int height) {
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to.f_83920_);
        GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height,
                GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** Farbe-only Blit: Depth/Stencil von {@code to} bleiben unangetastet. */
    private static void blitColor(RenderTarget from, RenderTarget to, int width, int height) {
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to.f_83920_);
        GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** Setzt alle Uniforms und führt die Shader-Passes des Frames aus. */
    @SuppressWarnings("java:S3776")
    private void render(Minecraft mc, RenderLevelStageEvent event, boolean rt) {
        // Called only from AFTER_LEVEL while active, so every shader is loaded; matrices come from
        // this frame's AFTER_SKY.
        RenderTarget main = mc.m_91385_();
        int width = main.f_83915_;
        int height = main.f_83916_;
        // Targets follow the size of main; the cloud noise texture may still be -1 in the first
        // frames.
        ensureTargets(main, width, height);
        ensureNoiseTexture();
        ensureCloudNoiseTexture();

        ClientLevel level = mc.f_91073_;
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        float partialTick = event.getPartialTick();

        // Bis das 3D-Wolkenrauschen fertig gebacken ist, Wolken kurz auslassen
        boolean hasCloudNoise = cloudNoiseTexture != -1;

        // Raytracing schaltet die Voxel-Schatten immer mit ein.
        boolean voxelShadows = BasicMod.Config.SHADOWS_ENABLED.get() || rt;
        // Clouds need the baked noise, and are drawn only with the camera out of any fluid.
        boolean clouds = BasicMod.Config.CLOUDS_ENABLED.get() && hasCloudNoise;
        boolean cloudsInFrame = clouds && camera.m_167685_() == FogType.NONE;
        // Wolkenschatten brauchen nur das Wolkenrauschen, nicht die Voxel-Schatten.
        boolean cloudShadows = clouds && BasicMod.Config.CLOUD_SHADOWS.get();
        boolean doShadows = voxelShadows || cloudShadows;
        boolean soft = BasicMod.Config.SOFT_SHADOWS.get();
        boolean underwater = camera.m_167685_() == FogType.WATER;
        // Water also needs this frame's opaque copy from AFTER_BLOCK_ENTITIES.
        boolean wantsWater = BasicMod.Config.WATER_ENABLED.get() && opaqueCaptured;
        // Das Voxel-Raster wird für Schatten und für Wasser gebraucht.
        boolean needVoxels = voxelShadows || wantsWater;

        if (needVoxels) {
            // Rebuilt every frame around the camera position, before any pass samples voxel
            // textures.
            voxels.update(level, cam.f_82479_, cam.f_82480_, cam.f_82481_);
        }
        // Set before the passes run, so the fog and overlay handlers of the following frames see
        // it.
        underwaterActive = wantsWater && underwater;

        long nanos = System.nanoTime();
        // Elapsed real seconds, capped at 0.5 so a long pause cannot make wetness jump. Example:
        // rainHere 1.0 raises wetness by wetDt/45, so it goes from 0 to 1 in 45 s of rain; at
        // rainHere 0.2 or below it falls by wetDt/180, taking 180 s to dry out.
        double wetDt = Math.min((nanos - lastWetnessNanos) / 1.0e9, 0.5);
        lastWetnessNanos = nanos;
        // Nässe folgt dem Regen an der Kamera, nicht der globalen Regenstärke.
        boolean rainingHere = isRainingHere(mc, partialTick) || rainReplacedThisFrame;
        float rainHere = rainingHere ? level.m_46722_(partialTick) : 0.0f;
        wetness = Mth.m_14036_(wetness + (float) (rainHere > 0.2f ? wetDt * rainHere / 45.0 : -wetDt / 180.0),
                0.0f, 1.0f);
        // Without realistic rain wetness is held at 0, while the timer above still advances.
        if (!BasicMod.Config.REALISTIC_RAIN.get()) {
            wetness = 0.0f;
        }

        float waveStrength = WaterWaves.strength(level, partialTick);
        float waveTime = (float) WaterWaves.time(level, partialTick);
        float eyeSurface = 0.0f;
        if (underwater) {
            // A NaN result leaves eyeSurface at 0.
            double surfaceY = WaterWaves.surfaceY(level, cam.f_82479_, cam.f_82480_, cam.f_82481_, 96);
            if (!Double.isNaN(surfaceY)) {
                // Height of the wavy surface above the eye; for example, a surface at 63, a wave
                // height of 0.2 and the camera at 61.5 give 1.7.
                eyeSurface = (float) (surfaceY
                        + WaterWaves.height(cam.f_82479_, cam.f_82481_, waveTime, waveStrength) - cam.f_82480_);
            }
        }

        // Ping-Pong: Vorframe in [prev], Szenen-Snapshot nach [current]
        int prev = current;
        current = 1 - current;
        // Advances once per rendered frame and is sent to the cloud shaders.
        frameIndex = (frameIndex + 1) & 0xFFFF;

        // The scene copy holds colour and depth of the finished world; every pass samples depthTex
        // from it instead of from main, which the composite writes into.
        TextureTarget scene = sceneCopies[current];
        TextureTarget prevScene = sceneCopies[prev];
        blit(main, scene, width, height);

        // Projection times view maps world positions to clip space; the inverse lets the shaders
        // rebuild positions from depth.
        Matrix4f viewProj = new Matrix4f(projMatrix).mul(viewMatrix);
        Matrix4f invViewProj = new Matrix4f(viewProj).invert();

        // Game ticks plus partial tick, divided by the 20 ticks of a second, gives seconds.
        double time = (level.m_46467_() + partialTick) / 20.0;
        float rain = level.m_46722_(partialTick);
        float thunder = level.m_46661_(partialTick);

        float sunAngle = level.m_46490_(partialTick);
        // sunY is the cosine of the celestial angle; the light direction lies in the x-y plane
        // with z fixed at 0.
        float sunY = Mth.m_14089_(sunAngle);
        float lightDirX = -Mth.m_14031_(sunAngle);
        float lightDirY = sunY;
        // True, solange die Sonne selbst die Lichtquelle stellt
        boolean sunIsLight = lightDirY > -0.12f;
        // Sonst leuchtet der Mond von der Gegenseite.
        if (!sunIsLight) {
            // The direction is mirrored so the moon lights from the opposite side of the sky.
            lightDirX = -lightDirX;
            lightDirY = -lightDirY;
        }
        // Example: full rain and full thunder give 1 - 0.7 - 0.15 = 0.15.
        float weather = 1.0f - rain * 0.7f - thunder * 0.15f;

        // Sonne und Mond als ein Strahler.
        float[] sunRgb = sunColor(sunY);
        // Example: sunY 0 gives 1 * (0.8 + 0) = 0.8, and sunY 0.3 or higher gives 1 * (0.8 + 0.2)
        // = 1.
        float sunAmount = smoothstep(-0.12f, 0.0f, sunY) * (0.8f + 0.2f * smoothstep(0.0f, 0.3f, sunY));
        float moonAmount = smoothstep(0.12f, 0.25f, -sunY);
        float lightR = (sunRgb[0] * sunAmount + 0.10f * moonAmount) * weather;
        float lightG = (sunRgb[1] * sunAmount + 0.12f * moonAmount) * weather;
        float lightB = (sunRgb[2] * sunAmount + 0.18f * moonAmount) * weather;

        // Stärke des Schattenwurfs: Sonne voll, Mond schwächer, Regen dämpft
        float sunCast = smoothstep(-0.02f, 0.12f, sunY);
        float moonCast = smoothstep(0.12f, 0.25f, -sunY);
        // Example: clear noon with sunY 1 gives 1, and clear midnight with sunY -1 gives 0.35;
        // full rain multiplies both by 0.2.
        float lightCast = (sunCast + moonCast * 0.35f) * (1.0f - rain * 0.8f);
        float sunTintR;
        float sunTintG;
        float sunTintB;
        if (sunY >= 0.0f) {
            // Tagsüber: abgeschwächte Sonnenfarbe als Tönung
            sunTintR = 1.04f * Mth.m_14179_(0.45f, 1.0f, sunRgb[0]);
            sunTintG = 1.02f * Mth.m_14179_(0.45f, 1.0f, sunRgb[1]);
            sunTintB = 1.00f * Mth.m_14179_(0.45f, 1.0f, sunRgb[2]);
        } else {
            // Nachts: kühle Tönung
            sunTintR = 0.85f;
            sunTintG = 0.95f;
            sunTintB = 1.15f;
        }

        // Bodennebel morgens/abends, dicker bei Regen; fehlt im Fluid
        float dusk = 1.0f - smoothstep(0.05f, 0.45f, sunY);
        // Example: a density setting of 10 at dusk without rain gives 10 * 0.01 * (0.4 + 1.2) =
        // 0.16.
        float fogDensity = camera.m_167685_() == FogType.NONE
                ? BasicMod.Config.GROUND_FOG_DENSITY.get().floatValue() * 0.01f
                  * (0.4f + 1.2f * dusk + 1.2f * rain) : 0.0f;

        Vec3 sky = level.m_171660_(cam, partialTick);
        double speed = BasicMod.Config.CLOUD_SPEED.get();
        // Wolkenfeld wandert mit der Zeit und wird zurückgewickelt.
        float cloudCamX = (float) wrap(cam.f_82479_ - time * 4.0 * speed, CLOUD_WRAP);
        float cloudCamZ = (float) wrap(cam.f_82481_ - time * 1.5 * speed, CLOUD_WRAP);
        // Example: a coverage setting of 0 gives 0.1 and 1 gives 0.5, before rain and thunder add
        // up to 0.45 more.
        float coverage = 0.1f + BasicMod.Config.CLOUD_COVERAGE.get().floatValue() * 0.4f;  // klar..bedeckt
        coverage = Mth.m_14036_(coverage + rain * 0.35f + thunder * 0.10f, 0.0f, 1.0f);
        float cloudBottom = BasicMod.Config.CLOUD_HEIGHT.get().floatValue();
        float cloudHeight = BasicMod.Config.CLOUD_THICKNESS.get().floatValue();
        // Full rain makes the clouds 1.5 times as dense: 0.40 becomes 0.60.
        float density = 0.40f * (1.0f + rain * 0.5f);
        // Zeit für die Shader zurückwickeln, damit die Float-Genauigkeit reicht.
        float wrappedTime = (float) (time % TIME_WRAP);

        float shadowDistance = BasicMod.Config.SHADOW_DISTANCE.get().floatValue();
        // Soft shadows get half the noise offset in raytraced frames; hard shadows get none.
        float noiseEps = soft ? (rt ? 0.0056f : 0.011f) : 0.0f;
        float strength = BasicMod.Config.SHADOW_STRENGTH.get().floatValue();
        float cloudShadowStrength = cloudShadows
                ? BasicMod.Config.CLOUD_SHADOW_STRENGTH.get().floatValue() : 0.0f;
        // Like lightCast but with separate rain and thunder damping, and used to scale the linear
        // sunlight colour.
        float castFactor = sunCast * (1.0f - rain * 0.85f) * (1.0f - thunder * 0.10f);
        float moonScale = moonCast * (1.0f - rain * 0.8f);

        // Sunlight in linear space; the moon adds a small fixed bluish term.
        float lightLinR = lin(sunRgb[0]) * castFactor + 0.030f * moonScale;
        float lightLinG = lin(sunRgb[1]) * castFactor + 0.038f * moonScale;
        float lightLinB = lin(sunRgb[2]) * castFactor + 0.060f * moonScale;
        // Himmelslicht im Linearraum, teilweise entsättigt
        float desat = Mth.m_14179_(strength, 0.9f, 0.25f);
        float[] skyL = desaturatedLinear((float) sky.f_82479_, (float) sky.f_82480_, (float) sky.f_82481_, desat);
        float[] horizonL = desaturatedLinear(fogColor[0], fogColor[1], fogColor[2], desat);
        float night = 1.0f - smoothstep(-0.25f, 0.05f, sunY);
        float bolt = level.m_104819_() > 0 ? 0.6f : 0.0f;  // Gewitterblitz hellt den Himmel auf
        skyL[0] += 0.010f * night + bolt;
        skyL[1] += 0.013f * night + bolt;
        skyL[2] += 0.026f * night + bolt;
        horizonL[0] += 0.008f * night + bolt;
        horizonL[1] += 0.010f * night + bolt;
        horizonL[2] += 0.020f * night + bolt;

        // Mindesthelligkeit im Schatten aus der Gamma-Option; Nachtsicht und
        // Conduit-Kraft heben sie an.
        float shadowFloor = Mth.m_14179_(mc.f_91066_.m_231927_().m_231551_().floatValue(), 0.0025f, 0.02f);
        float effectDim = 1.0f; // Abdunkelung durch den Dunkelheit-Effekt
        if (mc.f_91074_ != null) {
            if (mc.f_91074_.m_21023_(MobEffects.f_19611_)) {
                shadowFloor += 0.6f * GameRenderer.m_109108_(mc.f_91074_, partialTick);
            } else if (mc.f_91074_.m_21023_(MobEffects.f_19592_)) {
                shadowFloor += 0.6f * mc.f_91074_.m_108639_();
            }
            MobEffectInstance darkness = mc.f_91074_.m_21124_(MobEffects.f_216964_);
            if (darkness != null && darkness.m_216895_().isPresent()) {
                MobEffectInstance.FactorData fd = darkness.m_216895_().get();
                // Example: an effect factor of 1 and an option value of 1 give effectDim = 1 -
                // 0.85 = 0.15.
                effectDim = 1.0f - 0.85f * fd.m_238413_(mc.f_91074_, partialTick)
                        * mc.f_91066_.m_231926_().m_231551_().floatValue();
            }
        }

        // Raytracing: indirekte Beleuchtung im Composite addieren. 0 Strahlen = aus.
        int giSamples = rt ? BasicMod.Config.RT_GI_RAYS.get() : 0;
        boolean rtGi = giSamples > 0;
        float giStrength = BasicMod.Config.RT_GI_STRENGTH.get().floatValue();

        // Dynamische Lichter nur mit Raytracing.
        boolean dynShadows = BasicMod.Config.DYNAMIC_LIGHT_SHADOWS.get();
        // Called every frame; the last argument is false whenever raytracing is off.
        dynamicLights.update(mc, level, camera, partialTick,
                rt && BasicMod.Config.DYNAMIC_LIGHTS.get());

        // All of these shaders get the same shared uniforms, whether or not their pass runs this
        // frame; rippleShader is not in the array and is handed to ripples.update instead.
        ShaderInstance[] all = {shadowShader, shadowResolveShader, cloudShader, cloudResolveShader,
                waterShader, compositeShader, giShader, giResolveShader, giFilterShader};
        for (ShaderInstance s : all) {
            s.m_173356_("InvViewProj").m_5679_(invViewProj);
            s.m_173356_("ViewProj").m_5679_(viewProj);
            s.m_173356_("PrevViewProj").m_5679_(prevViewProj);
            s.m_173356_("PrevInvViewProj").m_5679_(prevInvViewProj);
            s.m_173356_("CameraDelta").m_5889_(
                    (float) (cam.f_82479_ - prevCamX),
                    (float) (cam.f_82480_ - prevCamY),
                    (float) (cam.f_82481_ - prevCamZ));
            s.m_173356_("TargetSize").m_7971_(width, height);
            s.m_173356_("CamGridPos").m_5889_(
                    (float) (cam.f_82479_ - voxels.originBlockX()),
                    (float) (cam.f_82480_ - voxels.originBlockY()),
                    (float) (cam.f_82481_ - voxels.originBlockZ()));
            // Masking always gives a non-negative remainder, so -3 & 255 gives 253 and a negative
            // origin still maps into the texture range.
            s.m_173356_("GridOriginMod").m_5889_(
                    voxels.originBlockX() & 255, voxels.originBlockY() & 127, voxels.originBlockZ() & 255);
            s.m_173356_("CloudCamPos").m_5889_(cloudCamX, (float) cam.f_82480_, cloudCamZ);
            s.m_173356_("LightDir").m_5889_(lightDirX, lightDirY, 0.0f);
            s.m_173356_("LightColor").m_5889_(lightR, lightG, lightB);
            s.m_173356_("SkyColor").m_5889_((float) sky.f_82479_, (float) sky.f_82480_, (float) sky.f_82481_);
            s.m_173356_("HorizonColor").m_5889_(fogColor[0], fogColor[1], fogColor[2]);
            s.m_173356_("SunTint").m_5889_(sunTintR, sunTintG, sunTintB);
            s.m_173356_("CloudParams").m_5805_(cloudBottom, cloudHeight, coverage, density);
            s.m_173356_("CloudParams2").m_5805_(wrappedTime,
                    BasicMod.Config.CLOUD_STEPS.get().floatValue(), rain, frameIndex);
            s.m_173356_("ShadowParams").m_5805_(shadowDistance, noiseEps, voxelShadows ? 1.0f : 0.0f,
                    cloudShadows ? 1.0f : 0.0f);
            s.m_173356_("ShadowParams2").m_5805_(strength, cloudShadowStrength, lightCast, 0.0f);
            s.m_173356_("FogParams").m_5805_(fogDensity,
                    BasicMod.Config.GROUND_FOG_HEIGHT.get().floatValue(), wrappedTime,
                    needVoxels ? 1.0f : 0.0f);
            s.m_173356_("WaterCamPos").m_5889_((float) cam.f_82479_, (float) cam.f_82480_, (float) cam.f_82481_);
            s.m_173356_("UnderwaterParams").m_5805_(eyeSurface, underwaterActive ? 1.0f : 0.0f, 0.0f, 0.0f);
            s.m_173356_("RainParams").m_5805_(rainHere, wetness, 0.0f, rainReplacedThisFrame ? 1.0f : 0.0f);
            s.m_173356_("Flags").m_5805_(doShadows ? 1.0f : 0.0f, cloudsInFrame ? 1.0f : 0.0f,
                    soft ? 1.0f : 0.0f, mc.f_91063_.m_109152_());
            s.m_173356_("SunLight").m_5889_(lightLinR, lightLinG, lightLinB);
            s.m_173356_("SkyZenith").m_5889_(skyL[0], skyL[1], skyL[2]);
            s.m_173356_("SkyHorizon").m_5889_(horizonL[0], horizonL[1], horizonL[2]);
            // Farbton des Blocklichts
            s.m_173356_("BlockLightColor").m_5889_(1.0f, 0.72f, 0.45f);
            // .z = Mindesthelligkeit im Schatten, .w = Abdunkelung durch Dunkelheit
            s.m_173356_("RtParams").m_5805_(rt ? 1.0f : 0.0f, giStrength, shadowFloor, effectDim);
            // .x = GI-Strahlen, .y = GI an, .z = Schatten dynamischer Lichter an
            s.m_173356_("RtParams2").m_5805_(giSamples, rtGi ? 1.0f : 0.0f, dynShadows ? 1.0f : 0.0f, 0.0f);
            // Vanilla-Fernnebel für MC-Terrain (nur mit RT und eingefangenem Nebel)
            s.m_173356_("VanillaFog").m_5805_(vanillaFogStart, vanillaFogEnd,
                    vanillaFogCylinder ? 1.0f : 0.0f, (rt && fogCaptured) ? 1.0f : 0.0f);
            s.m_173356_("DynParams").m_5805_(dynamicLights.count(), 0.0f, 0.0f, 0.0f);
            // All four light matrices are sent every frame; DynParams.x says how many of them are
            // in use.
            for (int i = 0; i < 4; i++) {
                s.m_173356_("DynLights" + i).m_5679_(dynamicLights.matrix(i));
            }
        }
        // Temporale Mischung: Historie gültig + Gewicht der Historie.
        shadowResolveShader.m_173356_("TemporalParams").m_5805_(historyValid && shadowHistoryValid ? 1.0f : 0.0f,
                SHADOW_HISTORY_WEIGHT, 0.0f, 0.0f);
        cloudResolveShader.m_173356_("TemporalParams").m_5805_(historyValid && cloudHistoryValid ? 1.0f : 0.0f,
                CLOUD_HISTORY_WEIGHT, 0.0f, 0.0f);
        // These come after the loop on purpose: they overwrite the Flags that the loop set on the
        // water shader, and moving them before the loop would lose them.
        waterShader.m_173356_("WaterParams").m_5805_(waveTime, waveStrength, rain, underwater ? 1.0f : 0.0f);
        waterShader.m_173356_("Flags").m_5805_(doShadows ? 1.0f : 0.0f, cloudsInFrame ? 1.0f : 0.0f,
                0.0f, needVoxels ? 1.0f : 0.0f);
        compositeShader.m_173356_("WaterParams").m_5805_(waveTime, waveStrength,
                wantsWater ? 1.0f : 0.0f, 0.0f);
        // Lava effects need the voxel grid; the heat haze also needs lava near the camera.
        boolean lava = needVoxels && BasicMod.Config.REALISTIC_LAVA.get();
        boolean haze = lava && BasicMod.Config.HEAT_HAZE.get()
                && voxels.lavaNear(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        compositeShader.m_173356_("LavaParams").m_5805_(haze ? 1.0f : 0.0f, lava ? 1.0f : 0.0f, 0.0f, 0.0f);

        // Full-screen passes run without depth testing, depth writes, culling or blending; the
        // finally block in onRenderLevelStage turns depth and cull back on.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.disableBlend();

        int depthTex = scene.m_83980_();

        // The raw shadow pass writes shadowRaw, then the resolve blends it with
        // shadowHistory[prev] into shadowHistory[current] using both depth images for
        // reprojection.
        if (doShadows) {
            shadowShader.m_173350_("DepthSampler", depthTex);
            shadowShader.m_173350_("VoxelSampler", voxels.textureId());
            shadowShader.m_173350_("MaterialSampler", voxels.materialTextureId());
            shadowShader.m_173350_("MaterialTableSampler", voxels.materialTableId());
            shadowShader.m_173350_("NoiseSampler", noiseTexture);
            shadowShader.m_173350_("CloudNoiseSampler", cloudNoiseTexture);
            shadowRaw.m_83947_(true);
            drawFullscreen(shadowShader);

            shadowResolveShader.m_173350_("ShadowRawSampler", shadowRaw.m_83975_());
            shadowResolveShader.m_173350_("ShadowHistSampler", shadowHistory[prev].m_83975_());
            shadowResolveShader.m_173350_("DepthSampler", depthTex);
            shadowResolveShader.m_173350_("PrevDepthSampler", prevScene.m_83980_());
            shadowHistory[current].m_83947_(true);
            drawFullscreen(shadowResolveShader);
        }

        // Same raw-then-resolve pattern at half resolution; cloudHistory uses linear filtering so
        // the composite can scale it up.
        if (cloudsInFrame) {
            cloudShader.m_173350_("DepthSampler", depthTex);
            cloudShader.m_173350_("NoiseSampler", noiseTexture);
            cloudShader.m_173350_("CloudNoiseSampler", cloudNoiseTexture);
            cloudRaw.m_83947_(true);
            drawFullscreen(cloudShader);

            cloudResolveShader.m_173350_("CloudRawSampler", cloudRaw.m_83975_());
            cloudResolveShader.m_173350_("CloudHistSampler", cloudHistory[prev].m_83975_());
            cloudHistory[current].m_83947_(true);
            drawFullscreen(cloudResolveShader);
        }

        // Raytracing: indirekte Beleuchtung in halber Auflösung, dann zeitliche
        // Akkumulation und zwei Filterpässe.
        if (rtGi) {
            // Rounding up covers odd sizes: a width of 1921 gives 961.
            int giWidth = (width + 1) / 2;
            int giHeight = (height + 1) / 2;
            ensureGiTargets(giWidth, giHeight);

            giShader.m_173350_("DepthSampler", depthTex);
            giShader.m_173350_("SceneSampler", scene.m_83975_());
            giShader.m_173350_("VoxelSampler", voxels.textureId());
            giShader.m_173350_("MaterialSampler", voxels.materialTextureId());
            giShader.m_173350_("MaterialTableSampler", voxels.materialTableId());
            // GI chain: raw trace, temporal resolve into giHistory[current], then two filter
            // passes A and B; the .x values 1 and 2 tell the two filter passes apart.
            giRaw.bindWrite();
            drawFullscreen(giShader);

            giResolveShader.m_173356_("TemporalParams").m_5805_(
                    (giHistoryValid && historyValid) ? 1.0f : 0.0f, GI_MAX_AGE, 0.0f, 0.0f);
            giResolveShader.m_173350_("GiRawSampler", giRaw.textureId);
            giResolveShader.m_173350_("GiHistSampler", giHistory[prev].textureId);
            giResolveShader.m_173350_("DepthSampler", depthTex);
            giResolveShader.m_173350_("PrevDepthSampler", prevScene.m_83980_());
            giHistory[current].bindWrite();
            drawFullscreen(giResolveShader);

            giFilterShader.m_173350_("DepthSampler", depthTex);
            giFilterShader.m_173356_("FilterParams").m_5805_(1.0f, GI_MAX_AGE, 0.0f, 0.0f);
            giFilterShader.m_173350_("GiSampler", giHistory[current].textureId);
            giFilterA.bindWrite();
            drawFullscreen(giFilterShader);

            giFilterShader.m_173356_("FilterParams").m_5805_(2.0f, GI_MAX_AGE, 0.0f, 0.0f);
            giFilterShader.m_173350_("GiSampler", giFilterA.textureId);
            giFilterB.bindWrite();
            drawFullscreen(giFilterShader);

            // Marks the history slot just written as usable for the next frame.
            giHistoryValid = true;
        } else {
            giHistoryValid = false;
        }

        // Fertiges Bild des Vorframes, falls vorhanden, sonst die aktuelle Szene.
        int litSrc = litHistoryValid ? litHistory.m_83975_() : scene.m_83975_();

        // Wellen-Simulation für die Wasseroberfläche
        boolean ripple = wantsWater && BasicMod.Config.WATER_RIPPLES.get();
        if (ripple) {
            // The simulation draws with rippleShader through the supplied callback; the water
            // shader uses its texture only when RippleParams.w is 1.
            ripples.update(level, cam, rippleShader, () -> drawFullscreen(rippleShader));
        }
        waterShader.m_173356_("RippleParams").m_5805_(
                ripples.offsetX(cam), ripples.offsetZ(cam), RippleSim.CELL,
                ripple && ripples.textureId() != -1 ? 1.0f : 0.0f);

        if (wantsWater) {
            waterShader.m_173350_("RippleSampler", ripples.textureId());
            RenderTarget translucent = mc.f_91060_.m_109828_();
            // Falls back to the scene depth when the translucent target is null.
            int surfaceDepth = translucent != null ? translucent.m_83980_() : depthTex;
            waterShader.m_173350_("OpaqueColorSampler", opaqueCopy.m_83975_());
            waterShader.m_173350_("OpaqueDepthSampler", opaqueCopy.m_83980_());
            waterShader.m_173350_("SurfaceDepthSampler", surfaceDepth);
            waterShader.m_173350_("SceneSampler", scene.m_83975_());
            waterShader.m_173350_("ShadowSampler", shadowHistory[current].m_83975_());
            waterShader.m_173350_("CloudSampler", cloudHistory[current].m_83975_());
            waterShader.m_173350_("NoiseSampler", noiseTexture);
            waterShader.m_173350_("VoxelSampler", voxels.textureId());
            waterShader.m_173350_("PrevLitSampler", litSrc);
            waterTarget.m_83947_(true);
            drawFullscreen(waterShader);
        }

        compositeShader.m_173350_("SceneSampler", scene.m_83975_());
        compositeShader.m_173350_("DepthSampler", depthTex);
        compositeShader.m_173350_("ShadowSampler", shadowHistory[current].m_83975_());
        compositeShader.m_173350_("CloudSampler", cloudHistory[current].m_83975_());
        compositeShader.m_173350_("NoiseSampler", noiseTexture);
        compositeShader.m_173350_("VoxelSampler", voxels.textureId());
        compositeShader.m_173350_("WaterSampler", waterTarget.m_83975_());
        // Without GI, noiseTexture is bound so the sampler still has a texture.
        compositeShader.m_173350_("GiSampler", rtGi ? giFilterB.textureId : noiseTexture);
        compositeShader.m_173350_("MaterialSampler", voxels.materialTextureId());
        compositeShader.m_173350_("MaterialTableSampler", voxels.materialTableId());
        compositeShader.m_173350_("PrevLitSampler", litSrc);
        // The composite overwrites main with the final image; the scene copy taken earlier keeps
        // the input.
        main.m_83947_(true);
        drawFullscreen(compositeShader);

        // Lit-Historie für den nächsten Frame aus dem fertigen Main snapshotten.
        if (rt) {
            blitColor(main, litHistory, width, height);
            litHistoryValid = true;
        } else {
            litHistoryValid = false;
        }

        // Stored only after every pass, so this frame's passes used the previous frame's matrices
        // and camera.
        prevViewProj.set(viewProj);
        prevInvViewProj.set(invViewProj);
        prevCamX = cam.f_82479_;
        prevCamY = cam.f_82480_;
        prevCamZ = cam.f_82481_;
        historyValid = true;
        // Records which histories this frame actually wrote, for the blend flags of the next
        // frame.
        shadowHistoryValid = doShadows;
        cloudHistoryValid = cloudsInFrame;
    }

    private void ensureTargets(RenderTarget main, int width, int height) {
        // Half sizes are at least 1, so a width of 1 still gives a 1-pixel cloud target.
        int halfWidth = Math.max(1, width / 2);
        int halfHeight = Math.max(1, height / 2);
        // The first call creates all targets at once; scene and opaque copies get depth, the
        // others colour only.
        if (sceneCopies[0] == null) {
            for (int i = 0; i < 2; i++) {
                sceneCopies[i] = new TextureTarget(width, height, true, Minecraft.f_91002_);
                shadowHistory[i] = new TextureTarget(width, height, false, Minecraft.f_91002_);
                cloudHistory[i] = new TextureTarget(halfWidth, halfHeight, false, Minecraft.f_91002_);
                cloudHistory[i].m_83936_(GL11.GL_LINEAR);
            }
            shadowRaw = new TextureTarget(width, height, false, Minecraft.f_91002_);
            cloudRaw = new TextureTarget(halfWidth, halfHeight, false, Minecraft.f_91002_);
            opaqueCopy = new TextureTarget(width, height, true, Minecraft.f_91002_);
            waterTarget = new TextureTarget(width, height, false, Minecraft.f_91002_);
            litHistory = new TextureTarget(width, height, false, Minecraft.f_91002_);
            historyValid = false;
            litHistoryValid = false;
        }
        // Die Depth-Kopien bekommen Stencil, wenn das Main-Target ihn hat, damit
        // der Depth-Blit gleiche Formate vorfindet.
        for (TextureTarget copy : sceneCopies) {
            if (main.isStencilEnabled() && !copy.isStencilEnabled()) {
                copy.enableStencil();
            }
        }
        if (main.isStencilEnabled() && !opaqueCopy.isStencilEnabled()) {
            opaqueCopy.enableStencil();
        }
        // Resizing is detected from sceneCopies[0] alone; every target is resized and the
        // histories become invalid.
        if (sceneCopies[0].f_83915_ != width || sceneCopies[0].f_83916_ != height) {
            for (int i = 0; i < 2; i++) {
                sceneCopies[i].m_83941_(width, height, Minecraft.f_91002_);
                shadowHistory[i].m_83941_(width, height, Minecraft.f_91002_);
                cloudHistory[i].m_83941_(halfWidth, halfHeight, Minecraft.f_91002_);
                cloudHistory[i].m_83936_(GL11.GL_LINEAR);
            }
            shadowRaw.m_83941_(width, height, Minecraft.f_91002_);
            cloudRaw.m_83941_(halfWidth, halfHeight, Minecraft.f_91002_);
            opaqueCopy.m_83941_(width, height, Minecraft.f_91002_);
            waterTarget.m_83941_(width, height, Minecraft.f_91002_);
            litHistory.m_83941_(width, height, Minecraft.f_91002_);
            historyValid = false;
            litHistoryValid = false;
        }
    }

    private void ensureGiTargets(int width, int height) {
        // Only giRaw's size is checked, as all five targets are always created together at the
        // same size.
        if (giRaw != null && giRaw.width == width && giRaw.height == height) {
            return;
        }
        // The old targets are closed before being replaced.
        for (FloatTarget target : new FloatTarget[]{giRaw, giFilterA, giFilterB, giHistory[0], giHistory[1]}) {
            if (target != null) {
                target.close();
            }
        }
        giRaw = new FloatTarget(width, height);
        giFilterA = new FloatTarget(width, height);
        giFilterB = new FloatTarget(width, height);
        giHistory[0] = new FloatTarget(width, height);
        giHistory[1] = new FloatTarget(width, height);
        giHistoryValid = false;
    }

    private void ensureNoiseTexture() {
        if (noiseTexture != -1) {
            return;
        }
        // The fixed seed gives the same noise texture on every run.
        Random random = new Random(1337L);
        int size = 256;
        // Zwei Zufallsfelder, jeweils einmal direkt und einmal um (37, 17)
        // versetzt in den vier Kanälen.
        int[] values = new int[size * size];
        int[] values2 = new int[size * size];
        for (int i = 0; i < values.length; i++) {
            values[i] = random.nextInt(256);
            values2[i] = random.nextInt(256);
        }
        ByteBuffer data = MemoryUtil.memAlloc(size * size * 4);
        try {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int i = y * size + x;
                    // Example: x 240 and y 250 read from ((250 + 17) & 255, (240 + 37) & 255) =
                    // row 11, column 21, so the offset wraps around the 256x256 tile.
                    int j = ((y + 17) & 255) * size + ((x + 37) & 255);
                    // Absolute puts leave the buffer position at 0, so the whole buffer is
                    // uploaded without a flip.
                    data.put(i * 4, (byte) values[i]);
                    data.put(i * 4 + 1, (byte) values[j]);
                    data.put(i * 4 + 2, (byte) values2[i]);
                    data.put(i * 4 + 3, (byte) values2[j]);
                }
            }
            noiseTexture = uploadTexture(size, size, data, GL11.GL_REPEAT);
        } finally {
            MemoryUtil.memFree(data);
        }
    }

    private void ensureCloudNoiseTexture() {
        // isDone keeps the render thread from waiting, so join only runs once the bytes are ready.
        if (cloudNoiseTexture != -1 || !cloudNoiseData.isDone()) {
            return;
        }
        byte[] bytes = cloudNoiseData.join();
        ByteBuffer data = MemoryUtil.memAlloc(bytes.length);
        try {
            // flip sets the limit to the byte count and the position back to 0 for the upload.
            data.put(bytes).flip();
            cloudNoiseTexture = uploadTexture(CloudNoise.TEX_SIZE, CloudNoise.TEX_SIZE,
                    data, GL12.GL_CLAMP_TO_EDGE);
        } finally {
            MemoryUtil.memFree(data);
        }
    }

    private static int uploadTexture(int width, int height, ByteBuffer data, int wrap) {
        // Leaves the new texture bound; a single mip level keeps the linear filters valid without
        // mipmaps.
        int id = GlStateManager._genTexture();
        GlStateManager._bindTexture(id);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrap);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrap);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        // Unpack state is reset so settings left by other code cannot shift the rows; 4-byte
        // alignment fits the 4 bytes of each RGBA8 texel.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height,
                0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, data);
        return id;
    }

    /**
     * Submits one quad spanning clip space from -1 to 1 at z 0, so the fragment shader runs once
     * for each pixel of the bound target.
     */
    private static void drawFullscreen(ShaderInstance shader) {
        RenderSystem.setShader(() -> shader);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        buffer.m_5483_(-1, -1, 0).m_5752_();
        buffer.m_5483_(1, -1, 0).m_5752_();
        buffer.m_5483_(1, 1, 0).m_5752_();
        buffer.m_5483_(-1, 1, 0).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /** Sonnenfarbe aus der Luftmasse mit wellenlängenabhängiger Dämpfung, normiert auf den hellsten Kanal. */
    private static float[] sunColor(float sinElevation) {
        // Elevation is clamped to 0..1 and z is the zenith angle in degrees, used to get the air
        // mass.
        double elevation = Mth.m_14036_(sinElevation, 0.0f, 1.0f);
        double z = Math.toDegrees(Math.acos(elevation));
        double mass = 1.0 / (Math.cos(Math.toRadians(z)) + 0.50572 * Math.pow(96.07995 - z, -1.6364));
        // Subtracting 1 makes the sun straight overhead unattenuated. Example: at the horizon z is
        // 90, the mass is about 37.9 and becomes 36.9, so r, g and b are about 0.229, 0.025 and
        // 0.00014; normalised this gives 1, 0.109 and 0.0006, and the floors raise the result to
        // (1, 0.12, 0.16).
        mass = mass - 1.0;
        double r = Math.exp(-0.04 * mass);
        double g = Math.exp(-0.10 * mass);
        double b = Math.exp(-0.24 * mass);
        double max = Math.max(r, Math.max(g, b));
        // low is 1 at the horizon and 0 from a sine of 0.15 upward, so the green and blue floors
        // fade out as the sun rises.
        float low = 1.0f - smoothstep(0.0f, 0.15f, sinElevation);
        return new float[] {
                (float) (r / max),
                Math.max((float) (g / max), 0.12f * low),
                Math.max((float) (b / max), 0.16f * low)
        };
    }

    /** Linearisierung mit Gamma 2.2. */
    private static float lin(float srgb) {
        // Negative inputs are clamped to 0 first, because pow of a negative base with exponent 2.2
        // gives NaN.
        return (float) Math.pow(Math.max(srgb, 0.0f), 2.2);
    }

    /** Linearisiert, teilweise Richtung Luminanz entsättigt und skaliert. */
    private static float[] desaturatedLinear(float r, float g, float b, float scale) {
        float lr = lin(r);
        float lg = lin(g);
        float lb = lin(b);
        // Luminance weights of 0.3, 0.59 and 0.11 for red, green and blue; each channel is then
        // blended toward it with factor 0.6 and scaled.
        float luma = lr * 0.3f + lg * 0.59f + lb * 0.11f;
        return new float[] {
                Mth.m_14179_(0.6f, luma, lr) * scale,
                Mth.m_14179_(0.6f, luma, lg) * scale,
                Mth.m_14179_(0.6f, luma, lb) * scale
        };
    }

    private static float smoothstep(float edgeA, float edgeB, float value) {
        // Example: smoothstep(0, 0.3, 0.15) gives t = 0.5 and a result of 0.5; values outside the
        // edges give 0 or 1.
        float t = Mth.m_14036_((value - edgeA) / (edgeB - edgeA), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }
    private static double wrap(double value, double period) {
        // Java's % keeps the sign of the value, so negatives are moved up by one period: wrap(-5,
        // 10) gives 5.
        double r = value % period;
        return r < 0 ? r + period : r;
    }
}
