// Stand-in for the game (Minecraft 1.20.1): an RGBA image in memory that uploads into the bound texture.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** Pixels are ABGR ints: on a little-endian machine the bytes R, G, B, A that GL_RGBA expects. */
public class NativeImage {

    private final int width;
    private final int height;
    private final int[] pixels;

    /** calloc changes nothing: Java arrays start zeroed. */
    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** fillRect */
    public void m_84997_(int x, int y, int w, int h, int abgr) {
        for (int py = y; py < y + h; py++) {
            for (int px = x; px < x + w; px++) {
                setPixelRGBA(px, py, abgr);
            }
        }
    }

    /** upload: the whole image at (x, y) of a level of the bound 2D texture. */
    public void m_85040_(int level, int x, int y, boolean mipmap) {
        // Unpack state others may have changed: rows tightly packed from the start.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, level, x, y, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        if (mipmap) {
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
        }
    }
}
