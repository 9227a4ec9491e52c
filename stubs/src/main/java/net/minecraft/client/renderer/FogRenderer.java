// Stand-in for the game (Minecraft 1.20.1): fog colour and fog distances of a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public class FogRenderer {
    /** Fog in effect since the last setupFog, read by the scene drawing. */
    public static float fogStart;
    public static float fogEnd = Float.MAX_VALUE;
    public static FogShape fogShape = FogShape.SPHERE;

    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }

    /** Fog colour for the camera's surroundings (sky colour in the open), also handed to RenderSystem. */
    public static float[] setupColor(Camera camera, float partialTick, ClientLevel level) {
        float r;
        float g;
        float b;
        FogType type = camera.m_167685_();
        if (type == FogType.WATER) {
            r = 0.05F;
            g = 0.18F;
            b = 0.42F;
        } else if (type == FogType.LAVA) {
            r = 0.6F;
            g = 0.1F;
            b = 0.0F;
        } else {
            Vec3 sky = level.m_171660_(camera.m_90583_(), partialTick);
            r = (float) sky.f_82479_;
            g = (float) sky.f_82480_;
            b = (float) sky.f_82481_;
        }
        RenderSystem.setShaderFogColor(r, g, b);
        return new float[] {r, g, b};
    }

    /** Works out the fog distances, lets the handlers change them and keeps what applies. */
    public static void setupFog(Camera camera, FogMode mode, float renderDistance, float partialTick) {
        FogType type = camera.m_167685_();
        float start;
        float end;
        FogShape shape = FogShape.SPHERE;
        if (type == FogType.LAVA) {
            start = 0.25F;
            end = 1.0F;
        } else if (type == FogType.WATER) {
            start = -8.0F;
            end = 96.0F;
            Entity entity = camera.m_90592_();
            if (entity instanceof LocalPlayer player) {
                end *= Math.max(0.25F, player.m_108639_());
            }
            if (end > renderDistance) {
                end = renderDistance;
                shape = FogShape.CYLINDER;
            }
        } else if (mode == FogMode.FOG_SKY) {
            start = 0.0F;
            end = renderDistance;
            shape = FogShape.CYLINDER;
        } else {
            start = renderDistance - Math.min(Math.max(renderDistance / 10.0F, 4.0F), 64.0F);
            end = renderDistance;
            shape = FogShape.CYLINDER;
        }
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(mode, type, camera, partialTick, start, end, shape);
        // Changed distances count only when a handler canceled the event.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            start = event.getNearPlaneDistance();
            end = event.getFarPlaneDistance();
        }
        fogStart = start;
        fogEnd = end;
        fogShape = shape;
    }
}
