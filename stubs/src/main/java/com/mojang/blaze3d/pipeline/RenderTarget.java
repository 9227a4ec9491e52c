// Stand-in for the game (Minecraft 1.20.1): an offscreen framebuffer with a colour and an optional depth texture.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * Colour is RGBA8; depth is DEPTH_COMPONENT24, or DEPTH24_STENCIL8 once the stencil is enabled.
 * Targets made the same way have the same formats, so depth can be blitted between them.
 */
public abstract class RenderTarget {

    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;
    /** framebuffer id */
    public int f_83920_ = -1;
    private final boolean useDepth;
    public int filterMode = GL11.GL_NEAREST;
    private int colorTexture = -1;
    private int depthTexture = -1;
    private boolean stencil;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    /** resize: new buffers, cleared to transparent black. */
    public void m_83941_(int width, int height, boolean onOsx) {
        destroy();
        f_83915_ = width;
        f_83916_ = height;
        colorTexture = GlStateManager.createTexture(width, height, GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        f_83920_ = GlStateManager.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, colorTexture, 0);
        if (useDepth) {
            depthTexture = GlStateManager.createTexture(width, height,
                    stencil ? GL30.GL_DEPTH24_STENCIL8 : GL14.GL_DEPTH_COMPONENT24,
                    stencil ? GL30.GL_DEPTH_STENCIL : GL11.GL_DEPTH_COMPONENT,
                    stencil ? GL30.GL_UNSIGNED_INT_24_8 : GL11.GL_FLOAT);
            GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER,
                    stencil ? GL30.GL_DEPTH_STENCIL_ATTACHMENT : GL30.GL_DEPTH_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, depthTexture, 0);
        }
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
        m_83936_(filterMode);
        clear(0.0F, 0.0F, 0.0F, 0.0F);
        unbindWrite();
    }

    /** setFilterMode of the colour texture; leaves it bound. */
    public void m_83936_(int mode) {
        filterMode = mode;
        GlStateManager._bindTexture(colorTexture);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, mode);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, mode);
    }

    /** bindWrite */
    public void m_83947_(boolean setViewport) {
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        if (setViewport) {
            RenderSystem.viewport(0, 0, f_83915_, f_83916_);
        }
    }

    public void unbindWrite() {
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** colour texture id */
    public int m_83975_() {
        return colorTexture;
    }

    /** depth texture id, -1 without depth */
    public int m_83980_() {
        return depthTexture;
    }

    public boolean isStencilEnabled() {
        return stencil;
    }

    public void enableStencil() {
        if (!stencil) {
            stencil = true;
            if (f_83920_ != -1) {
                m_83941_(f_83915_, f_83916_, false);
            }
        }
    }

    /** Leaves the target bound for writing. */
    public void clear(float r, float g, float b, float a) {
        m_83947_(true);
        GlStateManager._clearColor(r, g, b, a);
        GL11.glClearDepth(1.0);
        GL11.glClearStencil(0);
        GlStateManager._clear(GL11.GL_COLOR_BUFFER_BIT
                | (useDepth ? GL11.GL_DEPTH_BUFFER_BIT | (stencil ? GL11.GL_STENCIL_BUFFER_BIT : 0) : 0), false);
    }

    public void destroy() {
        if (f_83920_ != -1) {
            unbindWrite();
            GlStateManager._glDeleteFramebuffers(f_83920_);
            // GL skips names that are no textures, such as -1 without depth.
            GlStateManager._deleteTexture(colorTexture);
            GlStateManager._deleteTexture(depthTexture);
            f_83920_ = colorTexture = depthTexture = -1;
        }
    }
}
