// Stand-in for the game (Minecraft 1.20.1): a 16-wide column of sections covering the level's height.
package net.minecraft.world.level.chunk;

public final class LevelChunk {
    private final int x;
    private final int z;
    private final LevelChunkSection[] sections;

    public LevelChunk(int x, int z, int sectionCount) {
        this.x = x;
        this.z = z;
        this.sections = new LevelChunkSection[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            this.sections[i] = new LevelChunkSection();
        }
    }

    /** Section by index from the bottom of the level (0 = lowest). */
    public LevelChunkSection m_183278_(int index) {
        return this.sections[index];
    }

    public int x() {
        return this.x;
    }

    public int z() {
        return this.z;
    }
}
