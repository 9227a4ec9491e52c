// Stand-in for the game (Minecraft 1.20.1): the resource manager, served from the classpath.
package net.minecraft.server.packs.resources;

import java.util.Optional;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {

    /** {@code assets/<namespace>/<path>} from the class loader. */
    ResourceManager CLASSPATH = location -> Optional
            .ofNullable(ResourceManager.class.getClassLoader()
                    .getResource("assets/" + location.m_135827_() + "/" + location.m_135815_()))
            .map(Resource::new);
}
