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
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Blocks are placed with {@link #setBlock}, creating chunks on demand; light changes only on {@link #relight()}. */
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

    public ChunkSource m_7726_() {
        return this.chunkSource;
    }

    public LevelLightEngine m_5518_() {
        return this.lightEngine;
    }

    public void relight() {
        this.lightEngine.relight();
    }

    public BlockState m_8055_(BlockPos pos) {
        return this.getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** Air outside the level and in missing chunks. */
    public BlockState getBlockState(int x, int y, int z) {
        LevelChunk chunk = this.chunkSource.m_62227_(x >> 4, z >> 4, false);
        if (chunk == null || y < this.minY || y >= this.getMaxBuildHeight()) {
            return Blocks.AIR.m_49966_();
        }
        return chunk.m_183278_(this.m_151566_(y >> 4)).m_62982_(x & 15, y & 15, z & 15);
    }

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
        chunk.m_183278_(this.m_151566_(y >> 4)).setBlockState(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15, state);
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

    public long m_46467_() {
        return this.gameTime;
    }

    /** Sun angle in radians, 0 at noon. */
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

    /** Block ray test: walks the cells along the segment in order to the first entry into a collision box. */
    public BlockHitResult m_45547_(ClipContext context) {
        double[] o = {context.from.f_82479_, context.from.f_82480_, context.from.f_82481_};
        double[] d = {context.to.f_82479_ - o[0], context.to.f_82480_ - o[1], context.to.f_82481_ - o[2]};
        int[] cell = new int[3];
        double[] delta = new double[3];
        double[] next = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = Mth.m_14107_(o[i]);
            delta[i] = Math.abs(1.0 / d[i]);
            next[i] = d[i] > 0 ? (cell[i] + 1 - o[i]) * delta[i] : d[i] < 0 ? (o[i] - cell[i]) * delta[i] : Double.POSITIVE_INFINITY;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (true) {
            pos.m_122178_(cell[0], cell[1], cell[2]);
            double best = Double.POSITIVE_INFINITY;
            for (AABB box : this.m_8055_(pos).m_60812_(this, pos).m_83299_()) {
                best = Math.min(best, entry(o, d, box.m_82386_(cell[0], cell[1], cell[2])));
            }
            if (best <= 1) {
                return new BlockHitResult(new Vec3(o[0] + d[0] * best, o[1] + d[1] * best, o[2] + d[2] * best), HitResult.Type.BLOCK);
            }
            int a = next[0] < next[1] && next[0] < next[2] ? 0 : next[1] < next[2] ? 1 : 2;
            if (next[a] > 1) {
                return new BlockHitResult(context.to, HitResult.Type.MISS);
            }
            cell[a] += (int) Math.signum(d[a]);
            next[a] += delta[a];
        }
    }

    /** Segment parameter 0..1 where o + t * d enters the box; infinity when it does not. Boxes it starts in are not hit. */
    private static double entry(double[] o, double[] d, AABB box) {
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        double enter = Double.NEGATIVE_INFINITY;
        double exit = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (o[i] < min[i] || o[i] > max[i]) {
                    return Double.POSITIVE_INFINITY;
                }
            } else {
                double t1 = (min[i] - o[i]) / d[i];
                double t2 = (max[i] - o[i]) / d[i];
                enter = Math.max(enter, Math.min(t1, t2));
                exit = Math.min(exit, Math.max(t1, t2));
            }
        }
        return enter <= exit && enter >= 0 ? enter : Double.POSITIVE_INFINITY;
    }
}
