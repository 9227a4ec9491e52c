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
        if (this.states == null) {
            return Blocks.AIR.m_49966_();
        }
        return this.states[index(x, y, z)];
    }

    /** Has only air. */
    public boolean m_188008_() {
        return this.nonAirCount == 0;
    }

    /** Sets a state and returns the previous one. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (this.states == null) {
            if (state.m_60795_()) {
                return state;
            }
            this.states = new BlockState[4096];
            Arrays.fill(this.states, Blocks.AIR.m_49966_());
        }
        int i = index(x, y, z);
        BlockState old = this.states[i];
        this.states[i] = state;
        if (old.m_60795_() != state.m_60795_()) {
            this.nonAirCount += state.m_60795_() ? -1 : 1;
        }
        return old;
    }
}
