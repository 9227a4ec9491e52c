// Stand-in for the game (Minecraft 1.20.1): the level's loaded chunks.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Collection;
import java.util.Collections;

public final class ChunkSource {
    private final int sectionCount;
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();

    public ChunkSource(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** The chunk, or null when it is not loaded; nothing is loaded from elsewhere. */
    public LevelChunk m_62227_(int x, int z, boolean load) {
        return this.chunks.get(key(x, z));
    }

    /** The chunk, created empty when missing. */
    public LevelChunk getOrCreate(int x, int z) {
        return this.chunks.computeIfAbsent(key(x, z), k -> new LevelChunk(x, z, this.sectionCount));
    }

    public Collection<LevelChunk> chunks() {
        return Collections.unmodifiableCollection(this.chunks.values());
    }
}
