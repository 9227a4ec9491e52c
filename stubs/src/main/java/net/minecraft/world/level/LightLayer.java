// Stand-in for the game (Minecraft 1.20.1): the two kinds of light.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
