package com.basic.basic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.PostChain;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/** The job "fisheye lens": the post chain bends the level image in the main target at AFTER_LEVEL. */
class FisheyeTest {

    static final int RED = 0xFF0000;
    static final int BLUE = 0x0000FF;

    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = Main.start(96, 64, gameDir);
        MinecraftForge.EVENT_BUS.register(new FisheyeTest());
    }

    /** Before the mod's handler: a blue image with a red box out to about 0.46 of each half axis. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void drawPattern(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            mc.m_91385_().m_83947_(true);
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
            fill(0, 0, 96, 64, false);
            fill(26, 17, 44, 30, true);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        }
    }

    private static void fill(int x, int y, int w, int h, boolean red) {
        GL11.glScissor(x, y, w, h);
        GL11.glClearColor(red ? 1 : 0, 0, red ? 0 : 1, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }

    /** Renders a frame; answers the centre, 0.6 of the way to the upper left corner, and that corner. */
    private static int[] frame() {
        mc.renderFrame(1.0F);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mc.m_91385_().f_83920_);
        int[] pixels = new int[3];
        int[][] at = {{48, 32}, {19, 51}, {0, 63}};
        for (int i = 0; i < 3; i++) {
            int[] rgb = new int[1];
            GL11.glReadPixels(at[i][0], at[i][1], 1, 1, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, rgb);
            pixels[i] = rgb[0] & 0xFFFFFF;
        }
        return pixels;
    }

    @Test
    void lensBendsTheImageWhileOnAndIsClosedWhenOff() throws Exception {
        BasicMod.Config.FISHEYE_STRENGTH.set(1.0);
        BasicMod.Config.FISHEYE_ENABLED.set(true);
        // Strength 1 shows the image at 0.41 there, inside the box (the chain's preset 0.3 would show 0.51).
        int[] bent = {RED, RED, BLUE};
        assertArrayEquals(bent, frame());

        Object handler = MinecraftForge.EVENT_BUS.listeners().stream()
                .filter(BasicMod.CameraEventHandler.class::isInstance).findFirst().get();
        Field chainField = handler.getClass().getDeclaredField("fisheyeChain");
        chainField.setAccessible(true);
        PostChain chain = (PostChain) chainField.get(handler);
        BasicMod.Config.FISHEYE_ENABLED.set(false);
        assertArrayEquals(new int[] {RED, BLUE, BLUE}, frame());
        assertNull(chainField.get(handler));
        Field passes = ObfuscationReflectionHelper.findField(PostChain.class, "f_110009_");
        assertTrue(((List<?>) passes.get(chain)).isEmpty(), "the old chain is closed");

        // A new chain, with the strength uploaded again.
        BasicMod.Config.FISHEYE_ENABLED.set(true);
        assertArrayEquals(bent, frame());
    }
}
