// Stand-in for the game (Minecraft 1.20.1): what the camera is inside of, for fog.
package net.minecraft.world.level.material;

public enum FogType {
    NONE, WATER, LAVA
}
