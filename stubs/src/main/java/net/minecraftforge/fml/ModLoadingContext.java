// Stand-in for the loader (Forge): where the mod being constructed registers its configs.
package net.minecraftforge.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    /** Set by ModLoader while it loads a mod. */
    volatile String activeModId;

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /**
     * Registers the spec under the active mod id (or the {@link Mod} id of the calling class when
     * no mod is being loaded). A later config of the same mod and type replaces the earlier one.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        String modId = activeModId != null ? activeModId : callerModId();
        ModConfig config = new ModConfig(type, spec, modId);
        configs.removeIf(c -> c.getFileName().equals(config.getFileName()));
        configs.add(config);
    }

    public List<ModConfig> configs() {
        return List.copyOf(configs);
    }

    private static String callerModId() {
        Class<?> caller = WALKER.getCallerClass();
        for (Class<?> c = caller; c != null; c = c.getEnclosingClass()) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) {
                return mod.value();
            }
        }
        throw new IllegalStateException("registerConfig called outside of mod loading by " + caller.getName());
    }
}
