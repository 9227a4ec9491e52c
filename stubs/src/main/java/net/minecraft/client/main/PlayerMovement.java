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
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fluids.FluidType;

public final class PlayerMovement {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private PlayerMovement() {
    }

    /**
     * Reads the movement keys into the player's input, then lets the handlers change it. Jump pressed again while
     * falling opens the elytra.
     */
    public static void readInput(LocalPlayer player, Options options) {
        Input input = player.input;
        boolean wasJumping = input.jumping;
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
        if (input.jumping && !wasJumping && !player.m_20096_() && !player.m_20069_() && player.m_20202_() == null
                && player.m_20184_().f_82480_ < 0.0) {
            player.fallFlying = true;
        }
        if (player.m_6047_()) {
            input.forwardImpulse *= 0.3F;
            input.f_108566_ *= 0.3F;
        }
        player.sprinting = (options.keySprint.m_90857_() || player.sprinting) && input.forwardImpulse > 0.8F
                && !player.m_6047_();
        player.f_20900_ = input.f_108566_;
        player.zza = input.forwardImpulse;
    }

    /** Walk, sprint, sneak, jump, swim and glide; gravity; collision with block boxes; fall distance; fluid flags. */
    public static void move(LocalPlayer player) {
        Input input = player.input;
        Entity vehicle = player.m_20202_();
        if (vehicle != null && input.shiftKeyDown) {
            player.stopRiding();
        } else if (vehicle != null) {
            player.setPos(vehicle.m_20185_(), vehicle.m_20186_() + vehicle.m_20206_() * 0.5, vehicle.m_20189_());
            player.m_20334_(0.0, 0.0, 0.0);
            player.f_19789_ = 0.0F;
            afterMove(player);
            return;
        }
        Vec3 v = player.m_20184_();
        double vx = v.f_82479_;
        double vy = v.f_82480_;
        double vz = v.f_82481_;
        double forward = input.forwardImpulse;
        double strafe = input.f_108566_;
        double length = Math.sqrt(forward * forward + strafe * strafe);
        if (length > 1.0) {
            forward /= length;
            strafe /= length;
        }
        double sin = Mth.m_14031_(player.m_146908_() * DEG_TO_RAD);
        double cos = Mth.m_14089_(player.m_146908_() * DEG_TO_RAD);
        boolean inWater = player.m_20069_();
        double accel = inWater ? 0.02 * (player.swimming ? 1.5 : 1.0) : player.m_20096_() ? 0.098 : 0.02;
        if (player.sprinting) {
            accel *= 1.3;
        }
        // Yaw 0 faces +Z; +1 strafe is to the left (+X at yaw 0).
        vx += (strafe * cos - forward * sin) * accel;
        vz += (forward * cos + strafe * sin) * accel;
        if (player.swimming) {
            // Swimming follows the view up and down.
            vy += -Mth.m_14031_(player.m_146909_() * DEG_TO_RAD) * forward * accel;
        }
        if (player.fallFlying) {
            // Gliding: the motion turns toward the look direction and never stops sinking.
            double pitch = player.m_146909_() * DEG_TO_RAD;
            double glideY = Math.min(-0.08, -Math.sin(pitch) * 0.5);
            vx += (-sin * Math.cos(pitch) * 0.5 - vx) * 0.1;
            vy += (glideY - vy) * 0.1;
            vz += (cos * Math.cos(pitch) * 0.5 - vz) * 0.1;
        } else if (input.jumping && inWater) {
            vy += 0.04;
        } else if (input.jumping && player.m_20096_()) {
            vy = 0.42;
            if (player.sprinting) {
                vx -= sin * 0.2;
                vz += cos * 0.2;
            }
        }
        if (inWater && input.shiftKeyDown) {
            vy -= 0.04;
        }

        double[] moved = collide(player, vx, vy, vz);
        boolean hitHorizontal = moved[0] != vx || moved[2] != vz;
        boolean onGround = moved[1] != vy && vy < 0.0;
        player.setPos(player.m_20185_() + moved[0], player.m_20186_() + moved[1], player.m_20189_() + moved[2]);
        vx = moved[0] != vx ? 0.0 : vx;
        vy = moved[1] != vy ? 0.0 : vy;
        vz = moved[2] != vz ? 0.0 : vz;
        if (onGround) {
            player.f_19789_ = 0.0F;
        } else if (moved[1] < 0.0) {
            player.f_19789_ -= (float) moved[1];
        }
        player.onGround = onGround;

        if (inWater) {
            vx *= 0.8;
            // A slow sink, about what the mod's buoyancy balances at 1.3 blocks of submersion.
            vy = vy * 0.8 - (player.swimming ? 0.0 : 0.005);
            vz *= 0.8;
            // Pushing against the edge of a pool while swimming up lifts the player out.
            if (hitHorizontal && input.jumping) {
                vy = 0.3;
            }
        } else if (!player.fallFlying) {
            double friction = onGround ? 0.546 : 0.91;
            vx *= friction;
            vz *= friction;
            vy = (vy - 0.08) * 0.98;
            player.sprinting &= !hitHorizontal;
        }
        player.m_20334_(Math.abs(vx) < 0.003 ? 0.0 : vx, vy, Math.abs(vz) < 0.003 ? 0.0 : vz);
        afterMove(player);
    }

