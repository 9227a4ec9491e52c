// Stand-in for the game (Minecraft 1.20.1): math helpers.
package net.minecraft.util;

/**
 * Sine and cosine here call Math.sin and Math.cos directly, where Minecraft reads a precomputed
 * lookup table, so results can differ slightly.
 */
public final class Mth {
    private Mth() {}

    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Linear interpolation (float): start + delta * (end - start). */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** Interpolates between two angles in degrees along the shorter way. */
    public static float m_14189_(float delta, float start, float end) {
        float diff = (end - start) % 360.0F;
        if (diff >= 180.0F) {
            diff -= 360.0F;
        } else if (diff < -180.0F) {
            diff += 360.0F;
        }
        return start + delta * diff;
    }
}
