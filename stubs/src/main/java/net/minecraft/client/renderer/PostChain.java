// Stand-in for the game (Minecraft 1.20.1): a chain of fullscreen passes read from a post-chain JSON.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;

/**
 * JSON: "targets" (names, or objects with a "name"), made at the screen's size; "passes" with "name"
 * (program), "intarget" and "outtarget" ("minecraft:main" is the screen target).
 */
public class PostChain implements AutoCloseable {

    private final Map<String, RenderTarget> targets = new HashMap<>();
    private final List<PostPass> f_110009_ = new ArrayList<>();

    public PostChain(TextureManager textures, ResourceManager manager, RenderTarget screenTarget,
            ResourceLocation location) throws IOException {
        String text = ShaderInstance.read(manager, location.m_135827_(), location.m_135815_());
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            for (JsonElement target : ShaderInstance.array(json, "targets")) {
                String name = target.isJsonObject() ? target.getAsJsonObject().get("name").getAsString()
                        : target.getAsString();
                // Every target takes the screen target's size here, while the game also reads an
                // optional "width" and "height" in a target object and gives that target a fixed
                // size.
                targets.put(name, new TextureTarget(screenTarget.f_83915_, screenTarget.f_83916_, false, false));
            }
            for (JsonElement element : json.getAsJsonArray("passes")) {
                JsonObject pass = element.getAsJsonObject();
                // Only a pass's "name", "intarget" and "outtarget" are read; the game also takes
                // "auxtargets" and per-pass "uniforms".
                f_110009_.add(new PostPass(manager, pass.get("name").getAsString(),
                        target(pass, "intarget", screenTarget), target(pass, "outtarget", screenTarget)));
            }
        } catch (IOException | RuntimeException e) {
            close();
            throw e instanceof IOException io ? io
                    : new IOException("Invalid post chain " + location + ": " + e.getMessage(), e);
        }
    }

    private RenderTarget target(JsonObject pass, String key, RenderTarget screenTarget) throws IOException {
        String name = pass.get(key).getAsString();
        RenderTarget target = name.equals("minecraft:main") ? screenTarget : targets.get(name);
        if (target == null) {
            throw new IOException("Unknown post chain target " + name);
        }
        return target;
    }

    /** resize: the chain's own targets. */
    public void m_110025_(int width, int height) {
        for (RenderTarget target : targets.values()) {
            target.m_83941_(width, height, false);
        }
    }

    /** process: without depth test or blending. */
    public void m_110023_(float partialTick) {
        // partialTick is ignored here, while the game adds it to the chain's running time and
        // hands that to each pass.
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        RenderSystem.disableDepthTest();
        RenderSystem.disableBlend();
        f_110009_.forEach(PostPass::process);
        if (depth) {
            RenderSystem.enableDepthTest();
        }
        if (blend) {
            RenderSystem.enableBlend();
        }
    }

    @Override
    public void close() {
        f_110009_.forEach(PostPass::close);
        f_110009_.clear();
        targets.values().forEach(RenderTarget::destroy);
        targets.clear();
    }
}
