// Stand-in for the game (Minecraft 1.20.1): a named key binding with its pressed state and queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    /** Only bound mappings react to keys. */
    private static final List<KeyMapping> BOUND = new CopyOnWriteArrayList<>();

    private final String name;
    private final String category;
    private final int key;
    private volatile boolean down;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int key, String category) {
        this(name, key, category);
    }

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    /** isDown */
    public boolean m_90857_() {
        return down;
    }

    /** consumeClick: true and one click less while clicks are queued. */
    public synchronized boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    /** The GLFW key code. */
    public int getKey() {
        return key;
    }

    /** A key press: queues a click and holds down every bound mapping of that key. */
    public static void click(int glfwKey) {
        for (KeyMapping mapping : BOUND) {
            if (mapping.key == glfwKey) {
                synchronized (mapping) {
                    mapping.clickCount++;
                }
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

    public static synchronized void bind(KeyMapping mapping) {
        if (!BOUND.contains(mapping)) {
            BOUND.add(mapping);
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : BOUND) {
            mapping.down = false;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
