// Stand-in for the loader (Forge): posted before the first-person hands are drawn; canceling skips them.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderHandEvent extends Event {
    public RenderHandEvent(float partialTick) {
    }
}
