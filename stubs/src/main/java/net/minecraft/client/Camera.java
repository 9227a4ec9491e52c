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
    /** How far a detached (third person) camera sits behind the eye. */
    private static final double DETACHED_DISTANCE = 4.0;

    private Level level;
    private Entity entity;
    private boolean detached;
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    /** Puts the camera at the entity's eye, looking where it looks; detached cameras back off behind it. */
    public void setup(Level level, Entity entity, boolean detached, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        float yaw = entity.m_5675_(partialTick);
        float pitch = entity.m_146909_();
        boolean front = detached && Minecraft.m_91087_() != null
                && Minecraft.m_91087_().f_91066_.m_92176_() == CameraType.THIRD_PERSON_FRONT;
        if (front) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        setRotation(yaw, pitch);
        setPosition(entity.m_20299_(partialTick));
        if (detached) {
            m_90568_(-clipDistance(DETACHED_DISTANCE), 0.0, 0.0);
        }
    }

    /** Distance the camera can back off before it meets a block, 0.1 short of it. */
    private double clipDistance(double wanted) {
        Vec3 back = new Vec3(-forwards.x() * wanted, -forwards.y() * wanted, -forwards.z() * wanted);
        BlockHitResult hit = level.m_45547_(new ClipContext(position, position.m_82549_(back),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return wanted;
        }
        return Math.max(0.0, hit.m_82450_().m_82554_(position) - 0.1);
    }

    /** Yaw 0 looks toward +Z, positive pitch looks down; the axes follow. */
    public void setRotation(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
        rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    /** move: along the camera's own axes. */
    protected void m_90568_(double forward, double upward, double leftward) {
        double x = forwards.x() * forward + up.x() * upward + left.x() * leftward;
        double y = forwards.y() * forward + up.y() * upward + left.y() * leftward;
        double z = forwards.z() * forward + up.z() * upward + left.z() * leftward;
        setPosition(new Vec3(position.f_82479_ + x, position.f_82480_ + y, position.f_82481_ + z));
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** isDetached */
    public boolean m_90594_() {
        return detached;
    }

    /** getEntity */
    public Entity m_90592_() {
        return entity;
    }

    /** getLookVector */
    public Vector3f m_253058_() {
        return forwards;
    }

    /** getUpVector */
    public Vector3f m_253028_() {
        return up;
    }

    /** getLeftVector */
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
        if (level == null) {
            return FogType.NONE;
        }
        BlockPos pos = BlockPos.m_274446_(position);
        FluidState fluid = level.m_6425_(pos);
        FogType type = fluid.m_205070_(FluidTags.f_13131_) ? FogType.WATER
                : fluid.m_205070_(FluidTags.f_13132_) ? FogType.LAVA : FogType.NONE;
        if (type == FogType.NONE || position.f_82480_ >= pos.m_123342_() + fluid.m_76155_(level, pos)) {
            return FogType.NONE;
        }
        return type;
    }
}
