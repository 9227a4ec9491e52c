// Stand-in for the game (Minecraft 1.20.1): the player this client controls.
package net.minecraft.client.player;

import com.mojang.logging.LogUtils;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

public class LocalPlayer extends AbstractClientPlayer {
    private static final Logger LOGGER = LogUtils.getLogger();

    public Input input = new Input();
    public String actionBarText;
    /** How far the eyes have adapted to being under water, 0..1. */
    public float waterVision;

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        String text = message.getString();
        if (actionBar) {
            actionBarText = text;
            LOGGER.info("[action bar] {}", text);
        } else {
            LOGGER.info("[chat] {}", text);
        }
    }

    public float m_108639_() {
        return waterVision;
    }
}
