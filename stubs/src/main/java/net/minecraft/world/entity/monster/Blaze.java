// Stand-in for the game (Minecraft 1.20.1): a blaze.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Blaze extends LivingEntity {

    public Blaze(Level level) {
        super(level);
        setSize(0.6F, 1.8F);
    }
}
