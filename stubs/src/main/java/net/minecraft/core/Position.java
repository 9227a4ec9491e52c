// Stand-in for the game (Minecraft 1.20.1): a point with double coordinates.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
