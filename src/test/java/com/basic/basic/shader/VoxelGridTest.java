package com.basic.basic.shader;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;

/** The voxel atlas and the material table the shader passes read. */
class VoxelGridTest {

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        Main.start(64, 48, gameDir);
    }

    /** A texture read back from GL, RGBA bytes per int. */
    static int[] read(int texture, int width, int height) {
        int[] pixels = new int[width * height];
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    /** The atlas texel of a world cell: slice y mod 128 in a grid of 16 x 8 slices of 256 x 256. */
    static int cell(int[] atlas, int x, int y, int z) {
        int s = Math.floorMod(y, 128);
        return atlas[((s >> 4) * 256 + Math.floorMod(z, 256)) * 4096 + (s & 15) * 256 + Math.floorMod(x, 256)];
    }

    @Test
    void builtSectionsLandInTheAtlasWithLightFluidCodesAndMaterials() {
        ClientLevel level = new ClientLevel();
        level.setBlock(new BlockPos(-3, -10, 9), Blocks.STONE.m_49966_());
        level.setBlock(new BlockPos(-2, -10, 9), Blocks.WATER.m_49966_());
        level.setBlock(new BlockPos(-3, -10, 10), Blocks.LAVA.m_49966_());
        level.setBlock(new BlockPos(-20, 20, 9), Blocks.STONE.m_49966_());
        level.relight();
        VoxelGrid grid = new VoxelGrid();
        for (int i = 0; i < 40; i++) {
            grid.update(level, -2.5, -8, 9.5);
        }
        int[] voxels = read(grid.textureId(), 4096, 2048);
        // Bytes R opacity, G sky light x 17, B block light x 16 + water code (lava: code x 16 + 15), A shape.
        assertEquals(0xB80000FF, cell(voxels, -3, -10, 9));
        assertEquals(0xB80000FF, cell(voxels, -20, 20, 9));
        assertEquals(0, cell(voxels, 9, -10, -3));
        // Open sky above the stone, block light 13 from the lava two steps away.
        assertEquals(0xB8D0FF00, cell(voxels, -3, -9, 9));
        int water = cell(voxels, -2, -10, 9);
        assertEquals(0, water & 255);
        assertEquals(1, water >> 16 & 15);
        int lava = cell(voxels, -3, -10, 10);
        assertEquals(255, lava & 255);
        assertEquals(15, lava >> 16 & 255);

        int[] ids = read(grid.materialTextureId(), 4096, 2048);
        int stone = cell(ids, -3, -10, 9) & 0xFFFF;
        assertEquals(stone, cell(ids, -20, 20, 9) & 0xFFFF);
        assertNotEquals(stone, cell(ids, -3, -10, 10) & 0xFFFF);
        // Slot 0 of the stone's row: its map colour 0x707070, fully opaque.
        assertEquals(0xFF707070, read(grid.materialTableId(), 512, 512)[stone / 16 * 512 + stone % 16 * 32]);
    }

    @Test
    void equalMaterialsShareAnIdUntilTheTableIsFull() {
        VoxelMaterials materials = new VoxelMaterials();
        materials.ensureTexture();
        List<AABB> slab = List.of(new AABB(0, 0, 0, 1, 0.5, 1));
        int first = materials.register(0x102030, 255, 0, 0, 0, slab);
        assertEquals(first, materials.register(0x102030, 255, 0, 0, 0, List.of(new AABB(0, 0, 0, 1, 0.5, 1))));
        assertNotEquals(first, materials.register(0x102030, 255, 0, 0, 0, List.of()));
        int id = 0;
        int rgb = 0;
        while (id < 8191) {
            id = materials.register(++rgb, 0, 0, 0, 0, List.of());
        }
        // Id 8191, the last of row 511, has the albedo 0x001FFD.
        assertEquals(0x00FD1F00, read(materials.textureId(), 512, 512)[511 * 512 + 15 * 32]);
        assertEquals(0, materials.register(++rgb, 0, 0, 0, 0, List.of()));
        assertEquals(first, materials.register(0x102030, 255, 0, 0, 0, slab));
    }
}
