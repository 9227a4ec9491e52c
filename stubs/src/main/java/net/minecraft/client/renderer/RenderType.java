// Stand-in for the game (Minecraft 1.20.1): how vertices are drawn; here always coloured quads, untextured.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    /** An entity render type for a texture; textures are not drawn, so the quads keep their colour. */
    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity:" + texture.m_135827_() + ":" + texture.m_135815_());
    }

    @Override
    public String toString() {
        return name;
    }
}
