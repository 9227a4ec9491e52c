// Stand-in for the game (Minecraft 1.20.1): builds a vertex array in a format, quads split into triangles.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BufferBuilder implements VertexConsumer {

    /** Triangles ready to draw: floats per the format, vertex after vertex. */
    public record RenderedBuffer(VertexFormat format, float[] vertices) {
    }

    private VertexFormat format;
    private List<float[]> vertices;
    // x, y, z, r, g, b, a (0..1): the formats in use are Position, maybe followed by Color.
    private final float[] current = new float[7];

    /** begin: QUADS, the only mode. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (vertices != null) {
            throw new IllegalStateException("Already building");
        }
        this.format = format;
        vertices = new ArrayList<>();
        m_6122_(255, 255, 255, 255);
    }

    /** Since begin, in the format's floats; null when not building. */
    public List<float[]> vertices() {
        return vertices;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        current[0] = (float) x;
        current[1] = (float) y;
        current[2] = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        current[3] = r / 255.0F;
        current[4] = g / 255.0F;
        current[5] = b / 255.0F;
        current[6] = a / 255.0F;
        return this;
    }

    @Override
    public void m_5752_() {
        if (vertices == null) {
            throw new IllegalStateException("Not building");
        }
        vertices.add(Arrays.copyOf(current, format.floatsPerVertex()));
    }

    /** end */
    public RenderedBuffer m_231175_() {
        if (vertices == null) {
            throw new IllegalStateException("Not building");
        }
        int stride = format.floatsPerVertex();
        float[] out = new float[vertices.size() / 4 * 6 * stride];
        int o = 0;
        for (int first = 0; o < out.length; first += 4) {
            // Each quad a, b, c, d becomes the triangles a, b, c and a, c, d.
            for (int corner : new int[] {0, 1, 2, 0, 2, 3}) {
                System.arraycopy(vertices.get(first + corner), 0, out, o, stride);
                o += stride;
            }
        }
        vertices = null;
        return new RenderedBuffer(format, out);
    }
}
