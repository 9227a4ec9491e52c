// Stand-in for the game (Minecraft 1.20.1): base of the glass blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.MapColor;

public abstract class AbstractGlassBlock extends HalfTransparentBlock {
    protected AbstractGlassBlock(String name, MapColor mapColor) {
        super(name, mapColor);
    }
}
