/*
 * Clicks F7 or F8, runs one client tick and compares the action bar text with the translated
 * message and the resulting config switch. The END sky case checks that a blocked F7 still shows
 * its reason text while the shader switch ends up on.
 */
package com.basic.basic.shader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.basic.basic.BasicMod;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The job "shader toggles": F7 / F8 clicks in a client tick, with the message on the action bar. */
class ShaderToggleTest {

    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        // One client for both tests; config values and the level's sky carry over between them.
        mc = Main.start(64, 48, gameDir);
    }

    /** Clicks the key, runs one tick and answers the action bar text. */
    private static String press(int key) {
        // The click only takes effect during the tick that follows.
        KeyMapping.click(key);
        mc.tick();
        return mc.f_91074_.actionBarText;
    }

    private static String text(String key) {
        String text = Component.m_237115_("message.better_camera_shake." + key).getString();
        // A text that still starts with message. counts as a missing lang entry and fails the
        // test.
        assertFalse(text.startsWith("message."), "no lang entry for " + key);
        return text;
    }

    @Test
    void f7FlipsTheShaderAndShowsTheTextOfTheReason() {
        // From off, the first F7 turns the shader on and the second turns it off.
        BasicMod.Config.SHADERS_ENABLED.set(false);
        assertEquals(text("shaders_on"), press(GLFW.GLFW_KEY_F7));
        assertTrue(BasicMod.Config.SHADERS_ENABLED.get());
        assertEquals(text("shaders_off"), press(GLFW.GLFW_KEY_F7));
        assertFalse(BasicMod.Config.SHADERS_ENABLED.get());

        mc.f_91073_.effects = new DimensionSpecialEffects(DimensionSpecialEffects.SkyType.END);
        assertEquals(text("shaders_blocked.dimension"), press(GLFW.GLFW_KEY_F7));
        // The bar shows the dimension reason, yet SHADERS_ENABLED ends up true.
        assertTrue(BasicMod.Config.SHADERS_ENABLED.get());
    }

    @Test
    void f8FlipsRayTracingAndShowsItsText() {
        BasicMod.Config.SHADERS_ENABLED.set(false);
        BasicMod.Config.RAYTRACING.set(true);
        // Trace: RAYTRACING true, F8 turns it off; the next F8, with the shader off, shows
        // needs_shader; with the shader on, the third F8 shows raytracing_off, so the needs_shader
        // press had still switched ray tracing on; the fourth turns it on again.
        assertEquals(text("raytracing_off"), press(GLFW.GLFW_KEY_F8));
        assertFalse(BasicMod.Config.RAYTRACING.get());
        assertEquals(text("raytracing_needs_shader"), press(GLFW.GLFW_KEY_F8));
        BasicMod.Config.SHADERS_ENABLED.set(true);
        assertEquals(text("raytracing_off"), press(GLFW.GLFW_KEY_F8));
        assertEquals(text("raytracing_on"), press(GLFW.GLFW_KEY_F8));
    }
}
