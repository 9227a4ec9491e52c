// Stand-in for the game (Minecraft 1.20.1): a registry of values by id.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    /** Registers a value under a new id; an id or value is registered once only. */
    public synchronized T register(ResourceLocation key, T value) {
        if (this.keys.containsKey(value) || this.keys.containsValue(key)) {
            throw new IllegalStateException("Already registered: " + key);
        }
        this.keys.put(value, key);
        return value;
    }

    /** The id of a value, null when it is not registered. */
    public synchronized ResourceLocation m_7981_(T value) {
        return this.keys.get(value);
    }
}
