// Stand-in for the game (Minecraft 1.20.1): a GL texture kept in step with an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class DynamicTexture {

    private final NativeImage pixels;
    private final int id;

    /** Creates the RGBA8 texture (nearest, clamped) at the image's size and uploads the image. */
    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        this.id = GlStateManager._genTexture();
        m_117966_();
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, pixels.getWidth(), pixels.getHeight(), 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        m_117985_();
    }

    /** bind */
    public void m_117966_() {
        GlStateManager._bindTexture(id);
    }

    /** upload: binds the texture and writes the image into it. */
    public void m_117985_() {
        m_117966_();
        pixels.m_85040_(0, 0, 0, false);
    }

    public int getId() {
        return id;
    }

    public NativeImage getPixels() {
        return pixels;
    }
}
