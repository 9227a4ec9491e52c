// Stand-in for the game (Minecraft 1.20.1): a kind of fluid.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/**
 * Tag membership here is one fixed tag compared by identity, whereas the game's Fluid is abstract
 * and reads its tags from its registry holder.
 */
public class Fluid {
    public static final Fluid EMPTY = new Fluid("empty", null);

    private final String name;
    private final TagKey<Fluid> tag;

    protected Fluid(String name, TagKey<Fluid> tag) {
        this.name = name;
        this.tag = tag;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag != null && tag == this.tag;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
