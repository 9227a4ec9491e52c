// Stand-in for the game (Minecraft 1.20.1): a fireball.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Fireball extends Entity {

    public Fireball(Level level) {
        super(level);
        setSize(1.0F, 1.0F);
    }
}
