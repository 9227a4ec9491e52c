// Stand-in for the game (Minecraft 1.20.1): builds the small level the client starts in and places the player.
package net.minecraft.client.main;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class LevelBuilder {
    /** Top of the grass: the grass blocks sit at y 63. */
    public static final int GROUND_Y = 64;
    /** Half the width of the square of ground, around x = z = 0. */
    public static final int RADIUS = 24;
    /** The pool: x -3..3, z 4..10, water y 60..63 (4 deep) on a sand floor. */
    public static final int POOL_X0 = -3;
    public static final int POOL_X1 = 3;
    public static final int POOL_Z0 = 4;
    public static final int POOL_Z1 = 10;
    public static final int POOL_BOTTOM = 60;

    private LevelBuilder() {
    }

    /** Flat grass with a pool of water and a boat, a stone pillar, a small lava pool and a torch; lit. */
    public static ClientLevel build() {
        ClientLevel level = new ClientLevel();
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                fill(level, x, 56, z, x, 59, z, Blocks.STONE);
                fill(level, x, 60, z, x, 62, z, Blocks.DIRT);
                set(level, x, GROUND_Y - 1, z, Blocks.GRASS_BLOCK);
            }
        }
        fill(level, POOL_X0, POOL_BOTTOM - 1, POOL_Z0, POOL_X1, POOL_BOTTOM - 1, POOL_Z1, Blocks.SAND);
        fill(level, POOL_X0, POOL_BOTTOM, POOL_Z0, POOL_X1, GROUND_Y - 1, POOL_Z1, Blocks.WATER);
        fill(level, 5, GROUND_Y, 6, 5, GROUND_Y + 3, 6, Blocks.STONE);
        fill(level, -7, GROUND_Y - 2, 4, -5, GROUND_Y - 2, 6, Blocks.STONE);
        fill(level, -7, GROUND_Y - 1, 4, -6, GROUND_Y - 1, 5, Blocks.LAVA);
        set(level, 2, GROUND_Y, 2, Blocks.TORCH);
        level.dayTime = 6000L;
        level.relight();

        Boat boat = new Boat(level);
        boat.setPos(0.5, GROUND_Y - 1 + level.m_6425_(new BlockPos(0, GROUND_Y - 1, 7)).m_76155_(level,
                new BlockPos(0, GROUND_Y - 1, 7)), 7.5);
        boat.setOldPosAndRot();
        level.addEntity(boat);
        return level;
    }

    /** The local player on the grass at (0.5, 64, 0.5), looking toward the pool (+Z) and a little down. */
    public static LocalPlayer placePlayer(ClientLevel level) {
        LocalPlayer player = new LocalPlayer(level);
        if (player.input == null) {
            player.input = new Input();
        }
        player.setPos(0.5, GROUND_Y, 0.5);
        player.m_146922_(0.0F);
        player.m_146926_(20.0F);
        player.onGround = true;
        player.setOldPosAndRot();
        level.addEntity(player);
        PlayerMovement.updateFluidState(player);
        return player;
    }

    private static void set(ClientLevel level, int x, int y, int z, Block block) {
        level.setBlock(new BlockPos(x, y, z), block.m_49966_());
    }

    private static void fill(ClientLevel level, int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    set(level, x, y, z, block);
                }
            }
        }
    }
}
