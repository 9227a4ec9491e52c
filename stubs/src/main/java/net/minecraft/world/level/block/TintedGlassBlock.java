// Stand-in for the game (Minecraft 1.20.1): tinted glass, which lets no light through.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.MapColor;

public class TintedGlassBlock extends AbstractGlassBlock {
    public TintedGlassBlock(String name, MapColor mapColor) {
        super(name, mapColor);
    }
}
