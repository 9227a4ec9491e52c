// Stand-in for the game (Minecraft 1.20.1): draws a built buffer with the current shader.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class BufferUploader {

    /** drawWithShader: feeds each format element to the program attribute of the same name. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) {
            throw new IllegalStateException("No shader set for drawing");
        }
        if (buffer.vertices().length == 0) {
            return;
        }
        shader.apply();
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        // A vertex array of its own per draw keeps the enabled attributes from leaking into the next.
        int vertexArray = GL30.glGenVertexArrays();
        int vertexBuffer = GL15.glGenBuffers();
        GL30.glBindVertexArray(vertexArray);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer.vertices(), GL15.GL_STREAM_DRAW);
        int stride = buffer.format().floatsPerVertex() * Float.BYTES;
        int offset = 0;
        for (VertexFormat.Element element : buffer.format().elements()) {
            int location = GL20.glGetAttribLocation(program, element.name());
            if (location >= 0) {
                GL20.glEnableVertexAttribArray(location);
                GL20.glVertexAttribPointer(location, element.count(), GL11.GL_FLOAT, false, stride, offset);
            }
            offset += element.count() * Float.BYTES;
        }
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, buffer.vertices().length * Float.BYTES / stride);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        GL30.glBindVertexArray(0);
        GL15.glDeleteBuffers(vertexBuffer);
        GL30.glDeleteVertexArrays(vertexArray);
        shader.clear();
    }
}
