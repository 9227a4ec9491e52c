/*
 * Client-side event handlers that couple the player to the analytic wave surface from WaterWaves.
 * On the start phase of each local player tick, onPlayerTick adds a bounded upward push that
 * steers submersion towards about 1.3 blocks, plus a small push down the wave slope. Every
 * camera-angle event, onCameraAngles computes target pitch, roll and lift from the waves around a
 * boat. It eases the stored boatPitch, boatRoll and boatLift towards these targets using the real
 * elapsed time between frames. These three values persist across frames and decay back to zero
 * once the targets are zero.
 */
package com.basic.basic.shader;

import com.basic.basic.BasicMod;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * Wasserphysik an der Wellenoberfläche: Spieler im Wasser erhalten Auftrieb und werden
 * von der Wellenneigung geschoben; in Booten neigt und hebt sich die Kamera passend zu
 * den Wellen aus {@link WaterWaves}.
 */
public final class WaterPhysics {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Camera#move(xa, ya, za) – verschiebt relativ zur aktuellen Ausrichtung. */
    private static final Method CAMERA_MOVE = findCameraMove();
    /**
     * Smoothed values carried from frame to frame, all starting at 0.
     */
    private double boatPitch;
    private double boatRoll;
    private double boatLift;
    /**
     * Timestamp of the previous camera event, used to compute frame time.
     */
    private long lastNanos = System.nanoTime();

