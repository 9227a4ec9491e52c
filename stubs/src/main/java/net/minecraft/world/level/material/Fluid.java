// Stand-in for the game (Minecraft 1.20.1): a kind of fluid; plain fluids have only the empty state.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.fluids.FluidType;

public class Fluid {
    /** No fluid. */
    public static final Fluid EMPTY = new Fluid("empty", FluidType.EMPTY, Set.of());

    private final String name;
    private final FluidType fluidType;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState emptyState;

    protected Fluid(String name, FluidType fluidType, Set<TagKey<Fluid>> tags) {
        this.name = name;
        this.fluidType = fluidType;
        this.tags = Set.copyOf(tags);
        this.emptyState = new FluidState(this, 0, false, false);
    }

    /** The state of a block without this fluid in it (only meaningful for EMPTY). */
    public FluidState defaultFluidState() {
        return this.emptyState;
    }

    public FluidType getFluidType() {
        return this.fluidType;
    }

    public boolean is(TagKey<Fluid> tag) {
        return this.tags.contains(tag);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
