// Stand-in for the game (Minecraft 1.20.1): an item frame and the item in it.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    public ItemStack item = ItemStack.f_41583_;

    public ItemFrame(Level level) {
        super(level);
        setSize(0.5F, 0.5F);
    }

    public ItemStack m_31822_() {
        return item;
    }
}
