// Stand-in for the loader (Forge): where the mod being constructed registers its configs.
package net.minecraftforge.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    /** Set by ModLoader while it constructs a mod. */
    volatile String activeModId;

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** A later config of the same mod and type replaces the earlier one. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        if (activeModId == null) {
            throw new IllegalStateException("registerConfig called outside of mod loading");
        }
        ModConfig config = new ModConfig(type, spec, activeModId);
        configs.removeIf(c -> c.getFileName().equals(config.getFileName()));
        configs.add(config);
    }

    public List<ModConfig> configs() {
        return List.copyOf(configs);
    }
}
