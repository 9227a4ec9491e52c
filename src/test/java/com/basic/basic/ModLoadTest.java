/*
 * Loads the mod class on the client and on a dedicated server, posts the key and shader
 * registration events on the mod bus, and records what the mod did with them. Key mappings and
 * shader locations are collected through overridden event callbacks into instance lists. The game
 * bus listeners are read back by class, in registration order. The buses are cleared before each
 * test, so one side's registrations never count toward the other's.
 */
package com.basic.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.basic.basic.shader.ShaderRenderer;
import com.basic.basic.shader.WaterPhysics;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The job "mod loads": what constructing the @Mod class registers, on each side. */
class ModLoadTest {

    /**
     * JUnit makes a new instance per test, so these lists start empty each time.
     */
    private final List<KeyMapping> keys = new ArrayList<>();
    private final List<ResourceLocation> shaderFiles = new ArrayList<>();

    @BeforeEach
    void freshBuses() {
        // Both buses are shared by the whole run and keep listeners from earlier loads unless
        // cleared.
        MinecraftForge.EVENT_BUS.clear();
        FMLJavaModLoadingContext.get().getModEventBus().clear();
    }

    /** Posts the two mod-bus registration events and records what the mod did with them. */
    private void postModBusEvents() {
        ModLoader.postModBus(new RegisterKeyMappingsEvent() {
            @Override
            public void register(KeyMapping mapping) {
                // Records the mapping instead of registering it, in the order the mod passes them.
                keys.add(mapping);
            }
        });
        ModLoader.postModBus(new RegisterShadersEvent(location -> {
            shaderFiles.add(location);
            // Records each requested location and answers with no resource.
            return Optional.empty();
        }));
    }

    private static List<Class<?>> gameBusHandlers() {
        // Order matters: the client test compares against an ordered list.
        return MinecraftForge.EVENT_BUS.listeners().stream().<Class<?>>map(Object::getClass).toList();
    }

    private static void assertClientConfig() {
        // Matched by file name and by the same SPEC instance, on both sides.
        assertTrue(ModLoadingContext.get().configs().stream()
                .anyMatch(c -> c.getFileName().equals("better_camera_shake-client.toml")
                        && c.getSpec() == BasicMod.Config.SPEC));
    }

    @Test
    void clientRegistersConfigKeysHandlersAndShaders() {
        ModLoader.load(BasicMod.class, Dist.CLIENT);
        postModBusEvents();

        assertClientConfig();
        // The four mappings in this exact order.
        assertEquals(List.of(BasicMod.KeyBinds.LEAN_LEFT, BasicMod.KeyBinds.LEAN_RIGHT,
                BasicMod.KeyBinds.TOGGLE_SHADERS, BasicMod.KeyBinds.TOGGLE_RAYTRACING), keys);
        assertEquals(List.of(BasicMod.CameraEventHandler.class, ShaderRenderer.class, WaterPhysics.class,
                FirstPersonBody.class), gameBusHandlers());
        // Only the first requested shader location is checked.
        assertEquals(new ResourceLocation("better_camera_shake", "shaders/core/bc_shadow.json"), shaderFiles.get(0));
    }

    @Test
    void serverRegistersOnlyTheConfig() {
        // Every handler and the key mappings use client-only classes, which a dedicated server lacks.
        ModLoader.load(BasicMod.class, Dist.DEDICATED_SERVER);
        postModBusEvents();

        assertClientConfig();
        assertTrue(keys.isEmpty());
        assertTrue(gameBusHandlers().isEmpty());
        assertTrue(shaderFiles.isEmpty());
    }
}
