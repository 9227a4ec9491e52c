// Stand-in for the game (Minecraft 1.20.1): the fluid in a block: kind, amount (1..8), source and falling flags.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

public final class FluidState {
    private static final int[][] HORIZONTAL = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /** The state of a block without fluid. */
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY, 0, false, false);

    private final Fluid fluid;
    private final int amount;
    private final boolean source;
    private final boolean falling;

    /** Amount 8 for a source, 0 for no fluid. */
    public FluidState(Fluid fluid, int amount, boolean source, boolean falling) {
        this.fluid = fluid;
        this.amount = amount;
        this.source = source;
        this.falling = falling;
    }

    public boolean isEmpty() {
        return this.fluid == Fluid.EMPTY;
    }

    /** Is source. */
    public boolean m_76170_() {
        return this.source;
    }

    /** Is in the tag. */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return this.fluid.is(tag);
    }

    /** Own height: amount / 9 of a block. */
    public float m_76182_() {
        return this.amount / 9.0F;
    }

    /** Surface height in the block: a full block when the same fluid lies above, else the own height. */
    public float m_76155_(Level level, BlockPos pos) {
        return !this.isEmpty() && level.m_6425_(pos.offset(0, 1, 0)).fluid == this.fluid ? 1.0F : this.m_76182_();
    }

    /** Has the property: every state of a spreading fluid has {@code falling}. */
    public boolean m_61138_(Property<?> property) {
        return property == FlowingFluid.f_75947_ && this.fluid instanceof FlowingFluid;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!this.m_61138_(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return (T) (Boolean) this.falling;
    }

    /**
     * Horizontal flow direction (unit length, or zero): the sum over the four neighbours of the direction times
     * the height drop toward it. A neighbour with the same fluid counts with its own height, an open neighbour
     * (no fluid, no collision) with height 0; solid neighbours and other fluids do not count.
     */
    public Vec3 m_76179_(Level level, BlockPos pos) {
        double fx = 0.0;
        double fz = 0.0;
        for (int[] dir : HORIZONTAL) {
            BlockPos side = pos.offset(dir[0], 0, dir[1]);
            BlockState sideState = level.m_8055_(side);
            FluidState sideFluid = sideState.m_60819_();
            float drop = this.m_76182_();
            if (sideFluid.fluid == this.fluid) {
                drop -= sideFluid.m_76182_();
            } else if (!sideFluid.isEmpty() || !sideState.m_60812_(level, side).m_83281_()) {
                continue;
            }
            fx += dir[0] * drop;
            fz += dir[1] * drop;
        }
        double length = Math.sqrt(fx * fx + fz * fz);
        return this.isEmpty() || length < 1.0E-6 ? Vec3.f_82478_ : new Vec3(fx / length, 0.0, fz / length);
    }

    @Override
    public String toString() {
        return this.fluid + (this.isEmpty() ? "" : this.source ? "[source]" : "[amount=" + this.amount + ",falling=" + this.falling + "]");
    }
}
