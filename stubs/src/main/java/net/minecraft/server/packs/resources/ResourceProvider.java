// Stand-in for the game (Minecraft 1.20.1): looks up resources by location.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {

    Optional<Resource> getResource(ResourceLocation location);
}
