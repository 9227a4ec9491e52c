// Stand-in for the game (Minecraft 1.20.1): a level of chunks with light, weather and time.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Blocks are placed with {@link #setBlock}, which creates chunks on demand; light changes only when
 * {@link #relight()} is called. {@link #tick()} advances time and weather by one game tick.
 */
public abstract class Level {
    private final int minY;
    private final int height;
    private final ChunkSource chunkSource;
    private final LevelLightEngine lightEngine;

    /** Rain level 0..1 and its value one tick ago. */
    public float f_46438_;
    public float f_46437_;
    public float thunderLevel;
    public float oThunderLevel;
    public long gameTime;
    /** Time of day in ticks, 24000 a day: 0 sunrise, 6000 noon, 18000 midnight. */
    public long dayTime = 6000L;

    protected Level(int minY, int height) {
        this.minY = minY;
        this.height = height;
        this.chunkSource = new ChunkSource(height >> 4);
        this.lightEngine = new LevelLightEngine(this);
    }

    public int getMinBuildHeight() {
        return this.minY;
    }

    /** Exclusive. */
    public int getMaxBuildHeight() {
        return this.minY + this.height;
    }

    /** Section index (0 = lowest) of a section Y. */
    public int m_151566_(int sectionY) {
        return sectionY - (this.minY >> 4);
    }

    /** Number of sections in a chunk. */
    public int m_151559_() {
        return this.height >> 4;
    }

    /** Chunk source. */
    public ChunkSource m_7726_() {
        return this.chunkSource;
    }

    /** Light engine. */
    public LevelLightEngine m_5518_() {
        return this.lightEngine;
    }

    /** Recomputes the light of all loaded chunks. */
    public void relight() {
        this.lightEngine.relight();
    }

    /** Block state; air outside the level and in missing chunks. */
    public BlockState m_8055_(BlockPos pos) {
        return this.getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public BlockState getBlockState(int x, int y, int z) {
        if (y < this.minY || y >= this.getMaxBuildHeight()) {
            return Blocks.AIR.m_49966_();
        }
        LevelChunk chunk = this.chunkSource.m_62227_(x >> 4, z >> 4, false);
        if (chunk == null) {
            return Blocks.AIR.m_49966_();
        }
        return chunk.m_183278_((y - this.minY) >> 4).m_62982_(x & 15, y & 15, z & 15);
    }

    /** Fluid state. */
    public FluidState m_6425_(BlockPos pos) {
        return this.m_8055_(pos).m_60819_();
    }

    /** Places a state, creating the chunk when missing; false outside the level's height. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        int y = pos.m_123342_();
        if (y < this.minY || y >= this.getMaxBuildHeight()) {
            return false;
        }
        LevelChunk chunk = this.chunkSource.getOrCreate(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        chunk.m_183278_((y - this.minY) >> 4).setBlockState(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15, state);
        return true;
    }

    /** Rain level, interpolated. */
    public float m_46722_(float partialTick) {
        return Mth.m_14179_(partialTick, this.f_46437_, this.f_46438_);
    }

    /** Thunder level, interpolated. */
    public float m_46661_(float partialTick) {
        return Mth.m_14179_(partialTick, this.oThunderLevel, this.thunderLevel);
    }

    /** Game time in ticks. */
    public long m_46467_() {
        return this.gameTime;
    }

    /** Sun angle in radians, 0 at noon: 2 pi * frac((dayTime + partial) / 24000 - 0.25). */
    public float m_46490_(float partialTick) {
        double t = (this.dayTime + partialTick) / 24000.0 - 0.25;
        return (float) ((t - Math.floor(t)) * 2.0 * Math.PI);
    }

    /** One game tick: time advances, the previous weather values are kept for interpolation. */
    public void tick() {
        this.f_46437_ = this.f_46438_;
        this.oThunderLevel = this.thunderLevel;
        this.gameTime++;
        this.dayTime++;
    }

    /**
     * Block ray test: walks the cells along the segment in order and returns the first entry into a collision box.
     * Boxes the segment starts inside are not hit. Fluids are not hit.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from;
        Vec3 to = context.to;
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        int x = Mth.m_14107_(from.f_82479_);
        int y = Mth.m_14107_(from.f_82480_);
        int z = Mth.m_14107_(from.f_82481_);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double deltaY = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double deltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        double maxX = dx > 0 ? (x + 1 - from.f_82479_) * deltaX : dx < 0 ? (from.f_82479_ - x) * deltaX : Double.POSITIVE_INFINITY;
        double maxY = dy > 0 ? (y + 1 - from.f_82480_) * deltaY : dy < 0 ? (from.f_82480_ - y) * deltaY : Double.POSITIVE_INFINITY;
        double maxZ = dz > 0 ? (z + 1 - from.f_82481_) * deltaZ : dz < 0 ? (from.f_82481_ - z) * deltaZ : Double.POSITIVE_INFINITY;
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        while (true) {
            cell.m_122178_(x, y, z);
            double best = Double.NaN;
            for (AABB box : this.m_8055_(cell).m_60812_(this, cell).m_83299_()) {
                double t = entry(from, dx, dy, dz, box.m_82386_(x, y, z));
                if (!Double.isNaN(t) && (Double.isNaN(best) || t < best)) {
                    best = t;
                }
            }
            if (!Double.isNaN(best)) {
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * best, from.f_82480_ + dy * best, from.f_82481_ + dz * best),
                        new BlockPos(x, y, z));
            }
            if (maxX < maxY && maxX < maxZ) {
                if (maxX > 1) {
                    break;
                }
                x += stepX;
                maxX += deltaX;
            } else if (maxY < maxZ) {
                if (maxY > 1) {
                    break;
                }
                y += stepY;
                maxY += deltaY;
            } else {
                if (maxZ > 1) {
                    break;
                }
                z += stepZ;
                maxZ += deltaZ;
            }
        }
        return BlockHitResult.miss(to);
    }

    /** Segment parameter 0..1 where from + t * d enters the box, NaN when it does not. */
    private static double entry(Vec3 from, double dx, double dy, double dz, AABB box) {
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {dx, dy, dz};
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        double enter = Double.NEGATIVE_INFINITY;
        double exit = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (o[i] < min[i] || o[i] > max[i]) {
                    return Double.NaN;
                }
            } else {
                double t1 = (min[i] - o[i]) / d[i];
                double t2 = (max[i] - o[i]) / d[i];
                enter = Math.max(enter, Math.min(t1, t2));
                exit = Math.min(exit, Math.max(t1, t2));
            }
        }
        return enter <= exit && enter >= 0 && enter <= 1 ? enter : Double.NaN;
    }
}
