// Stand-in for the game (Minecraft 1.20.1): the colour a block shows on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    /** Colour as 0xRRGGBB; 0 for none. */
    public final int f_283871_;

    public MapColor(int rgb) {
        this.f_283871_ = rgb;
    }
}
