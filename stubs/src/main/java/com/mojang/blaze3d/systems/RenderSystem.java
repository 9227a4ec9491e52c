// Stand-in for the game (Minecraft 1.20.1): render state (GL switches, current shader, projection, fog colour).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/**
 * Keeps the current shader, projection matrix and fog colour in static fields and sends each
 * switch straight to OpenGL. Unlike the game's RenderSystem, enableDepthTest here also sets the
 * depth function.
 */
public final class RenderSystem {

    private static ShaderInstance shader;
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static final float[] shaderFogColor = {0.0F, 0.0F, 0.0F, 1.0F};

    public static float[] getShaderFogColor() {
        return shaderFogColor;
    }

    public static void setShaderFogColor(float r, float g, float b) {
        shaderFogColor[0] = r;
        shaderFogColor[1] = g;
        shaderFogColor[2] = b;
    }

    /** GL_LEQUAL: equal depths pass. */
    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void depthMask(boolean write) {
        GL11.glDepthMask(write);
    }

    public static void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    public static void defaultBlendFunc() {
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void viewport(int x, int y, int width, int height) {
        GL11.glViewport(x, y, width, height);
    }

    /** The supplier is read right away. */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setProjectionMatrix(Matrix4f matrix) {
        projectionMatrix.set(matrix);
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }
}
