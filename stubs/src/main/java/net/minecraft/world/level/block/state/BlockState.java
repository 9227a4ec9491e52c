// Stand-in for the game (Minecraft 1.20.1): one state of a block, with the fluid it holds.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** States are made once by their block and compared by identity. The level and position arguments are unused. */
public final class BlockState {
    private final Block block;
    private final FluidState fluidState;

    public BlockState(Block block, FluidState fluidState) {
        this.block = block;
        this.fluidState = fluidState;
    }

    public Block m_60734_() {
        return this.block;
    }

    public boolean m_60713_(Block block) {
        return this.block == block;
    }

    public boolean m_60795_() {
        return this.block.isAir();
    }

    /** is(tag): no block of the stand-in carries a block tag. */
    public boolean m_204336_(TagKey<Block> tag) {
        return false;
    }

    public FluidState m_60819_() {
        return this.fluidState;
    }

    /** Light emission 0..15. */
    public int m_60791_() {
        return this.block.getLightEmission();
    }

    public int getLightEmission(Level level, BlockPos pos) {
        return this.m_60791_();
    }

    public boolean m_60815_() {
        return this.block.canOcclude();
    }

    /** Solid render: an occluding full cube. */
    public boolean m_60804_(Level level, BlockPos pos) {
        return this.block.canOcclude() && Block.m_49916_(this.block.getShape());
    }

    public VoxelShape m_60808_(Level level, BlockPos pos) {
        return this.block.getShape();
    }

    public VoxelShape m_60812_(Level level, BlockPos pos) {
        return this.block.getCollisionShape();
    }

    /** Render offset of the shape; no block here is offset. */
    public Vec3 m_60824_(Level level, BlockPos pos) {
        return Vec3.f_82478_;
    }

    public MapColor m_284242_(Level level, BlockPos pos) {
        return this.block.getMapColor();
    }

    /** How much light loses passing into this block: 15 for solid cubes, 1 for fluids, else 0. */
    public int getLightBlock() {
        return this.m_60804_(null, null) ? 15 : !this.fluidState.isEmpty() ? 1 : 0;
    }

    @Override
    public String toString() {
        return this.block.getName() + (this.fluidState.isEmpty() ? "" : "{" + this.fluidState + "}");
    }
}
