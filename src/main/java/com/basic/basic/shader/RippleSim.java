/*
 * Runs a wave simulation on the GPU over a grid that follows the camera. update advances a fixed
 * clock, moves the grid origin, gathers wave sources from nearby entities and renders one
 * fullscreen step per clock tick, alternating between two float targets. gatherSources turns
 * entity motion into continuous sources and queues dive and exit impulses. packSources merges
 * those impulses with the continuous sources on each step and packs up to sixteen of them into
 * four matrix uniforms. textureId and the offset methods let a renderer sample the newest state
 * aligned to the camera.
 */
package com.basic.basic.shader;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Simulazione 2D di onde sull'acqua su una griglia di SIZE x SIZE celle, centrata sulla camera.
 *
 * <p>Lo stato vive in una coppia ping-pong di FloatTarget: ogni passo (una fullscreen pass) legge
 * lo stato precedente e scrive il nuovo. I passi seguono un clock a 40 passi al secondo, al
 * massimo 4 per frame.</p>
 *
 * <p>Sorgenti: pompe continue (scia delle entita', barche, respiro delle mob) piu' impulsi
 * (tuffi: picco negativo + anello positivo ritardato; uscite dall'acqua).</p>
 *
 * <p>La griglia segue la camera spostando l'origine a ogni passo; se la camera si allontana di
 * SIZE celle o piu', lo stato viene azzerato attorno al nuovo centro.</p>
 */
final class RippleSim {

    /**
     * At 0.3 blocks per cell the grid spans 76.8 blocks, so it reaches 38.4 blocks from the camera
     * to each side.
     */
    static final int SIZE = 256;
    static final float CELL = 0.3F;

    private static final float STEPS_PER_SECOND = 40.0F;
    private static final int MAX_STEPS_PER_FRAME = 4;

    /**
     * Four mat4 uniforms hold four sources of four floats each, which gives sixteen.
     */
    private static final int MAX_SOURCES = 16;

    /** Smorzamento applicato a ogni passo. */
    private static final float DAMPING = 0.994F;
    private static final float WAVE_SPEED_SQ = 0.050F;

    /**
     * targets[current] holds the latest state, and the other target is written by the next step.
     */
    private final FloatTarget[] targets = new FloatTarget[2];
    private int current;

    private boolean hasOrigin;
    /** Origine della texture in celle; le coord griglia sono coord-ORIGIN. */
    private int textureOriginX;
    private int textureOriginZ;

    /**
     * Simulated time not yet spent on steps, in seconds.
     */
    private double accumulator;
    private long lastNanos = System.nanoTime();
    /**
     * Advances by 1/40 for each step that runs, not by wall time, and sets the phase of the
     * living-entity pumping.
     */
    private float time;

    /**
     * x and z are world blocks, and radius is in cells. The impulse waits delay steps and then
     * contributes for steps steps.
     */
    private static final class Impulse {
        final double x;
        final double z;
        final float radius;
        final float strength;
        int delay;
        /** Numero di passi in cui l'impulso resta attivo. */
        int steps;

        Impulse(double x, double z, float radius, float strength, int delay, int steps) {
            this.x = x;
            this.z = z;
            this.radius = radius;
            this.strength = strength;
            this.delay = delay;
            this.steps = steps;
        }
    }

    private final List<Impulse> impulses = new ArrayList<>();

    int textureId() {
        // Returns -1 until the first update allocates the targets.
        return targets[current] != null ? targets[current].textureId : -1;
    }

    /** Offset tra origine della texture e camera, in blocchi. */
    float offsetX(Vec3 cam) {
        // Example: camera x 10.0 gives origin floor(33.3) - 128 = -95 cells, or -28.5 blocks, so
        // the offset is 38.5 blocks.
        return (float) (cam.f_82479_ - textureOriginX * (double) CELL);
    }

    float offsetZ(Vec3 cam) {
        return (float) (cam.f_82481_ - textureOriginZ * (double) CELL);
    }

    /**
     * Avanza la simulazione di quanti passi richiede il clock, seguendo la camera.
     */
    void update(ClientLevel level, Vec3 cam, ShaderInstance step, Runnable fullscreenDraw) {
        if (targets[0] == null) {
            targets[0] = new FloatTarget(SIZE, SIZE);
            targets[1] = new FloatTarget(SIZE, SIZE);
        }

        long now = System.nanoTime();
        // Capping dt at 0.25 s means a single stall adds at most 10 steps of debt.
        double dt = Math.min((now - lastNanos) / 1.0E9, 0.25);
        lastNanos = now;

        accumulator += dt;
        // Example: an accumulator of 0.25 gives 10 elapsed steps, but only 4 run and 0.15 s is
        // left over. An accumulator of 0.06 runs 2 steps and leaves 0.01 s.
        int elapsedSteps = (int) (accumulator * STEPS_PER_SECOND);
        int steps = Math.min(elapsedSteps, MAX_STEPS_PER_FRAME);
        accumulator -= steps / STEPS_PER_SECOND;
        // A backlog above 0.5 s, which is 20 steps, is dropped instead of being caught up over
        // later frames.
        if (accumulator > 0.5) {
            accumulator = 0.0;
        }

        // Puts the camera's cell at index 128, the middle of the grid.
        int originX = Mth.m_14107_(cam.f_82479_ / CELL) - SIZE / 2;
        int originZ = Mth.m_14107_(cam.f_82481_ / CELL) - SIZE / 2;
        // The first call, or a shift of SIZE cells or more, leaves no overlap with the stored
        // state. Both targets are cleared and the origin is adopted at once, so dx and dz become
        // zero.
        if (!hasOrigin || Math.abs(originX - textureOriginX) >= SIZE || Math.abs(originZ - textureOriginZ) >= SIZE) {
            targets[0].clear();
            targets[1].clear();
            textureOriginX = originX;
            textureOriginZ = originZ;
            hasOrigin = true;
        }

        // The origin check comes before this return, so a reset still happens on frames that run
        // no steps.
        if (steps == 0) {
            return;
        }

        // Gathered once per frame and reused for every step, while impulses advance on every step.
        List<Source> continuous = gatherSources(level, cam, originX, originZ);

        // Blending off makes the fullscreen pass overwrite the target instead of mixing into it.
        RenderSystem.disableBlend();
        for (int i = 0; i < steps; i++) {
            Matrix4f[] packed = packSources(continuous, originX, originZ);
            for (int s = 0; s < 4; s++) {
                step.m_173356_("Sources" + s).m_5679_(packed[s]);
            }
            // The cell shift since the texture was last written. It can be nonzero only on the
            // first step of a frame, because textureOrigin is set to the new origin afterwards.
            int dx = originX - textureOriginX;
            int dz = originZ - textureOriginZ;
            step.m_173356_("RippleStep").m_5805_(dx, dz, DAMPING, WAVE_SPEED_SQ);

            // Sampling current and writing the other target keeps one texture from being read and
            // written in the same pass. current flips only after the draw.
            step.m_173350_("RippleSampler", targets[current].textureId);
            targets[1 - current].bindWrite();
            fullscreenDraw.run();

            current = 1 - current;
            textureOriginX = originX;
            textureOriginZ = originZ;
            time += 1.0F / STEPS_PER_SECOND;
        }
    }

    private record Source(double x, double z, float radius, float strength, double distSq) {
    }

    /**
     * Holds the ids of entities that were in water contact at the last gather. It is replaced as a
     * whole on each gather, so an entity that leaves the range is forgotten.
     */
    private Map<Integer, Boolean> contactLastFrame = new HashMap<>();


    private List<Source> gatherSources(ClientLevel level, Vec3 cam, int originX, int originZ) {
        // The search covers 38.4 - 2 = 36.4 blocks horizontally and 24 blocks up and down.
        double range = SIZE / 2 * (double) CELL - 2.0;
        AABB area = new AABB(cam.f_82479_ - range, cam.f_82480_ - 24.0, cam.f_82481_ - range,
                cam.f_82479_ + range, cam.f_82480_ + 24.0, cam.f_82481_ + range);

        List<Source> out = new ArrayList<>();
        Map<Integer, Boolean> contactNow = new HashMap<>();
        for (Entity e : level.m_6249_(null, area, entity -> true)) {
            AABB bb = e.m_20191_();
            // Velocity is the change from the entity's stored previous position. The horizontal
            // speed below multiplies it by 20.
            double vx = e.m_20185_() - e.f_19854_;
            double vy = e.m_20186_() - e.f_19855_;
            double vz = e.m_20189_() - e.f_19856_;
            boolean wasInContact = contactLastFrame.getOrDefault(e.m_19879_(), false);

            boolean living = e instanceof LivingEntity;
            float width = e.m_20205_();

            double contactSurface = WaterWaves.surfaceY(level, e.m_20185_(), bb.f_82289_ + 0.05, e.m_20189_(), 4);
            // An entity already in contact gets a second search 0.6 below its feet, so rising
            // slightly above the surface does not end its contact.
            if (Double.isNaN(contactSurface) && wasInContact) {
                contactSurface = WaterWaves.surfaceY(level, e.m_20185_(), bb.f_82289_ - 0.6, e.m_20189_(), 4);
            }
            if (Double.isNaN(contactSurface)) {
                // An exit impulse is a 3-step trough. With width 0.6 its radius is 0.42 / 0.3 =
                // 1.4, raised to the minimum of 2 cells.
                if (wasInContact && vy > 0.08) {
                    impulses.add(new Impulse(e.m_20185_(), e.m_20189_(), Math.max(width * 0.7F / CELL, 2.0F), -0.035F, 0, 3));
                }
                continue;
            }

            // How far below the surface the top of the box may sit and still count as touching the
            // water.
            double submergence = living ? 0.9 : 0.25;
            boolean inWater = (bb.f_82289_ <= contactSurface + 0.25) && (bb.f_82292_ >= contactSurface - submergence);
            if (!inWater) {
                if (wasInContact && vy > 0.08) {
                    impulses.add(new Impulse(e.m_20185_(), e.m_20189_(), Math.max(width * 0.7F / CELL, 2.0F), -0.035F, 0, 3));
                }
                continue;
            }
            contactNow.put(e.m_19879_(), true);

            // For non-living entities the else branch cannot run, since inWater already requires
            // the top to be at or above surface - 0.25. For a living entity with surface 64 and
            // top 63.5, the fraction is 0.4 / 0.65, about 0.62.
            float submergedFrac = (float) (bb.f_82292_ >= contactSurface - 0.25
                    ? 1.0
                    : Mth.m_14008_((bb.f_82292_ - (contactSurface - submergence)) / (submergence - 0.25), 0.0, 1.0));

            // A dive needs a new contact and a downward speed above 0.1. Example with vy -0.5 and
            // width 0.6: impact 10, catchRadius 0.83 / 0.3 = 2.77 and splash 1.18. That gives a
            // -0.047 trough and then a 0.059 ring of radius 1.52 cells.
            if (!wasInContact && vy < -0.1) {
                float impact = (float) Math.min(-vy * 20.0, 30.0);
                float halfSeconds = Mth.m_14036_(width / 0.6F, 0.5F, 3.0F);
                float catchRadius = Math.max((width * 0.55F + 0.25F + impact * 0.025F) / CELL, 2.5F);
                float splash = (0.35F + impact / 12.0F) * (float) Math.sqrt(halfSeconds);
                impulses.add(new Impulse(e.m_20185_(), e.m_20189_(), catchRadius, -0.040F * splash, 0, 3));
                impulses.add(new Impulse(e.m_20185_(), e.m_20189_(), catchRadius * 0.55F, 0.050F * splash, 9, 3));
            }

            double speed = Math.sqrt(vx * vx + vz * vz) * 20.0;
            float strength;
            float radius;
            // Example: a boat at 8 blocks per second gives strength -0.0128, and speed is capped
            // at 12.
            if (e instanceof Boat) {
                strength = (float) (-0.0016 * Math.min(speed, 12.0));
                radius = Math.max(width * 0.6F / CELL, 1.5F);
            } else if (living) {
                // The speed term is modulated by a factor of time offset by the entity id. A
                // second term does not depend on speed, so a living entity that stands still still
                // pumps. The sum is scaled by how deep the entity sits.
                strength = (float) (-0.006 * Math.min(speed, 8.0)) * Mth.m_14031_(time * 6.0F + e.m_19879_());
                strength += -0.004F * Mth.m_14031_(time * 2.6F + e.m_19879_() * 1.7F);
                strength *= submergedFrac;
                radius = Math.max(width * 0.9F / CELL, 2.2F);
            } else {
                strength = (float) (-0.003 * Math.min(speed, 12.0));
                radius = Math.max(width * 0.6F / CELL, 1.5F);
            }
            // Entities that do not move horizontally, other than living ones, give zero strength
            // and are skipped here.
            if (Math.abs(strength) < 0.0001) {
                continue;
            }
            out.add(new Source(e.m_20185_(), e.m_20189_(), radius, strength, e.m_20238_(cam)));
        }
        contactLastFrame = contactNow;
        return out;
    }

    /**
     * Impacchetta fino a 16 sorgenti (piu' vicine alla camera) in 4 uniform mat4, 4 sorgenti ciascuna.
     * Gli impulsi attivi hanno distSq < 0, quindi passano davanti alle sorgenti continue.
     */
    private Matrix4f[] packSources(List<Source> continuous, int originX, int originZ) {
        // The copy keeps the continuous list unchanged across the steps of one frame.
        List<Source> all = new ArrayList<>(continuous);

        Iterator<Impulse> it = impulses.iterator();
        while (it.hasNext()) {
            Impulse impulse = it.next();
            // A delay of 9 means the impulse is first added on the tenth call.
            if (impulse.delay > 0) {
                impulse.delay--;
                continue;
            }
            all.add(new Source(impulse.x, impulse.z, impulse.radius, impulse.strength, -1.0));
            if (--impulse.steps <= 0) {
                it.remove();
            }
        }
        // Keeps the 64 newest impulses by dropping the oldest ones from the front of the list.
        if (impulses.size() > 64) {
            impulses.subList(0, impulses.size() - 64).clear();
        }

        // Impulses carry distSq -1, so they sort ahead of every continuous source. The stable sort
        // keeps them in queue order.
        all.sort(Comparator.comparingDouble(Source::distSq));

        // Source i goes to matrix i / 4, at floats (i % 4) * 4 to +3. For example, i = 5 uses
        // matrix 1, floats 4 to 7. Empty slots stay zero, which means zero strength.
        float[][] slots = new float[4][16];
        for (int i = 0; i < Math.min(all.size(), MAX_SOURCES); i++) {
            Source s = all.get(i);
            float[] vec = slots[i / 4];
            int c = (i % 4) * 4;
            // Converts world blocks to grid cells relative to the origin of this frame.
            vec[c] = (float) (s.x / CELL - originX);
            vec[c + 1] = (float) (s.z / CELL - originZ);
            vec[c + 2] = s.radius;
            vec[c + 3] = s.strength;
        }
        Matrix4f[] matrices = new Matrix4f[4];
        for (int i = 0; i < 4; i++) {
            // JOML reads the array in column-major order, so each source fills one column.
            matrices[i] = new Matrix4f().set(slots[i]);
        }
        return matrices;
    }
}
