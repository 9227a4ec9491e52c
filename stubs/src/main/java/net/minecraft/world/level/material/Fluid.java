// Stand-in for the game (Minecraft 1.20.1): a kind of fluid; plain fluids have only the empty state.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class Fluid {
    public static final Fluid EMPTY = new Fluid("empty", null);

    private final String name;
    private final TagKey<Fluid> tag;
    private final FluidState emptyState = new FluidState(this, 0, false, false);

    protected Fluid(String name, TagKey<Fluid> tag) {
        this.name = name;
        this.tag = tag;
    }

    /** The state of a block without this fluid in it (only meaningful for EMPTY). */
    public FluidState defaultFluidState() {
        return this.emptyState;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag != null && tag == this.tag;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
