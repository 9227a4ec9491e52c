// Stand-in for the game (Minecraft 1.20.1): a block filled with a fluid (water, lava).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** No shape, no collision, no occlusion. Its default state is the source; {@link #flowing} gives the others. */
public class LiquidBlock extends Block {
    private final FlowingFluid fluid;
    /** Flowing states by [amount - 1][falling ? 1 : 0]. */
    private final BlockState[][] flowing = new BlockState[8][2];

    public LiquidBlock(String name, MapColor mapColor, FlowingFluid fluid) {
        super(name, mapColor);
        this.fluid = fluid;
        this.shape(VoxelShape.empty());
        this.noOcclusion();
        this.defaultState = new BlockState(this, fluid.source());
        for (int amount = 1; amount <= 8; amount++) {
            this.flowing[amount - 1][0] = new BlockState(this, fluid.flowing(amount, false));
            this.flowing[amount - 1][1] = new BlockState(this, fluid.flowing(amount, true));
        }
    }

    public FlowingFluid getFluid() {
        return this.fluid;
    }

    /** The state holding flowing fluid of amount 1..8 (clamped); height = amount / 9. */
    public BlockState flowing(int amount, boolean falling) {
        return this.flowing[Math.max(1, Math.min(8, amount)) - 1][falling ? 1 : 0];
    }
}
