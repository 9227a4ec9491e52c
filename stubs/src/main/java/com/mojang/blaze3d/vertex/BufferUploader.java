// Stand-in for the game (Minecraft 1.20.1): draws a built buffer with the current shader.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class BufferUploader {

    private static int vertexArray = -1;
    private static int vertexBuffer;

    private BufferUploader() {
    }

    /**
     * drawWithShader: applies RenderSystem's shader (program, samplers, uniforms), feeds each
     * format element to the program attribute of the same name and draws the triangles.
     */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) {
            throw new IllegalStateException("No shader set for drawing");
        }
        if (buffer.vertexCount == 0) {
            return;
        }
        if (vertexArray == -1) {
            vertexArray = GL30.glGenVertexArrays();
            vertexBuffer = GL15.glGenBuffers();
        }
        shader.apply();
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        GL30.glBindVertexArray(vertexArray);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer.vertices, GL15.GL_STREAM_DRAW);
        int stride = buffer.format.getFloatsPerVertex() * Float.BYTES;
        int offset = 0;
        int[] locations = new int[buffer.format.getElements().size()];
        for (int i = 0; i < locations.length; i++) {
            VertexFormat.Element element = buffer.format.getElements().get(i);
            locations[i] = GL20.glGetAttribLocation(program, element.name());
            if (locations[i] >= 0) {
                GL20.glEnableVertexAttribArray(locations[i]);
                GL20.glVertexAttribPointer(locations[i], element.count(), GL11.GL_FLOAT, false, stride, offset);
            }
            offset += element.count() * Float.BYTES;
        }
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, buffer.vertexCount);
        for (int location : locations) {
            if (location >= 0) {
                GL20.glDisableVertexAttribArray(location);
            }
        }
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL30.glBindVertexArray(0);
        shader.clear();
    }
}
