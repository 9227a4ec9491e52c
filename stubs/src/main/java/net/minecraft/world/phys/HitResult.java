// Stand-in for the game (Minecraft 1.20.1): the result of a ray test.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type {
        MISS, BLOCK
    }

    private final Vec3 location;
    private final Type type;

    protected HitResult(Vec3 location, Type type) {
        this.location = location;
        this.type = type;
    }

    /** Where the ray hit, or its end on a miss. */
    public Vec3 m_82450_() {
        return this.location;
    }

    public Type m_6662_() {
        return this.type;
    }
}
