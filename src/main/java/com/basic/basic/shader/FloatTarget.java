/*
 * Wraps one RGBA16F texture and the framebuffer that draws into it, allocated at the given size.
 * The constructor leaves the texture bound and framebuffer 0 bound. bindWrite must precede drawing
 * into it, and close frees both objects.
 */
package com.basic.basic.shader;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * Offscreen-Textur im Format RGBA16F mit eigenem Framebuffer, linear gefiltert, randgeklemmt und ohne Mipmaps.
 */
final class FloatTarget {

    final int width;
    final int height;
    final int textureId;
    final int framebufferId;

    FloatTarget(int width, int height) {
        this.width = width;
        this.height = height;
        textureId = GlStateManager._genTexture();
        GlStateManager._bindTexture(textureId);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // Keine Mipmaps: nur Level 0 existiert.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        // The null buffer only allocates storage, so the contents are undefined until clear()
        // below zeroes them.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, width, height, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (ByteBuffer) null);
        framebufferId = GlStateManager.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebufferId);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, textureId, 0);
        clear();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /**
     * Also sets the viewport to this target's size, so callers must reset the viewport before
     * drawing elsewhere.
     */
    void bindWrite() {
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebufferId);
        RenderSystem.viewport(0, 0, width, height);
    }

    void clear() {
        bindWrite();
        GlStateManager._clearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GlStateManager._clear(GL11.GL_COLOR_BUFFER_BIT, false);
    }

    /**
     * After close, both ids are deleted and this object must not be bound again.
     */
    void close() {
        GlStateManager._glDeleteFramebuffers(framebufferId);
        GlStateManager._deleteTexture(textureId);
    }
}
