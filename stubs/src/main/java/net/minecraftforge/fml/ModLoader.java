// Stand-in for the loader (Forge): constructs the mod class and posts events on the mod bus.
package net.minecraftforge.fml;

import com.mojang.logging.LogUtils;

import java.lang.reflect.InvocationTargetException;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ModLoader() {
    }

    /** Loads the {@link Mod} class on the given side and returns its instance. */
    public static Object load(Class<?> modClass, Dist dist) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        }
        FMLEnvironment.dist = dist;
        ModLoadingContext context = ModLoadingContext.get();
        context.activeModId = mod.value();
        LOGGER.info("Loading mod {} ({}) on {}", mod.value(), modClass.getName(), dist);
        try {
            Object instance = modClass.getDeclaredConstructor().newInstance();
            ModList.get().addLoaded(mod.value());
            return instance;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        } finally {
            context.activeModId = null;
        }
    }

    public static void postModBus(Event event) {
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
    }
}
