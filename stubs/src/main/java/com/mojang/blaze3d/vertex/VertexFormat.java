// Stand-in for the game (Minecraft 1.20.1): the attribute layout of a vertex, every component a float.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {

    /** An attribute, found in a program by its name ("Position", "Color"). */
    public record Element(String name, int count) {
    }

    public enum Mode {
        QUADS,
        TRIANGLES
    }

    private final List<Element> elements;
    private final int floatsPerVertex;

    public VertexFormat(Element... elements) {
        this.elements = List.of(elements);
        int floats = 0;
        for (Element element : elements) {
            floats += element.count();
        }
        this.floatsPerVertex = floats;
    }

    public List<Element> getElements() {
        return elements;
    }

    public int getFloatsPerVertex() {
        return floatsPerVertex;
    }
}
