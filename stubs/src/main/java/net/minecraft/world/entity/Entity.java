// Stand-in for the game (Minecraft 1.20.1): an entity as plain data the host fills.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidType;

/**
 * Position, rotation, size and state flags are plain fields that the host sets, where Minecraft
 * derives them from ticking and synced data. Fluid depth is found by scanning the level's fluid
 * states on every call rather than cached once per tick. It reads 0 when there is no level, and
 * isInFluidType checks only water and lava. A non-finite yaw or pitch is dropped silently, where
 * Minecraft also logs it.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    public Level level;
    private double x, y, z;
    /** xo, yo, zo */
    public double f_19854_, f_19855_, f_19856_;
    public float yRot, xRot;
    /** yRotO */
    public float f_19859_;
    public float xRotO;
    /** fallDistance */
    public float f_19789_;
    public Vec3 deltaMovement = Vec3.f_82478_;
    public boolean onGround, inWater, swimming, sprinting, shiftKeyDown, invisible, onFire, removed, spectator, sleeping;
    public Pose pose = Pose.STANDING;
    public Entity vehicle;
    public float width = 0.6F, height = 1.8F;
    public int tickCount;
    private AABB box;

    protected Entity(Level level) {
        this.level = level;
        setPos(0, 0, 0);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float half = width / 2F;
        box = new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        setPos(x, y, z);
    }

    public void setOldPosAndRot() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        xRotO = xRot;
    }

    public void startRiding(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public void stopRiding() {
        vehicle = null;
    }

    public float getEyeHeight() {
        return height * 0.85F;
    }

    public int m_19879_() {
        return id;
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20318_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, x), Mth.m_14139_(partialTick, f_19855_, y),
                Mth.m_14139_(partialTick, f_19856_, z));
    }

    public Vec3 m_20299_(float partialTick) {
        return m_20318_(partialTick).m_82520_(0, getEyeHeight(), 0);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(new Vec3(x, y, z));
    }

    public AABB m_20191_() {
        return box;
    }

    public float m_20205_() {
        return width;
    }

    public float m_20206_() {
        return height;
    }

    public double m_20238_(Vec3 pos) {
        return pos.m_82557_(new Vec3(x, y, z));
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yaw) {
        if (Float.isFinite(yaw)) {
            yRot = yaw;
        }
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float pitch) {
        if (Float.isFinite(pitch)) {
            xRot = pitch;
        }
    }

    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.m_14179_(partialTick, f_19859_, yRot);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20334_(double dx, double dy, double dz) {
        deltaMovement = new Vec3(dx, dy, dz);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20069_() {
        return inWater;
    }

    public boolean m_6069_() {
        return swimming;
    }

    public boolean m_6067_() {
        return pose == Pose.SWIMMING;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    public Pose m_20089_() {
        return pose;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public boolean m_5833_() {
        return spectator;
    }

    public boolean m_6051_() {
        return onFire && !spectator;
    }

    public boolean m_213877_() {
        return removed;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean isInFluidType(BiPredicate<FluidType, Double> predicate) {
        for (FluidType type : new FluidType[] {FluidType.WATER, FluidType.LAVA}) {
            double depth = fluidHeight(type);
            if (depth > 0 && predicate.test(type, depth)) {
                return true;
            }
        }
        return false;
    }

    public boolean canSwimInFluidType(FluidType type) {
        return type == FluidType.WATER;
    }

    /** How far the fluid reaches up the bounding box, 0 when none touches it. */
    public double fluidHeight(FluidType type) {
        double depth = 0;
        if (level == null) {
            return 0;
        }
        for (int bx = Mth.m_14107_(box.f_82288_ + 0.001); bx <= Mth.m_14107_(box.f_82291_ - 0.001); bx++) {
            for (int by = Mth.m_14107_(box.f_82289_ + 0.001); by <= Mth.m_14107_(box.f_82292_ - 0.001); by++) {
                for (int bz = Mth.m_14107_(box.f_82290_ + 0.001); bz <= Mth.m_14107_(box.f_82293_ - 0.001); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    FluidState fluid = level.m_6425_(pos);
                    if (type == FluidType.WATER ? fluid.m_205070_(FluidTags.f_13131_)
                            : type == FluidType.LAVA && fluid.m_205070_(FluidTags.f_13132_)) {
                        depth = Math.max(depth, by + fluid.m_76155_(level, pos) - box.f_82289_);
                    }
                }
            }
        }
        return depth;
    }
}
