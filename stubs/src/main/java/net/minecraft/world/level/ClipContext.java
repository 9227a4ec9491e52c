// Stand-in for the game (Minecraft 1.20.1): what a block ray test runs against.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    /** Which block shape the ray meets: the collision boxes. */
    public enum Block {
        COLLIDER
    }

    /** Which fluids the ray meets: none. */
    public enum Fluid {
        NONE
    }

    final Vec3 from;
    final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }
}
