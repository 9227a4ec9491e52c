// Stand-in for the game (Minecraft 1.20.1): integer block coordinates.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Block position whose fields live in the class itself, unlike Minecraft, where BlockPos extends
 * Vec3i. Packing to a long and immutable() are absent, and a mutable position is never copied out.
 */
public class BlockPos {
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block containing the point. */
    public static BlockPos m_274446_(Vec3 point) {
        return new BlockPos(Mth.m_14107_(point.f_82479_), Mth.m_14107_(point.f_82480_), Mth.m_14107_(point.f_82481_));
    }

    public int m_123341_() {
        return this.x;
    }

    public int m_123342_() {
        return this.y;
    }

    public int m_123343_() {
        return this.z;
    }

    public BlockPos m_7495_() {
        return new BlockPos(this.x, this.y - 1, this.z);
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(this.x + dx, this.y + dy, this.z + dz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos other && other.x == this.x && other.y == this.y && other.z == this.z;
    }

    @Override
    public int hashCode() {
        return (this.y + this.z * 31) * 31 + this.x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos(double x, double y, double z) {
            super(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /** Set to the block containing the point. */
        public MutableBlockPos m_122169_(double x, double y, double z) {
            return this.m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        }

        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            return this.m_122178_(this.x + dx, this.y + dy, this.z + dz);
        }
    }
}
