// Stand-in for the game (Minecraft 1.20.1): an item that places a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this(block, mapColor(block));
    }

    public BlockItem(Block block, int color) {
        super(String.valueOf(block), color);
        this.block = block;
    }

    private static int mapColor(Block block) {
        MapColor color = block.m_49966_().m_284242_(null, new BlockPos(0, 0, 0));
        return color != null && color.f_283871_ != 0 ? 0xFF000000 | color.f_283871_ : 0xFF909090;
    }

    public Block m_40614_() {
        return block;
    }
}
