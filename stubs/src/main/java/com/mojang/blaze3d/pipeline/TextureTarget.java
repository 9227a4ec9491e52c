// Stand-in for the game (Minecraft 1.20.1): a render target made at a given size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {

    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        super(useDepth);
        m_83941_(width, height, onOsx);
    }
}
