// Stand-in for the game (Minecraft 1.20.1): coordinates of a 16^3 section.
package net.minecraft.core;

public final class SectionPos {
    private final int x;
    private final int y;
    private final int z;

    private SectionPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static SectionPos m_123173_(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public int x() {
        return this.x;
    }

    public int y() {
        return this.y;
    }

    public int z() {
        return this.z;
    }

    /** Packs section coordinates into one long (x and z 22 bits, y 20 bits). */
    public static long asLong(int x, int y, int z) {
        return ((long) (x & 0x3FFFFF) << 42) | ((long) (z & 0x3FFFFF) << 20) | (y & 0xFFFFF);
    }

    public long asLong() {
        return asLong(this.x, this.y, this.z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SectionPos other && other.x == this.x && other.y == this.y && other.z == this.z;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.asLong());
    }
}
