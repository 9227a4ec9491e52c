// Stand-in for the game (Minecraft 1.20.1): how a dimension's sky is drawn.
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
    public enum SkyType {
        NONE, NORMAL, END
    }

    private final SkyType skyType;

    public DimensionSpecialEffects(SkyType skyType) {
        this.skyType = skyType;
    }

    public SkyType m_108883_() {
        return this.skyType;
    }
}