    private static Method findCameraMove() {
        try {
            return ObfuscationReflectionHelper.findMethod(Camera.class, "m_90568_",
                    double.class, double.class, double.class);
        } catch (Exception e) {
            LOGGER.error("Camera#move nicht gefunden, Boot-Wellenbewegung ohne Höhenversatz.", e);
            return null;
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, and only for the client-side copy of the local player.
        if (event.phase != TickEvent.Phase.START || event.side != LogicalSide.CLIENT) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (event.player != mc.f_91074_ || mc.f_91073_ == null) {
            return;
        }
        if (!BasicMod.Config.WATER_PHYSICS.get()) {
            return;
        }
        LocalPlayer player = mc.f_91074_;
        if (!player.m_20069_() || player.m_20202_() != null
                || player.m_150110_().f_35935_ || player.m_6069_()) {
            return;
        }
        if (player.m_6144_() || mc.f_91066_.f_92089_.m_90857_()) {
            return; // Schleich- oder Sprungtaste: Spieler steuert selbst
        }
        ClientLevel level = mc.f_91073_;
        // The search starts 0.1 above the feet and looks up to 4 blocks upward. A NaN result means
        // there is no water there or no surface within reach.
        double surface = WaterWaves.surfaceY(level, player.m_20185_(), player.m_20186_() + 0.1,
                player.m_20189_(), 4);
        if (Double.isNaN(surface)) {
            return;
        }
        // Partial tick 0, because this runs on tick boundaries rather than per frame.
        double t = WaterWaves.time(level, 0);
        float strength = WaterWaves.strength(level, 0);
        double wave = WaterWaves.height(player.m_20185_(), player.m_20189_(), t, strength);
        // Measures depth below the animated surface, not the block surface. For example, a block
        // surface at 64.9, a wave of +0.2 and feet at 63.8 give a submersion of 1.3.
        double submersion = surface + wave - player.m_20186_();
        if (submersion < 0.3 || submersion > 2.6) {
            return; // außerhalb des Tiefenbereichs: keine Auftriebskräfte
        }
        // Auftrieb regelt die Eintauchtiefe um etwa 1,3 Blöcke ein, pro Tick begrenzt.
        double lift = Mth.m_14008_(0.006 + (submersion - 1.3) * 0.03, -0.02, 0.04);
        double[] slope = WaterWaves.slope(player.m_20185_(), player.m_20189_(), t, strength);
        Vec3 velocity = player.m_20184_();
        // Subtracting the gradient pushes the player downhill. For example, a slope of 0.5 adds
        // 0.002 per tick against it.
        player.m_20334_(velocity.f_82479_ - slope[0] * 0.004,
                velocity.f_82480_ + lift,
                velocity.f_82481_ - slope[1] * 0.004);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        long now = System.nanoTime();
        // Capping the frame time at 0.1 s keeps a stall or pause from snapping the camera in a
        // single step.
        double dt = Mth.m_14008_((now - lastNanos) / 1.0e9, 0.0, 0.1);
        lastNanos = now;
        Minecraft mc = Minecraft.m_91087_();
        double targetPitch = 0;
        double targetRoll = 0;
        double targetLift = 0;
        Entity vehicle = mc.f_91074_ != null ? mc.f_91074_.m_20202_() : null;
        if (BasicMod.Config.WATER_PHYSICS.get() && vehicle instanceof Boat && mc.f_91073_ != null
                && mc.f_91066_.m_92176_().m_90612_()) {
            float partial = (float) event.getPartialTick();
            Vec3 pos = vehicle.m_20318_(partial);
            // Wasseroberfläche knapp unterhalb der Bootsposition suchen.
            double surface = WaterWaves.surfaceY(mc.f_91073_, pos.f_82479_, pos.f_82480_ - 0.3,
                    pos.f_82481_, 3);
            if (!Double.isNaN(surface)) {
                double t = WaterWaves.time(mc.f_91073_, partial);
                float strength = WaterWaves.strength(mc.f_91073_, partial);
                double[] slopeHere = WaterWaves.slope(pos.f_82479_, pos.f_82481_, t, strength);
                // Neigung am Boot und 0.8 Blöcke voraus in Blickrichtung mitteln:
                double yaw = Math.toRadians(event.getYaw());
                // Yaw 0 gives the forward vector (0, 1), which points towards +z.
                double fx = -Math.sin(yaw);
                double fz = Math.cos(yaw);
                double[] slopeAhead = WaterWaves.slope(pos.f_82479_ + fx * 0.8,
                        pos.f_82481_ + fz * 0.8, t, strength);
                double gx = (slopeHere[0] + slopeAhead[0]) * 0.5;
                double gz = (slopeHere[1] + slopeAhead[1]) * 0.5;
                double forward = fx * gx + fz * gz;  // Neigung vorwärts/rückwärts
                double right = -fz * gx + fx * gz;   // Neigung seitlich
                // atan turns the slope into an angle, scaled to 60%. For example, a forward slope
                // of 0.1 gives about 5.71°, which becomes a pitch of about -3.43°.
                targetPitch = -Math.toDegrees(Math.atan(forward)) * 0.6;
                targetRoll = Math.toDegrees(Math.atan(right)) * 0.6;
                targetLift = WaterWaves.height(pos.f_82479_, pos.f_82481_, t, strength) * 0.8;
            }
        }
        // Exponentielle Glättung mit Rate 4/s, unabhängig von der Bildrate.
        double blend = 1 - Math.exp(-dt * 4.0);
        boatPitch += (targetPitch - boatPitch) * blend;
        boatRoll += (targetRoll - boatRoll) * blend;
        boatLift += (targetLift - boatLift) * blend;
        // Below 0.001 the event's angles are left untouched.
        if (Math.abs(boatPitch) > 0.001 || Math.abs(boatRoll) > 0.001) {
            event.setPitch((float) (event.getPitch() + boatPitch));
            event.setRoll((float) (event.getRoll() + boatRoll));
        }
        if (CAMERA_MOVE != null && Math.abs(boatLift) > 0.001) {
            try {
                // Shifts the camera by boatLift relative to its own orientation, after pitch and
                // roll are set.
                CAMERA_MOVE.invoke(event.getCamera(), 0.0, boatLift, 0.0);
            } catch (Exception e) {
                LOGGER.error("Fehler beim Anwenden der Boot-Wellenbewegung.", e);
            }
        }
    }
}
