// Stand-in for the game (Minecraft 1.20.1): receives vertices element by element.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {

    /** vertex position */
    VertexConsumer m_5483_(double x, double y, double z);

    /** colour, 0..255 per channel */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** endVertex */
    void m_5752_();
}
