// Stand-in for the game (Minecraft 1.20.1): a kind of status effect.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;
    /** Ticks to fade in and out; 0 for no factor data. */
    final int factorPadding;

    public MobEffect(String name, int factorPadding) {
        this.name = name;
        this.factorPadding = factorPadding;
    }

    @Override
    public String toString() {
        return name;
    }
}
