// Stand-in for the game (Minecraft 1.20.1): the level's sky and block light, computed in one pass by relight().
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Light is stored for every section of every loaded chunk. Sky light: 15 straight down each column until the
 * first block that takes light ({@link BlockState#getLightBlock()} above 0), then spread sideways and down.
 * Block light: spread from every emitting block. Each step into a block costs max(1, its light block), so solid
 * cubes stay dark and water or leaves lose one level more per block.
 */
public final class LevelLightEngine {
    private static final int[][] NEIGHBOURS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    private final Level level;
    private final LayerLightEventListener sky;
    private final LayerLightEventListener block;

    public LevelLightEngine(Level level) {
        this.level = level;
        int topSection = level.getMaxBuildHeight() >> 4;
        this.sky = new LayerLightEventListener(true, topSection);
        this.block = new LayerLightEventListener(false, topSection);
    }

    /** The light of one kind. */
    public LayerLightEventListener m_75814_(LightLayer layer) {
        return layer == LightLayer.SKY ? this.sky : this.block;
    }

    /** Recomputes all light of the loaded chunks. */
    public void relight() {
        this.sky.clear();
        this.block.clear();
        int minY = this.level.getMinBuildHeight();
        int maxY = this.level.getMaxBuildHeight();
        int minSection = minY >> 4;
        for (LevelChunk chunk : this.level.m_7726_().chunks()) {
            for (int i = 0; i < chunk.sectionCount(); i++) {
                this.sky.put(chunk.x(), minSection + i, chunk.z(), new DataLayer());
                this.block.put(chunk.x(), minSection + i, chunk.z(), new DataLayer());
            }
        }

        // Sky, direct part: per column the Y of the first block that takes light (minY - 1 when none).
        Long2ObjectOpenHashMap<int[]> heights = new Long2ObjectOpenHashMap<>();
        for (LevelChunk chunk : this.level.m_7726_().chunks()) {
            int[] columnTop = new int[256];
            for (int lz = 0; lz < 16; lz++) {
                for (int lx = 0; lx < 16; lx++) {
                    int x = (chunk.x() << 4) + lx;
                    int z = (chunk.z() << 4) + lz;
                    int y = maxY - 1;
                    for (; y >= minY; y--) {
                        LevelChunkSection section = chunk.m_183278_((y >> 4) - minSection);
                        if (section.m_62982_(lx, y & 15, lz).getLightBlock() > 0) {
                            break;
                        }
                        this.set(this.sky, x, y, z, 15);
                    }
                    columnTop[lz * 16 + lx] = y;
                }
            }
            heights.put(columnKey(chunk.x(), chunk.z()), columnTop);
        }

        // Seeds: direct cells next to a column that is blocked higher up, and the lowest direct cell of each column.
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        for (LevelChunk chunk : this.level.m_7726_().chunks()) {
            for (int lz = 0; lz < 16; lz++) {
                for (int lx = 0; lx < 16; lx++) {
                    int x = (chunk.x() << 4) + lx;
                    int z = (chunk.z() << 4) + lz;
                    int top = columnTop(heights, x, z);
                    int upTo = top + 1;
                    for (int[] n : NEIGHBOURS) {
                        if (n[1] == 0) {
                            upTo = Math.max(upTo, columnTop(heights, x + n[0], z + n[2]));
                        }
                    }
                    for (int y = top + 1; y <= Math.min(upTo, maxY - 1); y++) {
                        queue.enqueue(pack(x, y, z));
                    }
                }
            }
        }
        this.propagate(this.sky, queue);

        // Block light from every emitting block.
        for (LevelChunk chunk : this.level.m_7726_().chunks()) {
            for (int i = 0; i < chunk.sectionCount(); i++) {
                LevelChunkSection section = chunk.m_183278_(i);
                if (section.m_188008_()) {
                    continue;
                }
                for (int ly = 0; ly < 16; ly++) {
                    for (int lz = 0; lz < 16; lz++) {
                        for (int lx = 0; lx < 16; lx++) {
                            int emission = section.m_62982_(lx, ly, lz).m_60791_();
                            if (emission > 0) {
                                int x = (chunk.x() << 4) + lx;
                                int y = ((minSection + i) << 4) + ly;
                                int z = (chunk.z() << 4) + lz;
                                this.set(this.block, x, y, z, emission);
                                queue.enqueue(pack(x, y, z));
                            }
                        }
                    }
                }
            }
        }
        this.propagate(this.block, queue);
    }

    private void propagate(LayerLightEventListener light, LongArrayFIFOQueue queue) {
        int minY = this.level.getMinBuildHeight();
        int maxY = this.level.getMaxBuildHeight();
        while (!queue.isEmpty()) {
            long p = queue.dequeueLong();
            int x = unpackX(p);
            int y = unpackY(p);
            int z = unpackZ(p);
            int value = this.get(light, x, y, z);
            if (value <= 1) {
                continue;
            }
            for (int[] n : NEIGHBOURS) {
                int nx = x + n[0];
                int ny = y + n[1];
                int nz = z + n[2];
                if (ny < minY || ny >= maxY) {
                    continue;
                }
                DataLayer layer = light.layer(nx >> 4, ny >> 4, nz >> 4);
                if (layer == null) {
                    continue; // no chunk there
                }
                BlockState state = this.level.getBlockState(nx, ny, nz);
                int next = value - Math.max(1, state.getLightBlock());
                if (next > layer.m_62560_(nx & 15, ny & 15, nz & 15)) {
                    layer.set(nx & 15, ny & 15, nz & 15, next);
                    queue.enqueue(pack(nx, ny, nz));
                }
            }
        }
    }

    private int get(LayerLightEventListener light, int x, int y, int z) {
        DataLayer layer = light.layer(x >> 4, y >> 4, z >> 4);
        return layer == null ? 0 : layer.m_62560_(x & 15, y & 15, z & 15);
    }

    private void set(LayerLightEventListener light, int x, int y, int z, int value) {
        light.layer(x >> 4, y >> 4, z >> 4).set(x & 15, y & 15, z & 15, value);
    }

    private static long columnKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    /** Y of the first light-taking block of a column; Integer.MIN_VALUE outside the loaded chunks. */
    private static int columnTop(Long2ObjectOpenHashMap<int[]> heights, int x, int z) {
        int[] tops = heights.get(columnKey(x >> 4, z >> 4));
        return tops == null ? Integer.MIN_VALUE : tops[(z & 15) * 16 + (x & 15)];
    }

    /** x and z in 26 bits each, y in 12 bits. */
    private static long pack(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static int unpackX(long p) {
        return (int) (p >> 38);
    }

    private static int unpackY(long p) {
        return (int) (p << 52 >> 52);
    }

    private static int unpackZ(long p) {
        return (int) (p << 26 >> 38);
    }
}
