// Stand-in for the game (Minecraft 1.20.1): a firework rocket.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Entity {

    public FireworkRocketEntity(Level level) {
        super(level);
        setSize(0.25F, 0.25F);
    }
}
