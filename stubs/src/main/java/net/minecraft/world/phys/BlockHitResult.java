// Stand-in for the game (Minecraft 1.20.1): a ray test against blocks.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    public BlockHitResult(Vec3 location, Type type) {
        super(location, type);
    }
}
