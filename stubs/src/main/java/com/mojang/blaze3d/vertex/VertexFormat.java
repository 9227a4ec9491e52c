// Stand-in for the game (Minecraft 1.20.1): the attribute layout of a vertex, every component a float.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

public record VertexFormat(Element... elements) {

    /** An attribute, found in a program by its name ("Position", "Color"). */
    public record Element(String name, int count) {
    }

    public enum Mode {
        QUADS
    }

    public int floatsPerVertex() {
        return Arrays.stream(elements).mapToInt(Element::count).sum();
    }
}
