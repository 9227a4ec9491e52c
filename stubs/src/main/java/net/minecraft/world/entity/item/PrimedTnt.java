// Stand-in for the game (Minecraft 1.20.1): lit TNT with its fuse.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    public int fuse = 80;

    public PrimedTnt(Level level) {
        super(level);
        setSize(0.98F, 0.98F);
    }

    public int m_32100_() {
        return fuse;
    }
}
