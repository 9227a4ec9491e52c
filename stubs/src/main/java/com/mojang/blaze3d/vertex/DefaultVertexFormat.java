// Stand-in for the game (Minecraft 1.20.1): the vertex formats in use.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {

    /** POSITION */
    public static final VertexFormat f_85814_ = new VertexFormat(new VertexFormat.Element("Position", 3));
    public static final VertexFormat POSITION_COLOR = new VertexFormat(
            new VertexFormat.Element("Position", 3), new VertexFormat.Element("Color", 4));
}
