// Stand-in for the game (Minecraft 1.20.1): a player on the client side, with its skin.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("textures/entity/player/wide/steve.png");

    protected AbstractClientPlayer(ClientLevel level) {
        super(level);
    }

    public ResourceLocation m_108560_() {
        return DEFAULT_SKIN;
    }
}
