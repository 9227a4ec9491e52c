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

    public static Object load(Class<?> modClass, Dist dist) {
        String modId = modClass.getAnnotation(Mod.class).value();
        FMLEnvironment.dist = dist;
        ModLoadingContext.get().activeModId = modId;
        LOGGER.info("Loading mod {} ({}) on {}", modId, modClass.getName(), dist);
        try {
            Object instance = modClass.getDeclaredConstructor().newInstance();
            // Real Forge fills its mod list before it constructs any mod, but this stub adds the
            // id only after the constructor returns, so isLoaded is false for the mod's own id
            // during construction.
            ModList.get().addLoaded(modId);
            return instance;
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) {
                throw re;
            }
            if (e.getCause() instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        } finally {
            ModLoadingContext.get().activeModId = null;
        }
    }

    public static void postModBus(Event event) {
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
    }
}
