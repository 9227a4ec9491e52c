// Stand-in for the game (Minecraft 1.20.1): a GLSL program described by a shader JSON.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/**
 * {@code assets/<ns>/shaders/core/<path>.json}: "vertex" and "fragment" name {@code [ns:]file} (.vsh / .fsh,
 * namespace minecraft when left out); "samplers" get units in JSON order; only "uniforms" are known.
 */
public class ShaderInstance implements AutoCloseable {

    private final int program;
    private final Map<String, Object> samplers = new LinkedHashMap<>();
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        // The vertex format is dropped here, while the game binds each of its attribute names to a
        // location before linking.
        this(provider, name.m_135827_(), name.m_135815_(), "core");
    }

    /** A program from {@code assets/<namespace>/shaders/<dir>/<path>.json}. */
    ShaderInstance(ResourceProvider provider, String namespace, String path, String dir) throws IOException {
        String name = namespace + ":" + path;
        String text = read(provider, namespace, "shaders/" + dir + "/" + path + ".json");
        program = GL20.glCreateProgram();
        try {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            for (String key : new String[] {"vertex", "fragment"}) {
                if (!json.has(key)) {
                    throw new IOException("Shader " + name + " names no " + key + " shader");
                }
                String file = json.get(key).getAsString() + (key.equals("vertex") ? ".vsh" : ".fsh");
                int colon = file.indexOf(':');
                int shader = GL20.glCreateShader(key.equals("vertex") ? GL20.GL_VERTEX_SHADER : GL20.GL_FRAGMENT_SHADER);
                // The source goes to GL as read, while the game first expands its #moj_import
                // lines through a GLSL preprocessor.
                GL20.glShaderSource(shader, read(provider, colon < 0 ? "minecraft" : file.substring(0, colon),
                        "shaders/" + dir + "/" + file.substring(colon + 1)));
                GL20.glCompileShader(shader);
                GL20.glAttachShader(program, shader);
                // Once attached, deleting only flags the shader; it goes with the program.
                GL20.glDeleteShader(shader);
                if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
                    throw new IOException("Could not compile " + file + " of " + name + ": "
                            + GL20.glGetShaderInfoLog(shader));
                }
            }
            GL20.glLinkProgram(program);
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                throw new IOException("Could not link shader " + name + ": " + GL20.glGetProgramInfoLog(program));
            }
            // No "blend" entry is read here, while the game's shader parses one and applies that
            // blend state in apply.
            for (JsonElement sampler : array(json, "samplers")) {
                samplers.put(sampler.getAsJsonObject().get("name").getAsString(), 0);
            }
            for (JsonElement element : array(json, "uniforms")) {
                JsonObject entry = element.getAsJsonObject();
                String uniformName = entry.get("name").getAsString();
                Uniform uniform = new Uniform(entry.get("type").getAsString(), entry.get("count").getAsInt(),
                        GL20.glGetUniformLocation(program, uniformName));
                uniform.set(floats(array(entry, "values")));
                uniforms.put(uniformName, uniform);
            }
        } catch (IOException | RuntimeException e) {
            GL20.glDeleteProgram(program);
            throw e instanceof IOException io ? io
                    : new IOException("Invalid shader JSON " + name + ": " + e.getMessage(), e);
        }
    }

    static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static float[] floats(JsonArray values) {
        float[] floats = new float[values.size()];
        for (int i = 0; i < floats.length; i++) {
            floats[i] = values.get(i).getAsFloat();
        }
        return floats;
    }

    static String read(ResourceProvider provider, String namespace, String path) throws IOException {
        try (InputStream in = provider.getResource(new ResourceLocation(namespace, path))
                .orElseThrow(() -> new FileNotFoundException(namespace + ":" + path)).open()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** getUniform: null for a name the JSON does not declare. */
    public Uniform m_173356_(String uniformName) {
        return uniforms.get(uniformName);
    }

    /** setSampler: an Integer texture id or a RenderTarget (its colour texture). */
    public void m_173350_(String samplerName, Object texture) {
        samplers.replace(samplerName, texture);
    }

    public void apply() {
        GL20.glUseProgram(program);
        int unit = 0;
        for (Map.Entry<String, Object> sampler : samplers.entrySet()) {
            Object texture = sampler.getValue();
            int id = texture instanceof RenderTarget target ? target.m_83975_()
                    : texture instanceof Integer integer ? integer : 0;
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, Math.max(id, 0));
            GL20.glUniform1i(GL20.glGetUniformLocation(program, sampler.getKey()), unit++);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        uniforms.values().forEach(Uniform::upload);
    }

    public void clear() {
        for (int unit = samplers.size() - 1; unit >= 0; unit--) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        }
        GL20.glUseProgram(0);
    }

    @Override
    public void close() {
        GL20.glDeleteProgram(program);
    }
}
