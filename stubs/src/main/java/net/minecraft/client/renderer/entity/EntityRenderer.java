// Stand-in for the game (Minecraft 1.20.1): draws one kind of entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {

    /** render: draws the entity with the pose stack at its feet (relative to the camera). */
    public abstract void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light);

    public Vec3 m_7860_(T entity, float partialTick) {
        return Vec3.f_82478_;
    }
}
