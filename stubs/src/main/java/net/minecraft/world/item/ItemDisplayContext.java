// Stand-in for the game (Minecraft 1.20.1): where an item is being displayed.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND
}
