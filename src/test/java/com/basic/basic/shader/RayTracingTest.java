/*
 * Builds a stone wall in front of the player, then compares whole frames, the centre pixel and the
 * lightmap texture while the world shader and ray tracing are turned on and off. A listener copies
 * the lightmap at AFTER_ENTITIES, while the level draws, so it can be set against the copy read
 * after the frame. shader() restores the sky, an empty hand and both switches, because tests
 * change them and the client is shared. logOf captures System.err to see the reason logged when
 * the shader is left off for a frame.
 */
package com.basic.basic.shader;

import static org.junit.jupiter.api.Assertions.*;

import com.basic.basic.BasicMod;
import com.mojang.blaze3d.platform.GlStateManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.DimensionSpecialEffects.SkyType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** The world shader's ray tracing, and what turns the shader off for a frame. */
class RayTracingTest {

    @TempDir
    static Path gameDir;
    /**
     * Row 24, column 32 of the 64-wide readback: 24 × 64 + 32 = 1568, the middle of a 64 by 48
     * frame.
     */
    static final int CENTER = 24 * 64 + 32;
    static Minecraft mc;
    /** The lightmap as the level's blocks and entities are drawn. */
    static int[] duringLevel;

    @BeforeAll
    static void start() {
        mc = Main.start(64, 48, gameDir);
        // Without camera motion the plain frame is the same every time.
        BasicMod.Config.ENABLED.set(false);
        // A wall 1.5 blocks in front of the player, in the middle of the view.
        for (int x = -3; x <= 1; x++) {
            for (int y = 64; y <= 66; y++) {
                mc.f_91073_.setBlock(new BlockPos(x, y, 2), Blocks.STONE.m_49966_());
            }
        }
        // Light is recomputed after the blocks change so the wall is lit to match.
        mc.f_91073_.relight();
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent e) -> {
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                duringLevel = lightmap();
            }
        });
    }

    static int[] lightmap() {
        // 256 texels, each read as four RGBA bytes packed into one int; -1 means all four bytes
        // are 255.
        int[] pixels = new int[256];
        GlStateManager._bindTexture(mc.f_91063_.m_109154_().getTextureId());
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    static int[] frame() {
        mc.renderFrame(1.0F);
        int[] pixels = new int[64 * 48];
        // Reads from the main target's framebuffer, not from whichever one was bound last.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mc.m_91385_().f_83920_);
        GL11.glReadPixels(0, 0, 64, 48, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    static int brightness(int rgba) {
        // Sum of the three low bytes, 0 to 765; the top byte is left out.
        return (rgba & 255) + (rgba >> 8 & 255) + (rgba >> 16 & 255);
    }

    /** The log written while the frames render. */
    static String logOf(int frames) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Everything written to System.err during the frames goes into out.
        System.setErr(new PrintStream(out));
        try {
            for (int i = 0; i < frames; i++) {
                frame();
            }
        } finally {
            // In finally, so the real stream comes back even when a frame throws.
            System.setErr(err);
        }
        return out.toString();
    }

    static void shader(boolean rayTracing) {
        BasicMod.Config.SHADERS_ENABLED.set(true);
        BasicMod.Config.RAYTRACING.set(rayTracing);
        // Another test sets an END sky and gives the player a torch; both are put back here.
        mc.f_91073_.effects = new DimensionSpecialEffects(SkyType.NORMAL);
        mc.f_91074_.mainHand = ItemStack.f_41583_;
    }

    @Test
    void rayTracingWhitensTheLightmapOnlyWhileTheLevelRenders() {
        shader(false);
        frame();
        int[] before = lightmap();
        // With ray tracing off, the lightmap during the level equals the one after it, and it is
        // not all white.
        assertArrayEquals(before, duringLevel);
        assertTrue(Arrays.stream(before).anyMatch(p -> p != -1));

        shader(true);
        frame();
        // With ray tracing on, every texel is -1 while the level draws, and afterwards the earlier
        // lightmap is back.
        assertTrue(Arrays.stream(duringLevel).allMatch(p -> p == -1));
        assertArrayEquals(before, lightmap());
    }

    @Test
    void bounceLightAndAHeldTorchBrightenTheWall() {
        shader(true);
        BasicMod.Config.RT_GI_STRENGTH.set(0.0);
        // The first frame after the change is thrown away; the next one is measured.
        frame();
        int dark = brightness(frame()[CENTER]);
        BasicMod.Config.RT_GI_STRENGTH.set(2.0);
        int bounced = brightness(frame()[CENTER]);
        // Strength goes back to 1 before the torch part.
        BasicMod.Config.RT_GI_STRENGTH.set(1.0);
        assertTrue(bounced > dark, bounced + " > " + dark);

        int wall = brightness(frame()[CENTER]);
        mc.f_91074_.mainHand = new ItemStack(Items.TORCH);
        int lit = brightness(frame()[CENTER]);
        // The torch must add more than 30 to the centre's byte sum.
        assertTrue(lit > wall + 30, lit + " > " + wall);
    }

    @Test
    void anotherSkyOrAnErrorLeavesTheFramePlainUntilF7() {
        // The reference frame is rendered with the shader off.
        BasicMod.Config.SHADERS_ENABLED.set(false);
        int[] plain = frame();
        shader(true);
        mc.f_91073_.effects = new DimensionSpecialEffects(SkyType.END);
        // With an END sky the one frame logs the dimension reason and must equal the plain frame.
        assertTrue(logOf(1).contains("Grund: dimension"));
        assertArrayEquals(plain, frame());

        shader(true);
        assertFalse(Arrays.equals(plain, frame()));
        // The dynamic lights look at every entity of the level inside render.
        Boat broken = new Boat(mc.f_91073_) {
            @Override
            public boolean m_213877_() {
                throw new IllegalStateException("broken entity");
            }
        };
        mc.f_91073_.addEntity(broken);
        // Two frames are logged while the entity is present; it is removed before the asserts.
        String log = logOf(2);
        mc.f_91073_.removeEntity(broken);
        assertTrue(log.contains("Grund: failed"));
        // Even after the entity is gone the frame stays plain, until F7 below.
        assertArrayEquals(plain, frame());

        // Both clicks are queued before the single tick; afterwards the bar must show the
        // shaders_on text and the frame must differ from plain again.
        KeyMapping.click(GLFW.GLFW_KEY_F7);
        KeyMapping.click(GLFW.GLFW_KEY_F7);
        mc.tick();
        assertEquals(Component.m_237115_("message.better_camera_shake.shaders_on").getString(),
                mc.f_91074_.actionBarText);
        assertFalse(Arrays.equals(plain, frame()));
    }
}
