// Stand-in for the game (Minecraft 1.20.1): the level's sky and block light, computed in one pass by relight().
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Light is stored for every section of every loaded chunk. Sky light: 15 straight down each column until the
 * first block that takes light, then spread sideways and down. Block light: spread from every emitting block.
 * Each step into a block costs max(1, its light block), so solid cubes stay dark; water takes light, so the
 * straight sky light stops at its surface.
 */
public final class LevelLightEngine {
    private static final int[][] NEIGHBOURS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    private final Level level;
    private final LayerLightEventListener sky;
    private final LayerLightEventListener block;

    public LevelLightEngine(Level level) {
        this.level = level;
        this.sky = new LayerLightEventListener(true, level.getMinBuildHeight());
        this.block = new LayerLightEventListener(false, level.getMinBuildHeight());
    }

    public LayerLightEventListener m_75814_(LightLayer layer) {
        return layer == LightLayer.SKY ? this.sky : this.block;
    }

    /** Recomputes all light of the loaded chunks. */
    public void relight() {
        this.sky.layers.clear();
        this.block.layers.clear();
        int minY = this.level.getMinBuildHeight();
        int maxY = this.level.getMaxBuildHeight();
        int top = minY - 1;
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        for (LevelChunk chunk : this.level.m_7726_().chunks()) {
            for (int i = 0; i < this.level.m_151559_(); i++) {
                long section = SectionPos.asLong(chunk.x(), (minY >> 4) + i, chunk.z());
                this.sky.layers.put(section, new DataLayer());
                this.block.layers.put(section, new DataLayer());
            }
            for (int z = chunk.z() << 4; z < (chunk.z() + 1) << 4; z++) {
                for (int x = chunk.x() << 4; x < (chunk.x() + 1) << 4; x++) {
                    boolean open = true;
                    for (int y = maxY - 1; y >= minY; y--) {
                        BlockState state = this.level.getBlockState(x, y, z);
                        if (open && state.getLightBlock() > 0) {
                            open = false;
                            top = Math.max(top, y);
                        }
                        if (open) {
                            this.sky.layer(x, y, z).set(x & 15, y & 15, z & 15, 15);
                        }
                        if (state.m_60791_() > 0) {
                            this.set(this.block, queue, x, y, z, state.m_60791_());
                        }
                    }
                }
            }
        }
        this.propagate(this.block, queue);
        // Sky light spreads from the lit cells next to shaded ones, which lie no higher than one above the top.
        for (LevelChunk chunk : this.level.m_7726_().chunks()) {
            for (int z = chunk.z() << 4; z < (chunk.z() + 1) << 4; z++) {
                for (int x = chunk.x() << 4; x < (chunk.x() + 1) << 4; x++) {
                    for (int y = minY; y < Math.min(top + 2, maxY); y++) {
                        if (this.sky.get(x, y, z) == 15) {
                            this.set(this.sky, queue, x, y, z, 15);
                        }
                    }
                }
            }
        }
        this.propagate(this.sky, queue);
    }

    /** Stores the light and queues the cell (x and z in 26 bits each, y in 12) to spread from. */
    private void set(LayerLightEventListener light, LongArrayFIFOQueue queue, int x, int y, int z, int value) {
        light.layer(x, y, z).set(x & 15, y & 15, z & 15, value);
        queue.enqueue(((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF));
    }

    private void propagate(LayerLightEventListener light, LongArrayFIFOQueue queue) {
        while (!queue.isEmpty()) {
            long p = queue.dequeueLong();
            int x = (int) (p >> 38);
            int y = (int) (p << 52 >> 52);
            int z = (int) (p << 26 >> 38);
            int value = light.layer(x, y, z).m_62560_(x & 15, y & 15, z & 15);
            for (int[] n : NEIGHBOURS) {
                int nx = x + n[0];
                int ny = y + n[1];
                int nz = z + n[2];
                DataLayer layer = light.layer(nx, ny, nz);
                // no layer: no chunk there, or outside the level's height
                int next = value - Math.max(1, this.level.getBlockState(nx, ny, nz).getLightBlock());
                if (layer != null && next > layer.m_62560_(nx & 15, ny & 15, nz & 15)) {
                    this.set(light, queue, nx, ny, nz, next);
                }
            }
        }
    }
}
