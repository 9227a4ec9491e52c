// Stand-in for the game (Minecraft 1.20.1): a named property of a block or fluid state.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
