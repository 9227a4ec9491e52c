// Stand-in for the loader (Forge): an event bus the mod registers listeners on.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers every {@link SubscribeEvent} method of the object. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Returns true when the event was canceled. */
    boolean post(Event event);
}
