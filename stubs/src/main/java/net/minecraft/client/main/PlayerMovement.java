// Stand-in for the game (Minecraft 1.20.1): the local player's movement input and plain physics for one tick.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Options;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public final class PlayerMovement {
    private static final double WALK_ACCEL = 0.098;
    private static final double AIR_ACCEL = 0.02;
    private static final double WATER_ACCEL = 0.02;
    private static final double SPRINT_FACTOR = 1.3;
    private static final double SNEAK_FACTOR = 0.3;
    private static final double GROUND_FRICTION = 0.546;
    private static final double AIR_FRICTION = 0.91;
    private static final double WATER_DRAG = 0.8;
    private static final double GRAVITY = 0.08;
    private static final double JUMP = 0.42;
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private PlayerMovement() {
    }

    /** Reads the movement keys into the player's input, then lets the handlers change it. */
    public static void readInput(LocalPlayer player, Options options) {
        if (player.input == null) {
            player.input = new Input();
        }
        Input input = player.input;
        input.up = options.keyUp.m_90857_();
        input.down = options.keyDown.m_90857_();
        input.left = options.keyLeft.m_90857_();
        input.right = options.keyRight.m_90857_();
        input.jumping = options.f_92089_.m_90857_();
        input.shiftKeyDown = options.keyShift.m_90857_();
        input.forwardImpulse = (input.up ? 1.0F : 0.0F) - (input.down ? 1.0F : 0.0F);
        input.f_108566_ = (input.left ? 1.0F : 0.0F) - (input.right ? 1.0F : 0.0F);
        player.shiftKeyDown = input.shiftKeyDown;
        // Crouching follows the sneak key from this tick on, so the handlers see it.
        player.updatePose();
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input));
        if (player.m_6047_()) {
            input.forwardImpulse *= (float) SNEAK_FACTOR;
            input.f_108566_ *= (float) SNEAK_FACTOR;
        }
        boolean wantsSprint = options.keySprint.m_90857_() || player.sprinting;
        player.sprinting = wantsSprint && input.forwardImpulse > 0.8F && !player.m_6047_();
        player.f_20900_ = input.f_108566_;
        player.zza = input.forwardImpulse;
    }

    /** Walk, sprint, sneak, jump and swim; gravity; collision with block boxes; fall distance; fluid flags. */
    public static void move(LocalPlayer player) {
        Input input = player.input;
        Entity vehicle = player.m_20202_();
        if (vehicle != null) {
            if (input.shiftKeyDown) {
                player.stopRiding();
            } else {
                player.setPos(vehicle.m_20185_(), vehicle.m_20186_() + vehicle.m_20206_() * 0.5, vehicle.m_20189_());
                player.m_20334_(0.0, 0.0, 0.0);
                player.f_19789_ = 0.0F;
                afterMove(player);
                return;
            }
        }
        Vec3 v = player.m_20184_();
        double vx = v.f_82479_;
        double vy = v.f_82480_;
        double vz = v.f_82481_;
        float yaw = player.m_146908_();
        double forward = input.forwardImpulse;
        double strafe = input.f_108566_;
        double length = forward * forward + strafe * strafe;
        if (length > 1.0) {
            length = Math.sqrt(length);
            forward /= length;
            strafe /= length;
        }
        double sin = Mth.m_14031_(yaw * DEG_TO_RAD);
        double cos = Mth.m_14089_(yaw * DEG_TO_RAD);
        boolean inWater = player.m_20069_();
        double accel;
        if (inWater) {
            accel = WATER_ACCEL * (player.swimming ? 1.5 : 1.0);
        } else if (player.m_20096_()) {
            accel = WALK_ACCEL;
        } else {
            accel = AIR_ACCEL;
        }
        if (player.sprinting) {
            accel *= SPRINT_FACTOR;
        }
        // Yaw 0 faces +Z; +1 strafe is to the left (+X at yaw 0).
        vx += (strafe * cos - forward * sin) * accel;
        vz += (forward * cos + strafe * sin) * accel;
        if (player.swimming) {
            // Swimming follows the view up and down.
            vy += -Mth.m_14031_(player.m_146909_() * DEG_TO_RAD) * forward * accel;
        }
        if (input.jumping) {
            if (inWater) {
                vy += 0.04;
            } else if (player.m_20096_()) {
                vy = JUMP;
                if (player.sprinting) {
                    vx -= sin * 0.2;
                    vz += cos * 0.2;
                }
            }
        }
        if (inWater && input.shiftKeyDown) {
            vy -= 0.04;
        }

        double[] moved = collide(player, vx, vy, vz);
        boolean hitX = moved[0] != vx;
        boolean hitY = moved[1] != vy;
        boolean hitZ = moved[2] != vz;
        boolean onGround = hitY && vy < 0.0;
        player.setPos(player.m_20185_() + moved[0], player.m_20186_() + moved[1], player.m_20189_() + moved[2]);
        if (hitX) {
            vx = 0.0;
        }
        if (hitY) {
            vy = 0.0;
        }
        if (hitZ) {
            vz = 0.0;
        }

        if (onGround) {
            player.f_19789_ = 0.0F;
        } else if (moved[1] < 0.0) {
            player.f_19789_ -= (float) moved[1];
        }
        player.onGround = onGround;

        if (inWater) {
            vx *= WATER_DRAG;
            vy = vy * WATER_DRAG - (player.swimming ? 0.0 : GRAVITY / 4.0);
            vz *= WATER_DRAG;
            // Pushing against the edge of a pool while swimming up lifts the player out.
            if ((hitX || hitZ) && input.jumping) {
                vy = 0.3;
            }
        } else {
            double friction = onGround ? GROUND_FRICTION : AIR_FRICTION;
            vx *= friction;
            vz *= friction;
            vy = (vy - GRAVITY) * 0.98;
        }
        if ((hitX || hitZ) && !inWater) {
            player.sprinting = false;
        }
        player.m_20334_(Math.abs(vx) < 0.003 ? 0.0 : vx, vy, Math.abs(vz) < 0.003 ? 0.0 : vz);
        afterMove(player);
    }

    /** Fluid flags, pose and size, body turn, swim amount, eyes adapting under water (over 30 s), animation. */
    private static void afterMove(LocalPlayer player) {
        boolean eyeInWater = updateFluidState(player);
        player.updatePose();
        updateBodyYaw(player);
        player.swimAmount = Mth.m_14036_(player.swimAmount + (player.m_6067_() ? 0.09F : -0.09F), 0.0F, 1.0F);
        player.waterVision = eyeInWater ? Math.min(1.0F, player.waterVision + 1.0F / 600.0F) : 0.0F;
        player.tickAnimation();
    }

    /** The body turns toward the head while walking and keeps within 50 degrees of it otherwise. */
    private static void updateBodyYaw(LocalPlayer player) {
        double dx = player.m_20185_() - player.f_19854_;
        double dz = player.m_20189_() - player.f_19856_;
        float diff = wrapDegrees(player.m_146908_() - player.f_20883_);
        if (dx * dx + dz * dz > 2.5E-7) {
            player.f_20883_ += diff * 0.3F;
            diff = wrapDegrees(player.m_146908_() - player.f_20883_);
        }
        if (Math.abs(diff) > 50.0F) {
            player.f_20883_ += diff - Math.signum(diff) * 50.0F;
        }
    }

    private static float wrapDegrees(float degrees) {
        return degrees - 360.0F * (float) Math.floor((degrees + 180.0F) / 360.0F);
    }

    /**
     * In water when the box reaches below a water surface; swimming when sprinting with the eyes under water.
     * Answers whether the eyes are under water.
     */
    public static boolean updateFluidState(LocalPlayer player) {
        Level level = player.level;
        AABB box = player.m_20191_();
        boolean inWater = false;
        int x0 = Mth.m_14107_(box.f_82288_ + 0.001);
        int x1 = Mth.m_14107_(box.f_82291_ - 0.001);
        int y0 = Mth.m_14107_(box.f_82289_ + 0.001);
        int y1 = Mth.m_14107_(box.f_82292_ - 0.001);
        int z0 = Mth.m_14107_(box.f_82290_ + 0.001);
        int z1 = Mth.m_14107_(box.f_82293_ - 0.001);
        for (int x = x0; x <= x1 && !inWater; x++) {
            for (int y = y0; y <= y1 && !inWater; y++) {
                for (int z = z0; z <= z1 && !inWater; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    FluidState fluid = level.m_6425_(pos);
                    if (fluid.m_205070_(FluidTags.f_13131_) && box.f_82289_ + 0.001 < y + fluid.m_76155_(level, pos)) {
                        inWater = true;
                    }
                }
            }
        }
        player.inWater = inWater;
        if (inWater) {
            player.f_19789_ = 0.0F;
        }
        double eyeY = player.m_20299_(1.0F).f_82480_;
        BlockPos eye = BlockPos.m_274446_(new Vec3(player.m_20185_(), eyeY, player.m_20189_()));
        FluidState eyeFluid = level.m_6425_(eye);
        boolean eyeInWater = eyeFluid.m_205070_(FluidTags.f_13131_) && eyeY < eye.m_123342_() + eyeFluid.m_76155_(level, eye);
        player.swimming = player.sprinting && eyeInWater && player.m_20202_() == null;
        return eyeInWater;
    }

    /** The motion cut short by block collision boxes, along y, then x, then z. */
    private static double[] collide(Entity entity, double dx, double dy, double dz) {
        AABB box = entity.m_20191_();
        List<AABB> boxes = blockBoxes(entity.level, box, dx, dy, dz);
        double minX = box.f_82288_;
        double minY = box.f_82289_;
        double minZ = box.f_82290_;
        double maxX = box.f_82291_;
        double maxY = box.f_82292_;
        double maxZ = box.f_82293_;
        for (AABB b : boxes) {
            if (overlaps(b.f_82288_, b.f_82291_, minX, maxX) && overlaps(b.f_82290_, b.f_82293_, minZ, maxZ)) {
                dy = clip(dy, b.f_82289_, b.f_82292_, minY, maxY);
            }
        }
        minY += dy;
        maxY += dy;
        for (AABB b : boxes) {
            if (overlaps(b.f_82289_, b.f_82292_, minY, maxY) && overlaps(b.f_82290_, b.f_82293_, minZ, maxZ)) {
                dx = clip(dx, b.f_82288_, b.f_82291_, minX, maxX);
            }
        }
        minX += dx;
        maxX += dx;
        for (AABB b : boxes) {
            if (overlaps(b.f_82289_, b.f_82292_, minY, maxY) && overlaps(b.f_82288_, b.f_82291_, minX, maxX)) {
                dz = clip(dz, b.f_82290_, b.f_82293_, minZ, maxZ);
            }
        }
        return new double[] {dx, dy, dz};
    }

    private static boolean overlaps(double aMin, double aMax, double bMin, double bMax) {
        return aMin < bMax - 1.0E-7 && aMax > bMin + 1.0E-7;
    }

    /** Shortens a move along one axis so the box [min, max] stops at the obstacle [bMin, bMax]. */
    private static double clip(double d, double bMin, double bMax, double min, double max) {
        if (d > 0.0 && bMin >= max - 1.0E-7) {
            return Math.min(d, bMin - max);
        }
        if (d < 0.0 && bMax <= min + 1.0E-7) {
            return Math.max(d, bMax - min);
        }
        return d;
    }

    private static List<AABB> blockBoxes(Level level, AABB box, double dx, double dy, double dz) {
        List<AABB> boxes = new ArrayList<>();
        int x0 = Mth.m_14107_(Math.min(box.f_82288_, box.f_82288_ + dx)) - 1;
        int x1 = Mth.m_14107_(Math.max(box.f_82291_, box.f_82291_ + dx)) + 1;
        int y0 = Mth.m_14107_(Math.min(box.f_82289_, box.f_82289_ + dy)) - 1;
        int y1 = Mth.m_14107_(Math.max(box.f_82292_, box.f_82292_ + dy)) + 1;
        int z0 = Mth.m_14107_(Math.min(box.f_82290_, box.f_82290_ + dz)) - 1;
        int z1 = Mth.m_14107_(Math.max(box.f_82293_, box.f_82293_ + dz)) + 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB b : level.m_8055_(pos).m_60812_(level, pos).m_83299_()) {
                        boxes.add(b.m_82386_(x, y, z));
                    }
                }
            }
        }
        return boxes;
    }
}
