// Stand-in for the game (Minecraft 1.20.1): hands out vertex consumers per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;

public interface MultiBufferSource {

    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /**
     * Collects coloured quads (four vertices each) whose positions are already camera-relative
     * view space, whatever the render type. endBatch draws them with the program
     * minecraft:position_color and RenderSystem's projection matrix, depth tested and depth
     * written, without culling: opaque quads first, then quads with any alpha below 255 alpha
     * blended, farthest first.
     */
    class BufferSource implements MultiBufferSource {

        private static ShaderInstance positionColor;

        private final List<float[]> pending = new ArrayList<>();
        private List<float[]> lastDrawn = List.of();
        private final BufferBuilder builder = new BufferBuilder();
        private final VertexConsumer consumer = new VertexConsumer() {
            private double x;
            private double y;
            private double z;
            private int r = 255;
            private int g = 255;
            private int b = 255;
            private int a = 255;

            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                this.x = x;
                this.y = y;
                this.z = z;
                return this;
            }

            @Override
            public VertexConsumer m_6122_(int r, int g, int b, int a) {
                this.r = r;
                this.g = g;
                this.b = b;
                this.a = a;
                return this;
            }

            @Override
            public void m_5752_() {
                pending.add(new float[] {(float) x, (float) y, (float) z, r / 255.0F, g / 255.0F, b / 255.0F, a / 255.0F});
            }
        };

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return consumer;
        }

        /** The vertices {x, y, z, r, g, b, a} (colour 0..1) of the last endBatch, in the order given. */
        public List<float[]> lastDrawn() {
            return lastDrawn;
        }

        /** endBatch */
        public void m_109911_() {
            lastDrawn = List.copyOf(pending);
            pending.clear();
            if (lastDrawn.isEmpty()) {
                return;
            }
            if (lastDrawn.size() % 4 != 0) {
                throw new IllegalStateException("Vertices do not form quads: " + lastDrawn.size());
            }
            List<float[][]> opaque = new ArrayList<>();
            List<float[][]> translucent = new ArrayList<>();
            for (int i = 0; i < lastDrawn.size(); i += 4) {
                float[][] quad = lastDrawn.subList(i, i + 4).toArray(new float[4][]);
                boolean seeThrough = false;
                for (float[] vertex : quad) {
                    seeThrough |= vertex[6] < 1.0F;
                }
                (seeThrough ? translucent : opaque).add(quad);
            }
            translucent.sort(Comparator.comparingDouble(quad -> -distanceSq(quad)));

            ShaderInstance shader = positionColor();
            shader.m_173356_("ProjMat").m_5679_(RenderSystem.getProjectionMatrix());
            ShaderInstance previous = RenderSystem.getShader();
            boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
            boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
            RenderSystem.setShader(() -> shader);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.disableCull();
            RenderSystem.disableBlend();
            draw(opaque);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            draw(translucent);
            if (!blend) {
                RenderSystem.disableBlend();
            }
            if (cull) {
                RenderSystem.enableCull();
            }
            if (!depth) {
                RenderSystem.disableDepthTest();
            }
            RenderSystem.setShader(() -> previous);
        }

        private static double distanceSq(float[][] quad) {
            double x = 0;
            double y = 0;
            double z = 0;
            for (float[] vertex : quad) {
                x += vertex[0];
                y += vertex[1];
                z += vertex[2];
            }
            return (x * x + y * y + z * z) / 16.0;
        }

        private void draw(List<float[][]> quads) {
            if (quads.isEmpty()) {
                return;
            }
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            for (float[][] quad : quads) {
                for (float[] v : quad) {
                    builder.m_5483_(v[0], v[1], v[2]).m_6122_(Math.round(v[3] * 255.0F), Math.round(v[4] * 255.0F),
                            Math.round(v[5] * 255.0F), Math.round(v[6] * 255.0F)).m_5752_();
                }
            }
            BufferUploader.m_231202_(builder.m_231175_());
        }

        private static ShaderInstance positionColor() {
            if (positionColor == null) {
                try {
                    positionColor = new ShaderInstance(ResourceManager.CLASSPATH,
                            new ResourceLocation("minecraft", "position_color"), DefaultVertexFormat.POSITION_COLOR);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return positionColor;
        }
    }
}
