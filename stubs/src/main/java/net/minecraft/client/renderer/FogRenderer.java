// Stand-in for the game (Minecraft 1.20.1): fog colour and fog distances of a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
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
        FOG_SKY, FOG_TERRAIN
    }

    /** Fog colour for the camera's surroundings (sky colour in the open), also handed to RenderSystem. */
    public static float[] setupColor(Camera camera, float partialTick, ClientLevel level) {
        FogType type = camera.m_167685_();
        Vec3 sky = level.m_171660_(camera.m_90583_(), partialTick);
        float[] rgb = type == FogType.WATER ? new float[] {0.05F, 0.18F, 0.42F}
                : type == FogType.LAVA ? new float[] {0.6F, 0.1F, 0.0F}
                : new float[] {(float) sky.f_82479_, (float) sky.f_82480_, (float) sky.f_82481_};
        RenderSystem.setShaderFogColor(rgb[0], rgb[1], rgb[2]);
        return rgb;
    }

    /** Works out the fog distances, lets the handlers change them and keeps what applies. */
    public static void setupFog(Camera camera, FogMode mode, float renderDistance, float partialTick) {
        FogType type = camera.m_167685_();
        float start = mode == FogMode.FOG_SKY ? 0.0F
                : renderDistance - Math.min(Math.max(renderDistance / 10.0F, 4.0F), 64.0F);
        float end = renderDistance;
        FogShape shape = FogShape.CYLINDER;
        if (type == FogType.LAVA) {
            start = 0.25F;
            end = 1.0F;
            shape = FogShape.SPHERE;
        } else if (type == FogType.WATER) {
            // Eyes that have got used to the water see further.
            start = -8.0F;
            end = camera.m_90592_() instanceof LocalPlayer player ? 96.0F * Math.max(0.25F, player.m_108639_()) : 96.0F;
            shape = end > renderDistance ? FogShape.CYLINDER : FogShape.SPHERE;
            end = Math.min(end, renderDistance);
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