    /** Fluid flags, pose and size, body turn, swim amount, eyes adapting under water (over 30 s), animation. */
    private static void afterMove(LocalPlayer player) {
        boolean eyeInWater = updateFluidState(player);
        player.fallFlying &= !player.m_20096_() && !player.m_20069_() && player.m_20202_() == null;
        player.updatePose();
        // The body turns toward the head while walking and keeps within 50 degrees of it otherwise.
        double dx = player.m_20185_() - player.f_19854_;
        double dz = player.m_20189_() - player.f_19856_;
        if (dx * dx + dz * dz > 2.5E-7) {
            player.f_20883_ += wrapDegrees(player.m_146908_() - player.f_20883_) * 0.3F;
        }
        float diff = wrapDegrees(player.m_146908_() - player.f_20883_);
        if (Math.abs(diff) > 50.0F) {
            player.f_20883_ += diff - Math.signum(diff) * 50.0F;
        }
        player.swimAmount = Mth.m_14036_(player.swimAmount + (player.m_6067_() ? 0.09F : -0.09F), 0.0F, 1.0F);
        player.waterVision = eyeInWater ? Math.min(1.0F, player.waterVision + 1.0F / 600.0F) : 0.0F;
        player.tickAnimation();
    }

    private static float wrapDegrees(float degrees) {
        return degrees - 360.0F * (float) Math.floor((degrees + 180.0F) / 360.0F);
    }

    /** Sets the in-water and swimming flags (swimming: sprinting with the eyes under water); true when the eyes are. */
    static boolean updateFluidState(LocalPlayer player) {
        player.inWater = player.isInFluidType((type, depth) -> type == FluidType.WATER && depth > 0.001);
        if (player.inWater) {
            player.f_19789_ = 0.0F;
        }
        Vec3 eyePos = player.m_20299_(1.0F);
        BlockPos eye = BlockPos.m_274446_(eyePos);
        FluidState fluid = player.level.m_6425_(eye);
        boolean eyeInWater = fluid.m_205070_(FluidTags.f_13131_)
                && eyePos.f_82480_ < eye.m_123342_() + fluid.m_76155_(player.level, eye);
        player.swimming = player.sprinting && eyeInWater && player.m_20202_() == null;
        return eyeInWater;
    }

    /** The motion cut short by the block collision boxes, along y, then x, then z. */
    private static double[] collide(Entity entity, double dx, double dy, double dz) {
        AABB box = entity.m_20191_();
        double[] d = {dx, dy, dz};
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        int[] lo = new int[3];
        int[] hi = new int[3];
        for (int a = 0; a < 3; a++) {
            lo[a] = Mth.m_14107_(min[a] + Math.min(0.0, d[a])) - 1;
            hi[a] = Mth.m_14107_(max[a] + Math.max(0.0, d[a])) + 1;
        }
        List<AABB> boxes = new ArrayList<>();
        for (int x = lo[0]; x <= hi[0]; x++) {
            for (int y = lo[1]; y <= hi[1]; y++) {
                for (int z = lo[2]; z <= hi[2]; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB b : entity.level.m_8055_(pos).m_60812_(entity.level, pos).m_83299_()) {
                        boxes.add(b.m_82386_(x, y, z));
                    }
                }
            }
        }
        for (int axis : new int[] {1, 0, 2}) {
            for (AABB b : boxes) {
                double[] bMin = {b.f_82288_, b.f_82289_, b.f_82290_};
                double[] bMax = {b.f_82291_, b.f_82292_, b.f_82293_};
                boolean overlaps = true;
                for (int o = 0; o < 3; o++) {
                    overlaps &= o == axis || bMin[o] < max[o] - 1.0E-7 && bMax[o] > min[o] + 1.0E-7;
                }
                // A box ahead along the axis stops the move at its face.
                if (overlaps && d[axis] > 0.0 && bMin[axis] >= max[axis] - 1.0E-7) {
                    d[axis] = Math.min(d[axis], bMin[axis] - max[axis]);
                } else if (overlaps && d[axis] < 0.0 && bMax[axis] <= min[axis] + 1.0E-7) {
                    d[axis] = Math.max(d[axis], bMax[axis] - min[axis]);
                }
            }
            min[axis] += d[axis];
            max[axis] += d[axis];
        }
        return d;
    }
}
