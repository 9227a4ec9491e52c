// Stand-in for the game (Minecraft 1.20.1): the blocks the level is built from.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = register(new Block("air", new MapColor(0)).air());
    public static final Block STONE = register(new Block("stone", new MapColor(0x707070)));
    public static final Block GRASS_BLOCK = register(new Block("grass_block", new MapColor(0x7FB238)));
    public static final Block DIRT = register(new Block("dirt", new MapColor(0x976D4D)));
    public static final Block SAND = register(new Block("sand", new MapColor(0xF7E9A3)));
    public static final Block WATER = register(new LiquidBlock("water", new MapColor(0x4040FF), FlowingFluid.WATER));
    public static final Block LAVA = register(new LiquidBlock("lava", new MapColor(0xFF0000), FlowingFluid.LAVA).lightLevel(15));
    public static final Block TORCH = register(new Block("torch", new MapColor(0xFFD36B))
            .shape(VoxelShape.box(6, 0, 6, 10, 10, 10)).noCollision().noOcclusion().lightLevel(14));
    public static final Block f_50374_ = register(new HalfTransparentBlock("slime_block", new MapColor(0x7FB238)));
    /**
     * A plain block here, while the game's hay block is a pillar block with an axis property.
     */
    public static final Block f_50335_ = register(new Block("hay_block", new MapColor(0xE5E533)));
    public static final Block f_50183_ = register(new IronBarsBlock("iron_bars", new MapColor(0xA7A7A7)));

    private Blocks() {}

    private static Block register(Block block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", block.getName()), block);
    }
}
