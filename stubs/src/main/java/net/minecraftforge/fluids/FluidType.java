// Stand-in for the loader (Forge): the kind of a fluid, shared by its still and flowing forms.
package net.minecraftforge.fluids;

public final class FluidType {
    public static final FluidType WATER = new FluidType("water");
    public static final FluidType LAVA = new FluidType("lava");

    private final String name;

    private FluidType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
