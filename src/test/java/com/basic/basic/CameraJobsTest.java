/*
 * Starts one client for the whole class and registers an instance whose lowest-priority handler
 * records, for each frame, the angle offsets and the running pitch and roll extremes in static
 * fields. Tests steer p through keys, config values and direct setters, then call run or ticks and
 * assert on those fields or on left(). run resets the extremes before its frames, so each
 * assertion covers only the frames of the last run call. reset must open each test, because the
 * client, p and the config values carry over from test to test.
 */
package com.basic.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_A;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_D;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_SHIFT;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_W;

import com.basic.basic.BasicMod.Config;

import java.nio.file.Path;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The camera jobs, seen in the final angles of each frame and the camera it is drawn from. */
class CameraJobsTest {

    @TempDir
    static Path gameDir;
    static Minecraft mc;
    static LocalPlayer p;
    /** Last frame's offsets from the player's view, and the pitch and roll ranges of the last run. */
    static double yaw, pitch, roll, pMin, pMax, rMin, rMax;

    @BeforeAll
    static void start() {
        // One client for all tests; every test shares mc and p.
        mc = Main.start(64, 48, gameDir);
        p = mc.f_91074_;
        // A fresh instance serves only as the listener, since the fields angles writes are static.
        MinecraftForge.EVENT_BUS.register(new CameraJobsTest());
    }

