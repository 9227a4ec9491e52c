// Stand-in for the game (Minecraft 1.20.1): the 16x16 lightmap (block light along x, sky light along y).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

public class LightTexture {

    private final NativeImage lightPixels = new NativeImage(16, 16, false);
    private final DynamicTexture lightTexture = new DynamicTexture(lightPixels);

    public LightTexture() {
        updateLightTexture(0.0F);
    }

    public int getTextureId() {
        return lightTexture.getId();
    }

    /** skyDarken (0 at day, up to 1) dims the sky light; a small ambient keeps level 0 from full black. */
    public void updateLightTexture(float skyDarken) {
        float daylight = 1.0F - Math.min(Math.max(skyDarken, 0.0F), 1.0F) * 0.85F;
        for (int sky = 0; sky < 16; sky++) {
            float s = brightness(sky) * daylight;
            for (int block = 0; block < 16; block++) {
                float b = brightness(block);
                int r = channel(0.04F + s * 0.95F + b);
                int g = channel(0.04F + s * 0.97F + b * 0.85F);
                int bl = channel(0.05F + s + b * 0.65F);
                lightPixels.setPixelRGBA(block, sky, 0xFF000000 | bl << 16 | g << 8 | r);
            }
        }
        lightTexture.m_117985_();
    }

    private static float brightness(int level) {
        return (float) Math.pow(level / 15.0, 1.6);
    }

    private static int channel(float value) {
        return Math.round(Math.min(value, 1.0F) * 255.0F);
    }
}
