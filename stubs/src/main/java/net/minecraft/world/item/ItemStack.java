// Stand-in for the game (Minecraft 1.20.1): a stack of items.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    /**
     * Only air counts as empty here; the game also treats stacks of count zero as empty.
     */
    public boolean m_41619_() {
        return item == Items.AIR;
    }

    public Item m_41720_() {
        return item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }
}
