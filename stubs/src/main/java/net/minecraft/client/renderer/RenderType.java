// Stand-in for the game (Minecraft 1.20.1): how vertices are drawn; here always coloured quads, untextured.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {

    /** An entity render type for a texture; textures are not drawn, so the quads keep their colour. */
    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType();
    }
}
