// Stand-in for the game (Minecraft 1.20.1): stored light of one kind, one DataLayer per section.
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.DataLayer;

public final class LayerLightEventListener {
    private final boolean sky;
    private final int minY;
    final Long2ObjectOpenHashMap<DataLayer> layers = new Long2ObjectOpenHashMap<>();

    LayerLightEventListener(boolean sky, int minY) {
        this.sky = sky;
        this.minY = minY;
    }

    /** The section's stored light, or null when none is stored. */
    public DataLayer m_8079_(SectionPos pos) {
        return this.layers.get(pos.asLong());
    }

    public int m_7768_(BlockPos pos) {
        return this.get(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** Where nothing is stored, block light is 0 and sky light 15; below the level, sky light is that of its bottom. */
    public int get(int x, int y, int z) {
        y = this.sky ? Math.max(y, this.minY) : y;
        DataLayer layer = this.layer(x, y, z);
        return layer != null ? layer.m_62560_(x & 15, y & 15, z & 15) : this.sky ? 15 : 0;
    }

    /** The layer holding a block. */
    DataLayer layer(int x, int y, int z) {
        return this.layers.get(SectionPos.asLong(x >> 4, y >> 4, z >> 4));
    }
}
