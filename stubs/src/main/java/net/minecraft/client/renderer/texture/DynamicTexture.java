// Stand-in for the game (Minecraft 1.20.1): a GL texture kept in step with an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import org.lwjgl.opengl.GL11;

public class DynamicTexture {

    private final NativeImage pixels;
    private final int id;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        this.id = GlStateManager.createTexture(pixels.getWidth(), pixels.getHeight(), GL11.GL_RGBA8, GL11.GL_RGBA,
                GL11.GL_UNSIGNED_BYTE);
        m_117985_();
    }

    /** bind */
    public void m_117966_() {
        GlStateManager._bindTexture(id);
    }

    /** upload */
    public void m_117985_() {
        m_117966_();
        pixels.m_85040_(0, 0, 0, false);
    }

    public int getId() {
        return id;
    }
}
