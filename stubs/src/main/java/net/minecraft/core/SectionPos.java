// Stand-in for the game (Minecraft 1.20.1): coordinates of a 16^3 section.
package net.minecraft.core;

public final class SectionPos {
    private final long packed;

    private SectionPos(long packed) {
        this.packed = packed;
    }

    public static SectionPos m_123173_(int x, int y, int z) {
        return new SectionPos(asLong(x, y, z));
    }

    /** Packs section coordinates into one long (x and z 22 bits, y 20 bits). */
    public static long asLong(int x, int y, int z) {
        return ((long) (x & 0x3FFFFF) << 42) | ((long) (z & 0x3FFFFF) << 20) | (y & 0xFFFFF);
    }

    public long asLong() {
        return this.packed;
    }
}
