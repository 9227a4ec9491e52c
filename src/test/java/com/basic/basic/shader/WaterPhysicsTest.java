/*
 * Tests the water physics in a running game started in a temporary directory. One listener on the
 * Forge event bus records the vertical motion at the highest and lowest priority of each START
 * player tick, and records the camera offsets at the lowest priority of each camera-angles event.
 * Each test sets the config, moves the player, ticks or renders, and then checks what other
 * handlers changed in between. The last test checks WaterWaves directly: its slope against numeric
 * derivatives and its clock against the game time.
 */
package com.basic.basic.shader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.basic.basic.BasicMod;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The job "water physics": buoyancy in the pool, the rocking boat camera and the wave model. */
class WaterPhysicsTest {

    @TempDir
    static Path gameDir;
    static Minecraft mc;
    static LocalPlayer p;
    /** Vertical motion before and after the other handlers of the last START player tick. */
    static double before;
    static double after;
    /** Pitch, roll and camera height the other handlers added in the last frame. */
    static double[] cam;

    @BeforeAll
    static void start() {
        mc = Main.start(64, 48, gameDir);
        p = mc.f_91074_;
        MinecraftForge.EVENT_BUS.register(new Object() {
            @SubscribeEvent(priority = EventPriority.HIGHEST)
            void first(TickEvent.PlayerTickEvent e) {
                // The END phase keeps the old value, so the difference measures only the START
                // phase.
                before = e.phase == TickEvent.Phase.START ? p.m_20184_().f_82480_ : before;
            }

            @SubscribeEvent(priority = EventPriority.LOWEST)
            void last(TickEvent.PlayerTickEvent e) {
                after = e.phase == TickEvent.Phase.START ? p.m_20184_().f_82480_ : after;
            }

            @SubscribeEvent(priority = EventPriority.LOWEST)
            void last(ViewportEvent.ComputeCameraAngles e) {
                // Pitch and height are differences from the player's own values, so an untouched
                // camera gives zeros; roll is kept exactly as the event reports it.
                cam = new double[] {e.getPitch() - p.m_146909_(), e.getRoll(),
                        e.getCamera().m_90583_().f_82480_ - p.m_20299_(1F).f_82480_};
            }
        });
    }

    /** Puts the player at (0.5, y, z) holding the key; the host sets the fluid flags; answers the next tick's lift. */
    private static double lift(double y, double z, int key) {
        // GLFW_KEY_UNKNOWN stands for no key. Whichever key is given is held through both ticks
        // and released afterwards, so the next call starts with no key down.
        KeyMapping.set(key, true);
        p.setPos(0.5, y, z);
        p.m_20334_(0, 0, 0);
        mc.tick();
        // The lift is read after the second tick, once the first has let the host set the fluid
        // flags for the new position.
        mc.tick();
        KeyMapping.releaseAll();
        // A positive result means the handlers between the two listeners raised the vertical
        // motion; zero means none of them changed it.
        return after - before;
    }

    @Test
    void idlePlayerDeepInWaterIsLiftedButNotWhenSneakingJumpingOrOnLand() {
        BasicMod.Config.WATER_PHYSICS.set(true);
        BasicMod.Config.WAVE_HEIGHT.set(1.0);
        p.stopRiding();
        // The pool's surface is at 63 + 8/9.
        assertTrue(lift(62.39, 7.5, GLFW.GLFW_KEY_UNKNOWN) > 0);
        assertEquals(0, lift(62.39, 7.5, GLFW.GLFW_KEY_LEFT_SHIFT));
        assertEquals(0, lift(62.39, 7.5, GLFW.GLFW_KEY_SPACE));
        // At y 64 the player is above the pool's surface height, so no lift is expected.
        assertEquals(0, lift(64, 0.5, GLFW.GLFW_KEY_UNKNOWN));
    }

    @Test
    void boatOnWaterTiltsAndLiftsTheCameraUntilLeft() {
        // As in the shader test, these two settings are switched off so they add no camera motion
        // of their own.
        BasicMod.Config.ENABLED.set(false);
        BasicMod.Config.FIRST_PERSON_BODY.set(false);
        BasicMod.Config.WATER_PHYSICS.set(true);
        // The player mounts any boat among the entities iterated here, so the level needs at least
        // one boat.
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof Boat) {
                p.startRiding(e);
            }
        }
        mc.tick();
        // Ten frames give the boat camera handlers time to build up an offset.
        for (int i = 0; i < 10; i++) {
            mc.renderFrame(1F);
        }
        // Either pitch or roll may be the axis that moves, so a tilt on one of them is enough.
        assertTrue(cam[0] != 0 || cam[1] != 0);
        assertNotEquals(0, cam[2]);

        p.stopRiding();
        // The wait is at most 10_000_000_000 ns, that is ten seconds; the loop stops early once
        // all three offsets reach zero.
        long end = System.nanoTime() + 10_000_000_000L;
        while ((cam[0] != 0 || cam[1] != 0 || cam[2] != 0) && System.nanoTime() < end) {
            mc.renderFrame(1F);
        }
        // Exact zeros: after leaving the boat the offsets must vanish completely, not just shrink.
        assertArrayEquals(new double[3], cam);
    }

    @Test
    void slopeIsTheDerivativeOfHeightAndTheClockRepeatsEachDay() {
        double x = -1.3;
        double z = 6.2;
        double t = 75.4;
        // With a step of 1e-6, the central difference (f(x+h) - f(x-h)) / 2h has an error of order
        // h squared, which stays well within the 1e-6 tolerance for a smooth height.
        double h = 1e-6;
        double[] s = WaterWaves.slope(x, z, t, 1.5);
        assertEquals((WaterWaves.height(x + h, z, t, 1.5) - WaterWaves.height(x - h, z, t, 1.5)) / 2 / h, s[0], 1e-6);
        assertEquals((WaterWaves.height(x, z + h, t, 1.5) - WaterWaves.height(x, z - h, t, 1.5)) / 2 / h, s[1], 1e-6);
        // The sea looks the same when the clock wraps.
        assertEquals(WaterWaves.height(2, 3, 0, 1), WaterWaves.height(2, 3, WaterWaves.PERIOD, 1), 1e-9);

        ClientLevel level = mc.f_91073_;
        // 5000 and 29000 differ by 24000 ticks, one day, so equal results show that the clock
        // wraps once a day.
        level.gameTime = 5000;
        // The partial tick of 0.5 is the same in all three calls, so only the game time differs
        // between them.
        t = WaterWaves.time(level, 0.5F);
        level.gameTime = 29000;
        assertEquals(t, WaterWaves.time(level, 0.5F), 1e-9);
        level.gameTime = 5001;
        // One more tick adds 0.05, so 20 ticks make one unit of wave time.
        assertEquals(t + 0.05, WaterWaves.time(level, 0.5F), 1e-9);
    }
}
