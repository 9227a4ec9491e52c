// Stand-in for the game (Minecraft 1.20.1): a boat.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Boat extends Entity {

    public Boat(Level level) {
        super(level);
        setSize(1.375F, 0.5625F);
    }
}
