// Stand-in for the game (Minecraft 1.20.1): a fluid that spreads, with a source state and flowing states.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FlowingFluid extends Fluid {
    /** Falling: the fluid pours down from above. */
    public static final BooleanProperty f_75947_ = BooleanProperty.create("falling");

    public static final FlowingFluid WATER = new FlowingFluid("water", FluidTags.f_13131_);
    public static final FlowingFluid LAVA = new FlowingFluid("lava", FluidTags.f_13132_);

    protected FlowingFluid(String name, TagKey<Fluid> tag) {
        super(name, tag);
    }
}
