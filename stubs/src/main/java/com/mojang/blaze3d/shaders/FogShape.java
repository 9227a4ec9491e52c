// Stand-in for the game (Minecraft 1.20.1): the shape of the distance fog.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
