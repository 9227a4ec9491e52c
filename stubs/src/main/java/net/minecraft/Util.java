// Stand-in for the game (Minecraft 1.20.1): shared utilities (the background executor).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static ExecutorService backgroundExecutor;

    private Util() {}

    /** The background worker pool; its threads are daemons, so they never keep the process alive. */
    public static synchronized ExecutorService m_183991_() {
        if (backgroundExecutor == null) {
            AtomicInteger count = new AtomicInteger();
            int threads = Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7));
            backgroundExecutor = Executors.newFixedThreadPool(threads, task -> {
                Thread thread = new Thread(task, "Worker-Main-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
        }
        return backgroundExecutor;
    }
}
