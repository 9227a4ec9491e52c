// Stand-in for the game (Minecraft 1.20.1): the camera a frame is seen through.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Level level;
    private Entity entity;
    private boolean detached;
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);

    /** Puts the camera at the entity's eye, looking where it looks; a detached camera backs off 4 blocks. */
    public void setup(Level level, Entity entity, boolean detached, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        boolean front = detached && Minecraft.m_91087_().f_91066_.m_92176_() == CameraType.THIRD_PERSON_FRONT;
        // Uses the current pitch without interpolation, while the yaw beside it is interpolated;
        // the game's setup interpolates both.
        float pitch = entity.m_146909_();
        setRotation(entity.m_5675_(partialTick) + (front ? 180.0F : 0.0F), front ? -pitch : pitch);
        position = entity.m_20299_(partialTick);
        if (detached) {
            // Stops 0.1 short of the first block behind.
            Vec3 end = position.m_82549_(new Vec3(forwards).m_82490_(-4.0));
            // Casts one ray, where the game casts eight rays from points offset by 0.1, keeps the
            // shortest hit distance and subtracts no margin.
            BlockHitResult hit = level.m_45547_(new ClipContext(position, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, entity));
            boolean miss = hit.m_6662_() == HitResult.Type.MISS;
            m_90568_(miss ? -4.0 : -Math.max(0.0, hit.m_82450_().m_82554_(position) - 0.1), 0.0, 0.0);
        }
    }

    /** Yaw 0 looks toward +Z, positive pitch looks down; the axes follow. */
    public void setRotation(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
        Quaternionf rotation = new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch),
                0.0F);
        forwards.set(0, 0, 1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(1, 0, 0).rotate(rotation);
    }

    /** move: along the camera's own axes. */
    protected void m_90568_(double forward, double upward, double leftward) {
        position = position.m_82549_(new Vec3(forwards).m_82490_(forward))
                .m_82549_(new Vec3(up).m_82490_(upward)).m_82549_(new Vec3(left).m_82490_(leftward));
    }

    public Vec3 m_90583_() {
        return position;
    }

    public boolean m_90594_() {
        return detached;
    }

    public Entity m_90592_() {
        return entity;
    }

    public Vector3f m_253058_() {
        return forwards;
    }

    public Vector3f m_253028_() {
        return up;
    }

    public Vector3f m_252775_() {
        return left;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** getFluidInCamera: the fluid whose surface lies above the camera's position. */
    public FogType m_167685_() {
        // Tests only the camera position for water and lava, where the game also checks the
        // near-plane corners for lava and powder snow.
        BlockPos pos = BlockPos.m_274446_(position);
        FluidState fluid = level.m_6425_(pos);
        if (position.f_82480_ >= pos.m_123342_() + fluid.m_76155_(level, pos)) {
            return FogType.NONE;
        }
        return fluid.m_205070_(FluidTags.f_13131_) ? FogType.WATER
                : fluid.m_205070_(FluidTags.f_13132_) ? FogType.LAVA : FogType.NONE;
    }
}
