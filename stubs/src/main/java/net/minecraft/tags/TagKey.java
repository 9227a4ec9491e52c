// Stand-in for the game (Minecraft 1.20.1): the id of a tag.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceLocation location;

    public TagKey(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "TagKey[" + this.location + "]";
    }
}
