// Stand-in for the game (Minecraft 1.20.1): a block filled with a fluid (water, lava).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** No shape, no collision, no occlusion. Its default state is the source; {@link #flowing} gives the others. */
public class LiquidBlock extends Block {
    /** Flowing states by (amount - 1) * 2 + (falling ? 1 : 0). */
    private final BlockState[] flowing = new BlockState[16];

    public LiquidBlock(String name, MapColor mapColor, FlowingFluid fluid) {
        super(name, mapColor);
        this.shape(VoxelShape.empty()).noOcclusion();
        this.defaultState = new BlockState(this, new FluidState(fluid, 8, true, false));
        for (int i = 0; i < 16; i++) {
            this.flowing[i] = new BlockState(this, new FluidState(fluid, i / 2 + 1, false, i % 2 == 1));
        }
    }

    /** The state holding flowing fluid of amount 1..8 (clamped); height = amount / 9. */
    public BlockState flowing(int amount, boolean falling) {
        return this.flowing[(Math.max(1, Math.min(8, amount)) - 1) * 2 + (falling ? 1 : 0)];
    }
}
