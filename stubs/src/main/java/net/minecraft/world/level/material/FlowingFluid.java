// Stand-in for the game (Minecraft 1.20.1): a fluid that spreads, with a source state and flowing states.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraftforge.fluids.FluidType;

public class FlowingFluid extends Fluid {
    /** Falling: the fluid pours down from above. */
    public static final BooleanProperty f_75947_ = BooleanProperty.create("falling");

    public static final FlowingFluid WATER = new FlowingFluid("water", FluidType.WATER, FluidTags.f_13131_);
    public static final FlowingFluid LAVA = new FlowingFluid("lava", FluidType.LAVA, FluidTags.f_13132_);

    private final FluidState source;
    /** Flowing states by [amount - 1][falling ? 1 : 0]. */
    private final FluidState[][] flowing = new FluidState[8][2];

    protected FlowingFluid(String name, FluidType fluidType, TagKey<Fluid> tag) {
        super(name, fluidType, Set.of(tag));
        this.source = new FluidState(this, 8, true, false);
        for (int amount = 1; amount <= 8; amount++) {
            this.flowing[amount - 1][0] = new FluidState(this, amount, false, false);
            this.flowing[amount - 1][1] = new FluidState(this, amount, false, true);
        }
    }

    /** The source state: amount 8. */
    public FluidState source() {
        return this.source;
    }

    /** A flowing state with amount 1..8 (clamped). */
    public FluidState flowing(int amount, boolean falling) {
        return this.flowing[Math.max(1, Math.min(8, amount)) - 1][falling ? 1 : 0];
    }
}
