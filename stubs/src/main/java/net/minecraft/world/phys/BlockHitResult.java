// Stand-in for the game (Minecraft 1.20.1): a ray test against blocks.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    private BlockHitResult(boolean miss, Vec3 location, BlockPos blockPos) {
        super(location);
        this.miss = miss;
        this.blockPos = blockPos;
    }

    public BlockHitResult(Vec3 location, BlockPos blockPos) {
        this(false, location, blockPos);
    }

    /** A miss at the ray's end. */
    public static BlockHitResult miss(Vec3 end) {
        return new BlockHitResult(true, end, BlockPos.m_274446_(end));
    }

    public BlockPos getBlockPos() {
        return this.blockPos;
    }

    @Override
    public Type m_6662_() {
        return this.miss ? Type.MISS : Type.BLOCK;
    }
}
