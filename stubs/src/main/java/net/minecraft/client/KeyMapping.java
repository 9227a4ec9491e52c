// Stand-in for the game (Minecraft 1.20.1): a named key binding with its pressed state and queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    /** Only bound mappings react to keys. */
    private static final CopyOnWriteArrayList<KeyMapping> BOUND = new CopyOnWriteArrayList<>();

    private final int key;
    private volatile boolean down;
    private final AtomicInteger clickCount = new AtomicInteger();

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int key, String category) {
        this(name, key, category);
    }

    public KeyMapping(String name, int key, String category) {
        this.key = key;
    }

    /** isDown */
    public boolean m_90857_() {
        return down;
    }

    /** consumeClick */
    public boolean m_90859_() {
        return clickCount.getAndUpdate(n -> Math.max(n - 1, 0)) > 0;
    }

    /** A key press: queues a click and holds down every bound mapping of that key. */
    public static void click(int glfwKey) {
        for (KeyMapping mapping : BOUND) {
            if (mapping.key == glfwKey) {
                mapping.clickCount.incrementAndGet();
                mapping.down = true;
            }
        }
    }

    public static void set(int glfwKey, boolean down) {
        for (KeyMapping mapping : BOUND) {
            if (mapping.key == glfwKey) {
                mapping.down = down;
            }
        }
    }

    public static void bind(KeyMapping mapping) {
        BOUND.addIfAbsent(mapping);
    }

    public static void releaseAll() {
        for (KeyMapping mapping : BOUND) {
            mapping.down = false;
        }
    }
}
