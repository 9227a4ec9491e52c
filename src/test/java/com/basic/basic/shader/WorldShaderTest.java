package com.basic.basic.shader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.basic.basic.BasicMod;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent.Stage;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** The job "world shader": its features in the pixels of the main target and in the events of a frame. */
class WorldShaderTest {

    @TempDir
    static Path gameDir;
    static Minecraft mc;
    static ClientLevel level;
    static LocalPlayer player;
    /** What a listener after the mod's saw in the last frame: rain per stage, cloud option, canceled events. */
    static final Map<Object, Object> seen = new HashMap<>();

    @BeforeAll
    static void start() {
        mc = Main.start(64, 48, gameDir);
        level = mc.f_91073_;
        player = mc.f_91074_;
        MinecraftForge.EVENT_BUS.register(new WorldShaderTest());
        // No camera motion: a pixel shows the same place in every frame.
        BasicMod.Config.ENABLED.set(false);
        BasicMod.Config.FIRST_PERSON_BODY.set(false);
        BasicMod.Config.SOFT_SHADOWS.set(false);
    }

    @BeforeEach
    void clearNoon() {
        BasicMod.Config.SHADERS_ENABLED.set(true);
        BasicMod.Config.RAYTRACING.set(false);
        BasicMod.Config.SHADOWS_ENABLED.set(false);
        BasicMod.Config.CLOUDS_ENABLED.set(false);
        BasicMod.Config.WATER_ENABLED.set(true);
        BasicMod.Config.GROUND_FOG_DENSITY.set(0.0);
        BasicMod.Config.REALISTIC_RAIN.set(false);
        BasicMod.Config.HEAT_HAZE.set(false);
        level.dayTime = 6000;
        level.f_46438_ = level.f_46437_ = 0;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void record(Event event) {
        if (event instanceof RenderLevelStageEvent e) {
            seen.put(e.getStage(), level.f_46438_ + level.f_46437_);
            if (e.getStage() == Stage.AFTER_PARTICLES) {
                seen.put("clouds", mc.f_91066_.m_232050_().m_231551_());
            }
        } else if (event instanceof ViewportEvent.RenderFog e && e.getType() == FogType.WATER
                || event instanceof RenderBlockScreenEffectEvent) {
            seen.put(event.getClass().getSimpleName(), event.isCanceled());
        }
    }

    /** Eye at e looking at t: renders the frames and answers the main target's RGBA pixels. */
    static int[] look(double ex, double ey, double ez, double tx, double ty, double tz, int frames) {
        double dx = tx - ex;
        double dz = tz - ez;
        player.setPos(ex, ey - player.getEyeHeight(), ez);
        player.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.m_146926_((float) Math.toDegrees(Math.atan2(ey - ty, Math.hypot(dx, dz))));
        player.setOldPosAndRot();
        for (int i = 0; i < frames; i++) {
            mc.renderFrame(0.0F);
        }
        int[] pixels = new int[64 * 48];
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mc.m_91385_().f_83920_);
        GL11.glReadPixels(0, 0, 64, 48, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    /** r + g + b of the pixel in the middle, or of all pixels with all = true. */
    static int light(int[] pixels, boolean all) {
        int sum = 0;
        for (int i = all ? 0 : 24 * 64 + 32; i < (all ? pixels.length : 24 * 64 + 33); i++) {
            sum += (pixels[i] & 255) + (pixels[i] >> 8 & 255) + (pixels[i] >> 16 & 255);
        }
        return sum;
    }

    @Test
    void groundBehindThePillarFromTheSunIsDarker() {
        // The sun 30 degrees above -X: the pillar (x 5, z 6, 4 blocks high) throws its shadow toward +X.
        BasicMod.Config.SHADOWS_ENABLED.set(true);
        level.dayTime = 10000;
        int shadowed = light(look(9.5, 68, 5, 9.5, 64, 6.5, 8), false);
        assertTrue(shadowed < light(look(9.5, 68, 5, 9.5, 64, 3.5, 8), false));
    }

    @Test
    void cloudsCoverTheSkyWhileTheGameCloudsAreOff() {
        BasicMod.Config.CLOUDS_ENABLED.set(true);
        mc.f_91066_.m_232050_().m_231514_(CloudStatus.FANCY);
        BasicMod.Config.CLOUD_COVERAGE.set(1.0);
        int sky = light(look(0.5, 66, 0.5, 0.6, 99, 0.5, 1), true);
        for (int i = 0; i < 200 && light(look(0.5, 66, 0.5, 0.6, 99, 0.5, 1), true) == sky; i++) {
            // The cloud noise is made in the background from the start on: the first clouds end the wait.
        }
        BasicMod.Config.CLOUD_COVERAGE.set(0.0);
        int clear = light(look(0.5, 66, 0.5, 0.6, 99, 0.5, 4), true);
        BasicMod.Config.CLOUD_COVERAGE.set(1.0);
        // More and whiter clouds: well beyond the jitter of the ray march (under 1 %).
        assertTrue(clear * 1.02 < light(look(0.5, 66, 0.5, 0.6, 99, 0.5, 4), true));
        assertEquals(CloudStatus.OFF, seen.get("clouds"));
        assertEquals(CloudStatus.FANCY, mc.f_91066_.m_232050_().m_231551_());
    }

    @Test
    void groundFogVeilsTheLowGround() {
        int clear = light(look(0.5, 66, 0.5, 0.5, 64, 14.5, 3), false);
        BasicMod.Config.GROUND_FOG_DENSITY.set(4.0);
        assertNotEquals(clear, light(look(0.5, 66, 0.5, 0.5, 64, 14.5, 3), false));
    }

    @Test
    void waterDrawsThePoolAndADropRipplesIt() {
        BasicMod.Config.WATER_ENABLED.set(false);
        int plain = light(look(-1.5, 66.5, 5.5, -1.5, 63.9, 8.5, 3), false);
        BasicMod.Config.WATER_ENABLED.set(true);
        int[] still = look(-1.5, 66.5, 5.5, -1.5, 63.9, 8.5, 3);
        assertNotEquals(plain, light(still, false));
        assertArrayEquals(still, look(-1.5, 66.5, 5.5, -1.5, 63.9, 8.5, 3));

        // A stone falls into the pool just below the picture; the waves step with the wall clock.
        ItemEntity stone = new ItemEntity(level, -1.5, 63.6, 5.3, new ItemStack(Items.STONE));
        stone.f_19855_ = 64.1;
        level.addEntity(stone);
        for (long end = System.nanoTime() + 1_000_000_000L; System.nanoTime() < end; ) {
            mc.renderFrame(0.0F);
        }
        level.removeEntity(stone);
        int[] rippled = look(-1.5, 66.5, 5.5, -1.5, 63.9, 8.5, 1);
        assertFalse(Arrays.equals(still, rippled));
    }

    @Test
    void rainAtTheCameraIsLeftOutOfTheGameWeatherAndWetsTheGround() throws InterruptedException {
        BasicMod.Config.REALISTIC_RAIN.set(true);
        level.f_46438_ = level.f_46437_ = 1.0F;
        int dry = light(look(0.5, 66, 0.5, -6.5, 64, 0.5, 2), false);
        // Zeroed while the game draws its weather, back before AFTER_WEATHER's listeners.
        assertEquals(0.0F, seen.get(Stage.AFTER_PARTICLES));
        assertEquals(2.0F, seen.get(Stage.AFTER_WEATHER));
        // Wetness grows with the wall clock, by at most half a second a frame.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(500);
            mc.renderFrame(0.0F);
        }
        assertTrue(light(look(0.5, 66, 0.5, -6.5, 64, 0.5, 1), false) < dry);
    }

    @Test
    void realisticLavaChangesTheLavaPool() {
        BasicMod.Config.REALISTIC_LAVA.set(false);
        int plain = light(look(-6, 66.5, 1.5, -6, 63.85, 5, 3), false);
        BasicMod.Config.REALISTIC_LAVA.set(true);
        assertNotEquals(plain, light(look(-6, 66.5, 1.5, -6, 63.85, 5, 3), false));
    }

    @Test
    void underwaterTheWaterFogAndOverlayAreCanceled() {
        look(-1.5, 62, 8.5, -1.5, 62, 9.5, 2);
        assertEquals(true, seen.get("RenderFog"));
        assertEquals(true, seen.get("RenderBlockScreenEffectEvent"));
        // Without the water shader the game's own underwater look stays.
        BasicMod.Config.WATER_ENABLED.set(false);
        look(-1.5, 62, 8.5, -1.5, 62, 9.5, 2);
        assertEquals(false, seen.get("RenderFog"));
        assertEquals(false, seen.get("RenderBlockScreenEffectEvent"));
    }
}
