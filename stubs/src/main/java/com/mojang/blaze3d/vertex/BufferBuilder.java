// Stand-in for the game (Minecraft 1.20.1): builds a vertex array in a format, quads split into triangles.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

public class BufferBuilder implements VertexConsumer {

    /** Triangles ready to draw: floats per the format, vertex after vertex. */
    public static final class RenderedBuffer {
        final VertexFormat format;
        final float[] vertices;
        final int vertexCount;

        RenderedBuffer(VertexFormat format, float[] vertices) {
            this.format = format;
            this.vertices = vertices;
            this.vertexCount = vertices.length / Math.max(1, format.getFloatsPerVertex());
        }
    }

    private VertexFormat format;
    private VertexFormat.Mode mode;
    private boolean building;
    private float[] data = new float[256];
    private int size;
    private double x;
    private double y;
    private double z;
    private int r = 255;
    private int g = 255;
    private int b = 255;
    private int a = 255;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building");
        }
        building = true;
        this.mode = mode;
        this.format = format;
        size = 0;
        r = g = b = a = 255;
    }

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
        if (!building) {
            throw new IllegalStateException("Not building");
        }
        if (size + format.getFloatsPerVertex() > data.length) {
            data = Arrays.copyOf(data, data.length * 2 + format.getFloatsPerVertex());
        }
        for (VertexFormat.Element element : format.getElements()) {
            switch (element.name()) {
                case "Position" -> {
                    data[size++] = (float) x;
                    data[size++] = (float) y;
                    data[size++] = (float) z;
                }
                case "Color" -> {
                    data[size++] = r / 255.0F;
                    data[size++] = g / 255.0F;
                    data[size++] = b / 255.0F;
                    data[size++] = a / 255.0F;
                }
                default -> size += element.count();
            }
        }
    }

    /** end */
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building");
        }
        building = false;
        int stride = format.getFloatsPerVertex();
        int count = size / stride;
        if (mode == VertexFormat.Mode.TRIANGLES) {
            return new RenderedBuffer(format, Arrays.copyOf(data, count / 3 * 3 * stride));
        }
        // Each quad a, b, c, d becomes the triangles a, b, c and a, c, d.
        int quads = count / 4;
        float[] out = new float[quads * 6 * stride];
        int[] order = {0, 1, 2, 0, 2, 3};
        int o = 0;
        for (int q = 0; q < quads; q++) {
            for (int corner : order) {
                System.arraycopy(data, (q * 4 + corner) * stride, out, o, stride);
                o += stride;
            }
        }
        return new RenderedBuffer(format, out);
    }
}
