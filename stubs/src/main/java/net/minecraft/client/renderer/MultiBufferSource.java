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

/**
 * Only getBuffer is declared here; the game's BufferSource keeps a buffer per render type, while
 * this one shares one builder for all.
 */
public interface MultiBufferSource {

    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /**
     * Collects coloured quads in camera-relative view space, whatever the type. endBatch draws them with
     * minecraft:position_color and RenderSystem's projection, depth tested and written, not culled.
     */
    class BufferSource implements MultiBufferSource {

        private static ShaderInstance positionColor;

        private final BufferBuilder builder = new BufferBuilder();
        private List<float[]> lastDrawn = List.of();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            if (builder.vertices() == null) {
                // The format is always position-colour, whereas the game begins each buffer in its
                // render type's own vertex format.
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            }
            return builder;
        }

        /** The vertices {x, y, z, r, g, b, a} (colour 0..1) of the last endBatch, in the order given. */
        public List<float[]> lastDrawn() {
            return lastDrawn;
        }

        /** endBatch */
        public void m_109911_() {
            List<float[]> vertices = builder.vertices();
            lastDrawn = vertices == null ? List.of() : List.copyOf(vertices);
            if (vertices == null) {
                return;
            }
            List<List<float[]>> quads = new ArrayList<>();
            for (int i = 0; i + 4 <= lastDrawn.size(); i += 4) {
                quads.add(lastDrawn.subList(i, i + 4));
            }
            quads.sort(Comparator.comparingDouble(BufferSource::drawOrder));
            vertices.clear();
            quads.forEach(vertices::addAll);
            BufferBuilder.RenderedBuffer buffer = builder.m_231175_();
            if (lastDrawn.size() % 4 != 0) {
                throw new IllegalStateException("Vertices do not form quads: " + lastDrawn.size());
            }
            if (positionColor == null) {
                try {
                    positionColor = new ShaderInstance(ResourceManager.CLASSPATH,
                            new ResourceLocation("minecraft", "position_color"), DefaultVertexFormat.POSITION_COLOR);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            positionColor.m_173356_("ProjMat").m_5679_(RenderSystem.getProjectionMatrix());
            // Prior shader, depth, cull and blend state is restored afterwards, whereas the game's
            // render types reset their state to fixed defaults.
            ShaderInstance previous = RenderSystem.getShader();
            boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
            boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
            RenderSystem.setShader(() -> positionColor);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.disableCull();
            // One blended draw: a source alpha of 1 writes opaque quads unchanged.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            BufferUploader.m_231202_(buffer);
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

        /** Opaque quads first, in order; then see-through ones, farthest first. */
        private static double drawOrder(List<float[]> quad) {
            double x = 0;
            double y = 0;
            double z = 0;
            boolean seeThrough = false;
            for (float[] vertex : quad) {
                x += vertex[0];
                y += vertex[1];
                z += vertex[2];
                seeThrough |= vertex[6] < 1.0F;
            }
            return seeThrough ? -(x * x + y * y + z * z) : Double.NEGATIVE_INFINITY;
        }
    }
}
