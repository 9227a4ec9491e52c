// Stand-in for the game (Minecraft 1.20.1): a see-through full block (slime, ice).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.MapColor;

public class HalfTransparentBlock extends Block {
    public HalfTransparentBlock(String name, MapColor mapColor) {
        super(name, mapColor);
        this.noOcclusion();
    }
}
