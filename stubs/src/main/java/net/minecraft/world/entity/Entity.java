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

public abstract class Entity {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int id = NEXT_ID.incrementAndGet();
    public Level level;

    private double x;
    private double y;
    private double z;
    /** xo, yo, zo */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float yRot;
    public float xRot;
    /** yRotO */
    public float f_19859_;
    public float xRotO;
    /** fallDistance */
    public float f_19789_;

    public Vec3 deltaMovement = Vec3.f_82478_;
    public boolean onGround;
    public boolean inWater;
    public boolean swimming;
    public boolean sprinting;
    public boolean shiftKeyDown;
    public boolean invisible;
    public boolean onFire;
    public boolean removed;
    public boolean spectator;
    public boolean sleeping;
    public Pose pose = Pose.STANDING;
    public Entity vehicle;
    public float width = 0.6F;
    public float height = 1.8F;
    public int tickCount;
    private AABB box = new AABB(0, 0, 0, 0, 0, 0);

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

    /** Copies the current position and rotation into the previous ones (start of a tick). */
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

    /** Eye height above the feet. */
    public float getEyeHeight() {
        return height * 0.85F;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** position interpolated between the previous and the current tick */
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, x), Mth.m_14139_(partialTick, f_19855_, y),
                Mth.m_14139_(partialTick, f_19856_, z));
    }

    /** getEyePosition(partialTick) */
    public Vec3 m_20299_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, x), Mth.m_14139_(partialTick, f_19855_, y) + getEyeHeight(),
                Mth.m_14139_(partialTick, f_19856_, z));
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    /** getBoundingBox */
    public AABB m_20191_() {
        return box;
    }

    /** getBbWidth */
    public float m_20205_() {
        return width;
    }

    /** getBbHeight */
    public float m_20206_() {
        return height;
    }

    /** distanceToSqr */
    public double m_20238_(Vec3 pos) {
        double dx = x - pos.f_82479_;
        double dy = y - pos.f_82480_;
        double dz = z - pos.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** setYRot */
    public void m_146922_(float yaw) {
        if (Float.isFinite(yaw)) {
            yRot = yaw;
        }
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setXRot */
    public void m_146926_(float pitch) {
        if (Float.isFinite(pitch)) {
            xRot = pitch;
        }
    }

    /** getViewYRot */
    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.m_14179_(partialTick, f_19859_, yRot);
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20334_(double dx, double dy, double dz) {
        deltaMovement = new Vec3(dx, dy, dz);
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** isInWater */
    public boolean m_20069_() {
        return inWater;
    }

    /** isSwimming */
    public boolean m_6069_() {
        return swimming;
    }

    /** isVisuallySwimming */
    public boolean m_6067_() {
        return pose == Pose.SWIMMING;
    }

    /** isSprinting */
    public boolean m_20142_() {
        return sprinting;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** isCrouching */
    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    /** getPose */
    public Pose m_20089_() {
        return pose;
    }

    /** isInvisible */
    public boolean m_20145_() {
        return invisible;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return spectator;
    }

    /** displayFireAnimation */
    public boolean m_6051_() {
        return onFire && !spectator;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** getVehicle */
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

    /** How far the fluid reaches up the bounding box, 0 when the box does not touch it. */
    public double fluidHeight(FluidType type) {
        if (level == null) {
            return 0;
        }
        int x0 = Mth.m_14107_(box.f_82288_ + 0.001);
        int x1 = Mth.m_14107_(box.f_82291_ - 0.001);
        int y0 = Mth.m_14107_(box.f_82289_ + 0.001);
        int y1 = Mth.m_14107_(box.f_82292_ - 0.001);
        int z0 = Mth.m_14107_(box.f_82290_ + 0.001);
        int z1 = Mth.m_14107_(box.f_82293_ - 0.001);
        double depth = 0;
        for (int bx = x0; bx <= x1; bx++) {
            for (int by = y0; by <= y1; by++) {
                for (int bz = z0; bz <= z1; bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    FluidState fluid = level.m_6425_(pos);
                    boolean match = type == FluidType.WATER ? fluid.m_205070_(FluidTags.f_13131_)
                            : type == FluidType.LAVA && fluid.m_205070_(FluidTags.f_13132_);
                    if (!match) {
                        continue;
                    }
                    double top = by + fluid.m_76155_(level, pos);
                    if (top > box.f_82289_) {
                        depth = Math.max(depth, top - box.f_82289_);
                    }
                }
            }
        }
        return depth;
    }
}
