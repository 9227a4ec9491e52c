// Stand-in for the game (Minecraft 1.20.1): the program of one post-chain pass.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

/** {@code [ns:]name} (namespace minecraft when left out) is {@code assets/<ns>/shaders/program/<name>.json}. */
public class EffectInstance implements AutoCloseable {

    final ShaderInstance program;

    public EffectInstance(ResourceManager manager, String name) throws IOException {
        int colon = name.indexOf(':');
        program = new ShaderInstance(manager, colon < 0 ? "minecraft" : name.substring(0, colon),
                name.substring(colon + 1), "program");
    }

    /** safeGetUniform: a dummy that uploads nothing when the program does not declare the name. */
    public Uniform m_108952_(String name) {
        Uniform uniform = program.m_173356_(name);
        return uniform != null ? uniform : new Uniform("matrix4x4", 16, -1);
    }

    @Override
    public void close() {
        program.close();
    }
}