    /**
     * LOWEST priority makes this run after the listeners of higher priority, so the recorded
     * angles are the final ones of the frame.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void angles(ViewportEvent.ComputeCameraAngles event) {
        // Yaw and pitch are stored as differences from p's m_146908_ and m_146909_ values, so 0
        // means no offset; roll is kept as the event gives it.
        yaw = event.getYaw() - p.m_146908_();
        pitch = event.getPitch() - p.m_146909_();
        roll = event.getRoll();
        pMin = Math.min(pMin, pitch);
        pMax = Math.max(pMax, pitch);
        rMin = Math.min(rMin, roll);
        rMax = Math.max(rMax, roll);
    }

    /** Frames about 25 ms apart, a tick every second frame when asked. */
    static void run(int frames, boolean ticks) throws InterruptedException {
        // The ±1e9 sentinels let the first frame set both ends of each range; with frames 0 the
        // ranges stay inverted.
        pMin = rMin = 1e9;
        pMax = rMax = -1e9;
        for (int i = 0; i < frames; i++) {
            // Ticks fall on even frames, so run(80, true) ticks 40 times.
            if (ticks && i % 2 == 0) {
                mc.tick();
            }
            mc.renderFrame(1F);
            // The pause lets clock time pass between frames.
            Thread.sleep(20);
        }
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            mc.tick();
        }
    }

    /** Defaults, no keys, the player at rest on grass at (x, 64, 20.5) facing -Z, no fatigue, camera settled. */
    static void reset(double x) throws InterruptedException {
        // Every config value goes back to its default, so a value set by an earlier test, such as
        // SPRINT_SHAKE 0, does not leak in.
        Config.SPEC.values().forEach(v -> v.reset());
        KeyMapping.releaseAll();
        p.fallFlying = p.sprinting = false;
        place(x, 64);
        // 200 ticks and then 40 tickless frames let the camera settle; the later run also resets
        // the ranges.
        ticks(200);
        run(40, false);
    }

    static void place(double x, double y) {
        p.setPos(x, y, 20.5);
        p.m_20334_(0, 0, 0);
        p.m_146922_(180F);
        p.m_146926_(0F);
        // Only y 64 counts as on the ground, so the drops from 67 and 100 start in the air.
        p.onGround = y == 64;
    }

    @Test
    void bodycamShakesByStateLagsTurnsDipsOnHardLandingsAndObeysItsSwitches() throws Exception {
        reset(12.5);
        // Long enough to span several noise cells: a single cell can stay below the lower bound.
        run(100, true);
        // Pitch must leave zero by more than 0.005 one way or the other, yet its whole range stays
        // under 0.3.
        assertTrue(Math.max(-pMin, pMax) > 0.005 && pMax - pMin < 0.3, "still: micro vibrations only");
        // Ten frames, each adding 10 to the m_146922_ value (100 in all), with no tick; the camera
        // must trail by more than 0.5 the other way.
        for (int i = 0; i < 10; i++) {
            p.m_146922_(p.m_146908_() + 10F);
            run(1, false);
        }
        assertTrue(yaw < -0.5, "a quick turn lags");
        p.m_146922_(180F);
        KeyMapping.set(GLFW_KEY_W, true);
        run(80, true);
        assertTrue(pMax - pMin > 1 && rMax - rMin > 0.3, "walking bobs");
        // Intensity 0 must give exactly 0 in every frame, so both ends of both ranges are compared
        // with ==.
        Config.GLOBAL_INTENSITY.set(0.0);
        run(10, true);
        assertTrue(pMin == 0 && pMax == 0 && rMin == 0 && rMax == 0, "intensity 0");
        Config.GLOBAL_INTENSITY.set(1.0);
        Config.ENABLED.set(false);
        run(10, true);
        assertTrue(pMin == 0 && pMax == 0 && rMin == 0 && rMax == 0, "effects off");
        Config.ENABLED.set(true);
        // W is still held, so Ctrl adds sprinting on top of walking.
        Config.SPRINT_SHAKE.set(0.0);
        KeyMapping.set(GLFW_KEY_LEFT_CONTROL, true);
        run(40, true);
        // The first run of 40 only absorbs the change from walking to sprinting, since this run
        // resets the ranges and only its frames are judged.
        run(40, true);
        assertTrue(rMax - rMin < 0.15, "sprinting takes its own shake");

        // A 3-block drop onto grass, then onto a hay block.
        mc.f_91073_.setBlock(new BlockPos(14, 63, 20), Blocks.f_50335_.m_49966_());
        // dip[0] is the drop at x 12.5 onto grass, dip[1] the drop at x 14.5 onto the block just
        // placed at (14, 63, 20).
        double[] dip = new double[2];
        for (int i = 0; i < 2; i++) {
            // reset restores the defaults, so LANDING_EFFECT has to be set again after it in each
            // pass.
            reset(12.5 + 2 * i);
            Config.LANDING_EFFECT.set(3.0);
            place(12.5 + 2 * i, 67);
            run(40, true);
            assertTrue(p.m_20096_());
            // The largest pitch offset of the 40 frames is taken as the dip; the grass dip must
            // exceed the hay dip by more than 1.5.
            dip[i] = pMax;
        }
        assertTrue(dip[0] > dip[1] + 1.5, dip[0] + " on grass, " + dip[1] + " on hay");
    }

    @Test
    void sprintingFillsFatigueThatSwaysThePitchAndDrainsAfterwards() throws Exception {
        reset(12.5);
        KeyMapping.set(GLFW_KEY_W, true);
        KeyMapping.set(GLFW_KEY_LEFT_CONTROL, true);
        // 60 ticks of sprinting fill the fatigue; the 10 ticks after the release let the sprint
        // itself end before the 70 tickless frames are measured.
        ticks(60);
        KeyMapping.releaseAll();
        ticks(10);
        run(70, false);
        assertTrue(pMax - pMin > 0.5, "tired: " + (pMax - pMin));
        ticks(120);
        // These 30 frames are thrown away, because the next run resets the ranges; only its 40
        // frames are judged.
        run(30, false);
        run(40, false);
        assertTrue(pMax - pMin < 0.2, "rested: " + (pMax - pMin));
    }

    /** How far the camera sits left of the player's eye. */
    static double left() {
        Camera camera = mc.f_91063_.m_109153_();
        // The offset from p's m_20299_ point at partial tick 1 to the camera position.
        Vec3 d = camera.m_90583_().m_82546_(p.m_20299_(1F));
        // Only x and z count: the horizontal offset is projected onto the x and z of the camera's
        // m_252775_ vector, ignoring y.
        return d.f_82479_ * camera.m_252775_().x + d.f_82481_ * camera.m_252775_().z;
    }

    @Test
    void sneakingWithOneLeanKeyLeansThatWayInsteadOfStepping() throws Exception {
        reset(12.5);
        KeyMapping.set(GLFW_KEY_LEFT_SHIFT, true);
        // Two passes: side 1 holds A only, side -1 releases A and holds D only.
        for (int side = 1; side >= -1; side -= 2) {
            KeyMapping.set(side > 0 ? GLFW_KEY_D : GLFW_KEY_A, false);
            KeyMapping.set(side > 0 ? GLFW_KEY_A : GLFW_KEY_D, true);
            run(40, true);
            // A zero f_108566_ shows the held lean key moved nothing.
            assertEquals(0F, p.input.f_108566_);
            // Multiplying by side mirrors one test: with A (side 1) roll must drop below -5 and
            // left() exceed 0.2; with D both signs flip.
            assertTrue(roll * side < -5 && left() * side > 0.2, roll + " / " + left());
        }
        // D is still held from the second pass, so both lean keys are down.
        KeyMapping.set(GLFW_KEY_A, true);
        run(60, true);
        assertTrue(Math.abs(roll) < 1 && Math.abs(left()) < 0.02, "both keys: " + roll + " / " + left());
        Config.LEAN_DISABLE_MOVEMENT.set(false);
        KeyMapping.set(GLFW_KEY_D, false);
        mc.tick();
        // With LEAN_DISABLE_MOVEMENT false and only A held, one tick must give f_108566_ of 0.3
        // instead of 0.
        assertEquals(0.3F, p.input.f_108566_);
    }

    @Test
    void elytraRollFollowsTurnsAndStrafingAndBankedMouseTurnsThePlayer() throws Exception {
        reset(12.5);
        // Gliding high above the ground, so a tick does not land the player.
        place(12.5, 100);
        p.fallFlying = true;
        // 30 frames, each adding 4 to the m_146922_ value, 120 in all, with no tick.
        for (int i = 0; i < 30; i++) {
            p.m_146922_(p.m_146908_() + 4F);
            run(1, false);
        }
        assertTrue(roll > 5, "turning right: " + roll);
        KeyMapping.set(GLFW_KEY_A, true);
        // One tick lets the held A reach p before the tickless frames.
        mc.tick();
        run(40, false);
        assertTrue(roll < -10, "strafing left: " + roll);
        float yaw0 = p.m_146908_();
        // After m_146926_ is set to 10 and one frame renders, the m_146908_ value must grow by
        // more than 1.
        p.m_146926_(10F);
        run(1, false);
        assertTrue(p.m_146908_() - yaw0 > 1, "looking down the banked screen turns right");
        Config.ELYTRA_BANKED_MOUSE_ENABLED.set(false);
        yaw0 = p.m_146908_();
        p.m_146926_(0F);
        run(1, false);
        // With the setting off the value must not change at all.
        assertEquals(yaw0, p.m_146908_());
    }

    @Test
    void springsStayStableOnLongFramesAndDropNaNNoiseIsZeroAtIntegersAndWraps() {
        BasicMod.Spring spring = new BasicMod.Spring(120, 15);
        spring.setTarget(1);
        for (int i = 0; i < 50; i++) {
            // 50 steps of 0.1 add up to 5 units, after which the position must sit within 1e-3 of
            // the target 1.
            spring.update(0.1);
        }
        assertEquals(1, spring.getPosition(), 1e-3);
        // A NaN step must put the position back to exactly 0.
        spring.update(Double.NaN);
        assertEquals(0, spring.getPosition());
        spring.update(0.016);
        assertTrue(spring.getPosition() > 0, "the target is kept");
        // 601 whole numbers, from -300 to 300, must give exactly 0 (delta 0).
        for (int x = -300; x <= 300; x++) {
            assertEquals(0, BasicMod.Noise.evaluate(x), 0, "at " + x);
            // The clock-driven inputs lie far beyond the int range; the lattice still repeats.
            double far = 256.0 * 40_000_000 + x + 300.5;
            // far exceeds x + 300.5 by 256 × 40,000,000 = 10,240,000,000, a whole multiple of 256
            // and far above the int maximum 2,147,483,647.
            assertEquals(BasicMod.Noise.evaluate(x + 300.5), BasicMod.Noise.evaluate(far), 1e-4, "at " + far);
        }
    }
}
