// Stand-in for the game (Minecraft 1.20.1): the texture registry a post chain is given; nothing is registered here.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
