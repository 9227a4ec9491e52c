// Stand-in for the game (Minecraft 1.20.1): the item types the game and host use.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = new Item("air", 0);
    public static final Item f_42573_ = new Item("filled_map", 0xFFE8DCB0);
    public static final Item f_42448_ = new Item("lava_bucket", 0xFFD8601E);
    public static final Item f_151079_ = new Item("glow_berries", 0xFFF2A93A);
    public static final Item TORCH = new BlockItem(Blocks.TORCH, 0xFFFFD25A);
    public static final Item STONE = new BlockItem(Blocks.STONE, 0xFF7F7F7F);

    private Items() {
    }
}
