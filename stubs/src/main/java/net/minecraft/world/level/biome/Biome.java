// Stand-in for the game (Minecraft 1.20.1): a biome, reduced to its weather and sky colour.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    public enum Precipitation {
        NONE, RAIN, SNOW
    }

    public Precipitation precipitation = Precipitation.RAIN;
    /** Sky colour 0xRRGGBB at full daylight. */
    public int skyColor = 0x78A7FF;

    /** What falls at the position when it rains. */
    public Precipitation m_264600_(BlockPos pos) {
        return this.precipitation;
    }
}
