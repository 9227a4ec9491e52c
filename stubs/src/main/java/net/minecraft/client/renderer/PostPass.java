// Stand-in for the game (Minecraft 1.20.1): one pass of a post chain, drawing its input through a program into its output.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** The program gets "DiffuseSampler" (the input, linear filtered), "ProjMat" (in output pixels) and "OutSize". */
public class PostPass implements AutoCloseable {

    private final EffectInstance effect;
    private final RenderTarget inTarget;
    private final RenderTarget outTarget;

    public PostPass(ResourceManager manager, String name, RenderTarget inTarget, RenderTarget outTarget) throws IOException {
        this.effect = new EffectInstance(manager, name);
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    /** getEffect */
    public EffectInstance m_110074_() {
        return effect;
    }

    void process() {
        float width = outTarget.f_83915_;
        float height = outTarget.f_83916_;
        int filter = inTarget.filterMode;
        inTarget.m_83936_(GL11.GL_LINEAR);
        outTarget.m_83947_(true);
        ShaderInstance program = effect.program;
        program.m_173350_("DiffuseSampler", inTarget);
        effect.m_108952_("ProjMat").m_5679_(new Matrix4f().setOrtho(0.0F, width, 0.0F, height, 0.1F, 1000.0F));
        // Only ProjMat and OutSize are set here; the game's pass also sets InSize, Time and
        // ScreenSize and binds its auxiliary samplers.
        effect.m_108952_("OutSize").set(width, height);
        ShaderInstance previous = RenderSystem.getShader();
        RenderSystem.setShader(() -> program);
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        builder.m_5483_(0.0, 0.0, 500.0).m_5752_();
        builder.m_5483_(width, 0.0, 500.0).m_5752_();
        builder.m_5483_(width, height, 500.0).m_5752_();
        builder.m_5483_(0.0, height, 500.0).m_5752_();
        BufferUploader.m_231202_(builder.m_231175_());
        RenderSystem.setShader(() -> previous);
        inTarget.m_83936_(filter);
    }

    @Override
    public void close() {
        effect.close();
    }
}
