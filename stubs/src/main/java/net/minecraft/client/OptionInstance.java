// Stand-in for the game (Minecraft 1.20.1): one video option holding a value.
package net.minecraft.client;

import java.util.Objects;

public final class OptionInstance<T> {
    private volatile T value;

    public OptionInstance(T initial) {
        m_231514_(initial);
    }

    /** get */
    public T m_231551_() {
        return value;
    }

    /** set */
    public void m_231514_(T value) {
        this.value = Objects.requireNonNull(value);
    }
}
