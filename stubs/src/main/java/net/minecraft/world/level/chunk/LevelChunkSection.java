// Stand-in for the game (Minecraft 1.20.1): 16^3 block states of a chunk.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The state array is allocated with the first block that is not air. */
public final class LevelChunkSection {
    private BlockState[] states;
    private int nonAirCount;

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    /** State at section-local coordinates 0..15. */
    public BlockState m_62982_(int x, int y, int z) {
        return this.states == null ? Blocks.AIR.m_49966_() : this.states[index(x, y, z)];
    }

    public boolean m_188008_() {
        return this.nonAirCount == 0;
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        if (this.states == null) {
            if (state.m_60795_()) {
                return;
            }
            this.states = new BlockState[4096];
            Arrays.fill(this.states, Blocks.AIR.m_49966_());
        }
        int i = index(x, y, z);
        this.nonAirCount += (state.m_60795_() ? 0 : 1) - (this.states[i].m_60795_() ? 0 : 1);
        this.states[i] = state;
    }
}
