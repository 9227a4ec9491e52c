// Stand-in for the game (Minecraft 1.20.1): a block type with the properties its states share.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A full, colliding, occluding cube unless the chainable setters say otherwise. */
public class Block {
    private final String name;
    private final MapColor mapColor;
    private int lightEmission;
    private VoxelShape shape = VoxelShape.block();
    private VoxelShape collisionShape = VoxelShape.block();
    private boolean canOcclude = true;
    private boolean air;
    protected BlockState defaultState;

    public Block(String name, MapColor mapColor) {
        this.name = name;
        this.mapColor = mapColor;
        this.defaultState = new BlockState(this, FluidState.EMPTY);
    }

    public BlockState m_49966_() {
        return this.defaultState;
    }

    /** Whether a shape fills the whole unit cube (its boxes are assumed not to overlap). */
    public static boolean m_49916_(VoxelShape shape) {
        if (shape.m_83281_()) {
            return false;
        }
        AABB bounds = shape.m_83215_();
        double eps = 1.0E-7;
        if (bounds.f_82288_ > eps || bounds.f_82289_ > eps || bounds.f_82290_ > eps
                || bounds.f_82291_ < 1 - eps || bounds.f_82292_ < 1 - eps || bounds.f_82293_ < 1 - eps) {
            return false;
        }
        // Summing box volumes counts overlapping boxes twice, so overlapping boxes can pass as a
        // full cube here, unlike the game, which compares the shape with a full cube directly.
        double volume = 0.0;
        for (AABB box : shape.m_83299_()) {
            volume += box.m_82362_() * box.m_82376_() * box.m_82385_();
        }
        return volume >= 1 - eps;
    }

    public Block lightLevel(int level) {
        this.lightEmission = level;
        return this;
    }

    public Block shape(VoxelShape shape) {
        this.shape = shape;
        this.collisionShape = shape;
        return this;
    }

    public Block noCollision() {
        this.collisionShape = VoxelShape.empty();
        return this;
    }

    /** The block does not hide its neighbours' faces. */
    public Block noOcclusion() {
        this.canOcclude = false;
        return this;
    }

    public Block air() {
        this.air = true;
        return this.shape(VoxelShape.empty()).noOcclusion();
    }

    public String getName() {
        return this.name;
    }

    public MapColor getMapColor() {
        return this.mapColor;
    }

    public int getLightEmission() {
        return this.lightEmission;
    }

    public VoxelShape getShape() {
        return this.shape;
    }

    public VoxelShape getCollisionShape() {
        return this.collisionShape;
    }

    public boolean canOcclude() {
        return this.canOcclude;
    }

    public boolean isAir() {
        return this.air;
    }

    @Override
    public String toString() {
        return "Block{" + this.name + "}";
    }
}
