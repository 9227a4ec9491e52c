package com.basic.basic.shader;

import com.basic.basic.BasicMod;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;

/**
 * Seegangsmodell als Summe von sechs Sinuswellen in geschlossener Form. Höhe und
 * Neigung lassen sich direkt an XZ-Positionen auswerten.
 */
public final class WaterWaves {
    /** Zykluslänge in Sekunden: 24000 Ticks, und jede Frequenz ist ganzzahliges Vielfaches. */
    public static final double PERIOD = 1200.0;

    /**
     * All parameter arrays have six entries, matching the loop bound 6 used everywhere.
     */
    private static final double[] ANGLE_DEG = {20, 75, -40, 140, -110, 55};
    private static final double[] WAVELENGTH = {13.0, 8.5, 5.5, 3.7, 2.4, 1.6};
    private static final double[] DIR_X = new double[6];
    private static final double[] DIR_Z = new double[6];
    private static final double[] K = new double[6];
    private static final double[] OMEGA = new double[6];
    private static final double[] PHASE = new double[6];

    static {
        for (int i = 0; i < 6; i++) {
            double angle = Math.toRadians(ANGLE_DEG[i]);
            DIR_X[i] = Math.cos(angle);
            DIR_Z[i] = Math.sin(angle);
            K[i] = 2.0 * Math.PI / WAVELENGTH[i];
            // Frequenz auf ein ganzzahliges Vielfaches von 2π/PERIOD quanteln:
            // exakt periodisch, kein Sprung beim Uhr-Umlauf.
            double omega = Math.sqrt(9.81 * K[i]);
            // For λ = 13: K ≈ 0.483, ω ≈ 2.177, which gives 415.9 cycles per PERIOD, rounded to
            // 416, so ω ≈ 2.178. Each sine then repeats exactly when time() wraps.
            OMEGA[i] = 2.0 * Math.PI * Math.floor(omega * PERIOD / (2.0 * Math.PI) + 0.5) / PERIOD;
            PHASE[i] = i * 1.7;
        }
    }

    private WaterWaves() {}

    /** Amplitudenfaktor: Regen und Gewitter heben die See. */
    public static float strength(ClientLevel level, float partialTick) {
        float rain = level.m_46722_(partialTick);
        float thunder = level.m_46661_(partialTick);
        // Clear weather gives 0.55 × config, and full rain plus thunder gives 2.05 × config.
        return (float) (BasicMod.Config.WAVE_HEIGHT.get() * (0.55 + rain * 0.6 + thunder * 0.9));
    }

    /** Zyklische Uhr [0, PERIOD): Tageszeitzyklus und -beschleunigung fallen heraus. */
    public static double time(ClientLevel level, float partialTick) {
        // 24000 ticks at 20 per second gives the 1200 s PERIOD that the frequencies were rounded
        // to.
        return (level.m_46467_() % 24000 + partialTick) / 20.0;
    }

    /** Wellenhöhe (Block) am horizontalen Punkt (x, z) zur Zeit t. */
    public static double height(double x, double z, double time, double strength) {
        double h = 0;
        for (int i = 0; i < 6; i++) {
            // Amplitude grows with wavelength: λ = 13 gives 0.156 × strength, λ = 1.6 gives 0.019
            // × strength.
            double amplitude = WAVELENGTH[i] * 0.012 * strength;
            h += amplitude * Math.sin(K[i] * (DIR_X[i] * x + DIR_Z[i] * z)
                    + OMEGA[i] * time + PHASE[i]);
        }
        return h;
    }

    /** Oberflächen-Tangenten {dh/dx, dh/dz} am Punkt (x, z). */
    public static double[] slope(double x, double z, double time, double strength) {
        double sx = 0;
        double sz = 0;
        for (int i = 0; i < 6; i++) {
            double amplitude = WAVELENGTH[i] * 0.012 * strength;
            // This is the analytic derivative of height(). K times the direction component gives
            // each partial.
            double term = amplitude * K[i] * Math.cos(K[i] * (DIR_X[i] * x + DIR_Z[i] * z)
                    + OMEGA[i] * time + PHASE[i]);
            sx += term * DIR_X[i];
            sz += term * DIR_Z[i];
        }
        return new double[] {sx, sz};
    }

    /**
     * Sucht ab (x, y, z) bis zu {@code maxSearch} Blöcke aufwärts nach dem obersten
     * Wasserblock und liefert dessen Oberflächenhöhe.
     * @return Oberflächen-Y oder NaN, wenn am Punkt kein Wasser ist oder die Oberfläche
     *         nicht innerhalb von {@code maxSearch} Blöcken erreicht wird.
     */
    public static double surfaceY(ClientLevel level, double x, double y, double z, int maxSearch) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Math.floor(x), Math.floor(y), Math.floor(z));
        FluidState fluid = level.m_6425_(pos);
        // A starting block without water returns NaN at once.
        if (!fluid.m_205070_(FluidTags.f_13131_)) {
            return Double.NaN;
        }
        // If every block up to maxSearch is still water, the loop ends and returns NaN.
        for (int i = 0; i < maxSearch; i++) {
            pos.m_122184_(0, 1, 0);
            FluidState above = level.m_6425_(pos);
            if (!above.m_205070_(FluidTags.f_13131_)) {
                // Steps back to the topmost water block, whose Y the result is based on.
                pos.m_122184_(0, -1, 0);
                return pos.m_123342_() + level.m_6425_(pos).m_76155_(level, pos);
            }
        }
        return Double.NaN;
    }
}
