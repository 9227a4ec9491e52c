// Stand-in for the game (Minecraft 1.20.1): the clouds option.
package net.minecraft.client;

public enum CloudStatus {
    OFF, FAST, FANCY
}
