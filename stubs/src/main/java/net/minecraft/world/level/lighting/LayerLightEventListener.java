// Stand-in for the game (Minecraft 1.20.1): stored light of one kind, one DataLayer per section.
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.DataLayer;

public final class LayerLightEventListener {
    private final boolean sky;
    /** Section Y above the level (exclusive upper bound). */
    private final int topSection;
    private final Long2ObjectOpenHashMap<DataLayer> layers = new Long2ObjectOpenHashMap<>();

    LayerLightEventListener(boolean sky, int topSection) {
        this.sky = sky;
        this.topSection = topSection;
    }

    /** The section's stored light, or null when none is stored. */
    public DataLayer m_8079_(SectionPos pos) {
        return this.layers.get(pos.asLong());
    }

    /** Light at a block. */
    public int m_7768_(BlockPos pos) {
        return this.get(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * Light at a block. Where nothing is stored, block light is 0 and sky light is the bottom value of the next
     * stored section above, or 15 when there is none (open sky above the level).
     */
    public int get(int x, int y, int z) {
        DataLayer layer = this.layers.get(SectionPos.asLong(x >> 4, y >> 4, z >> 4));
        if (layer != null) {
            return layer.m_62560_(x & 15, y & 15, z & 15);
        }
        if (!this.sky) {
            return 0;
        }
        for (int sy = (y >> 4) + 1; sy < this.topSection; sy++) {
            DataLayer above = this.layers.get(SectionPos.asLong(x >> 4, sy, z >> 4));
            if (above != null) {
                return above.m_62560_(x & 15, 0, z & 15);
            }
        }
        return 15;
    }

    DataLayer layer(int secX, int secY, int secZ) {
        return this.layers.get(SectionPos.asLong(secX, secY, secZ));
    }

    void put(int secX, int secY, int secZ, DataLayer layer) {
        this.layers.put(SectionPos.asLong(secX, secY, secZ), layer);
    }

    void clear() {
        this.layers.clear();
    }
}
