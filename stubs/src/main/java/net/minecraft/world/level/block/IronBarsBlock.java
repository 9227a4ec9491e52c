// Stand-in for the game (Minecraft 1.20.1): bars and panes; without neighbours to connect to, a thin post.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

public class IronBarsBlock extends Block {
    public IronBarsBlock(String name, MapColor mapColor) {
        super(name, mapColor);
        this.shape(VoxelShape.box(7, 0, 7, 9, 16, 9)).noOcclusion();
    }
}
