// Stand-in for the game (Minecraft 1.20.1): 16^3 light levels (0..15) of one section, two per byte.
package net.minecraft.world.level.chunk;

public final class DataLayer {
    private final byte[] data = new byte[2048];

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    /** Light at section-local coordinates 0..15. */
    public int m_62560_(int x, int y, int z) {
        int i = index(x, y, z);
        return (this.data[i >> 1] >> ((i & 1) << 2)) & 15;
    }

    public void set(int x, int y, int z, int value) {
        int i = index(x, y, z);
        int shift = (i & 1) << 2;
        this.data[i >> 1] = (byte) ((this.data[i >> 1] & ~(15 << shift)) | ((value & 15) << shift));
    }
}
