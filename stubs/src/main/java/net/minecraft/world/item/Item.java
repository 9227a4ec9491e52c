// Stand-in for the game (Minecraft 1.20.1): an item type with the colour it is drawn in.
package net.minecraft.world.item;

public class Item {
    private final String name;
    /** ARGB colour it is drawn in. */
    public int color;

    public Item(String name, int color) {
        this.name = name;
        this.color = color;
    }

    @Override
    public String toString() {
        return name;
    }
}
