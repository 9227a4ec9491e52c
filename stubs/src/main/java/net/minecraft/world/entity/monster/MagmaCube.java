// Stand-in for the game (Minecraft 1.20.1): a magma cube (medium size).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class MagmaCube extends LivingEntity {

    public MagmaCube(Level level) {
        super(level);
        setSize(1.02F, 1.02F);
    }
}
