// Stand-in for the game (Minecraft 1.20.1): the ender dragon's fireball.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class DragonFireball extends Entity {

    public DragonFireball(Level level) {
        super(level);
        setSize(1.0F, 1.0F);
    }
}
