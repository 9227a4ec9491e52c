// Stand-in for the game (Minecraft 1.20.1): one uniform of a shader program, uploaded when the program is applied.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;

/** "float" or "int" with count 1..4, or "matrix4x4" with count 16; values are kept as floats. */
public class Uniform {

    private final String type;
    private final float[] values;
    private final int location;

    /** GL ignores a location of -1 (absent from the linked program, or a dummy). */
    public Uniform(String type, int count, int location) {
        if (type.equals("matrix4x4") ? count != 16 : !type.matches("float|int") || count < 1 || count > 4) {
            throw new IllegalArgumentException("Bad uniform: " + type + " x " + count);
        }
        this.type = type;
        this.values = new float[count];
        this.location = location;
    }

    public void set(float... newValues) {
        System.arraycopy(newValues, 0, values, 0, newValues.length);
    }

    public void m_5985_(float x) {
        set(x);
    }

    public void m_5889_(float x, float y, float z) {
        set(x, y, z);
    }

    public void m_5805_(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public void m_7971_(int x, int y) {
        set(x, y);
    }

    public void m_5679_(Matrix4f matrix) {
        set(matrix.get(new float[16]));
    }

    /** Needs the owning program in use. */
    public void upload() {
        if (type.equals("matrix4x4")) {
            GL20.glUniformMatrix4fv(location, false, values);
        } else if (type.equals("int")) {
            int[] ints = new int[values.length];
            Arrays.setAll(ints, i -> (int) values[i]);
            switch (ints.length) {
                case 1 -> GL20.glUniform1iv(location, ints);
                case 2 -> GL20.glUniform2iv(location, ints);
                case 3 -> GL20.glUniform3iv(location, ints);
                default -> GL20.glUniform4iv(location, ints);
            }
        } else {
            switch (values.length) {
                case 1 -> GL20.glUniform1fv(location, values);
                case 2 -> GL20.glUniform2fv(location, values);
                case 3 -> GL20.glUniform3fv(location, values);
                default -> GL20.glUniform4fv(location, values);
            }
        }
    }
}
