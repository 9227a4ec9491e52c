// Stand-in for the game (Minecraft 1.20.1): the result of a ray test.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type {
        MISS, BLOCK
    }

    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** Where the ray hit, or its end on a miss. */
    public Vec3 m_82450_() {
        return this.location;
    }

    public abstract Type m_6662_();
}
