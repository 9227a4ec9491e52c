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
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/**
 * Reads {@code assets/<ns>/shaders/core/<path>.json}: "vertex" and "fragment" name the GLSL
 * files ({@code [ns:]file} → {@code shaders/core/file.vsh / .fsh}, namespace minecraft when
 * left out), "samplers" are bound to texture units in their JSON order, "uniforms" are the only
 * uniforms {@link #m_173356_} knows. Vertex attributes are found by name when drawing.
 */
public class ShaderInstance implements AutoCloseable {

    private final String name;
    private final int program;
    private final List<String> samplerNames = new ArrayList<>();
    private final List<Integer> samplerLocations = new ArrayList<>();
    private final Map<String, Object> samplers = new HashMap<>();
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this(provider, name.m_135827_(), name.m_135815_(), "core");
    }

    /** A program from {@code assets/<namespace>/shaders/<dir>/<path>.json}. */
    ShaderInstance(ResourceProvider provider, String namespace, String path, String dir) throws IOException {
        this.name = namespace + ":" + path;
        JsonObject json;
        try {
            json = JsonParser.parseString(read(provider, namespace, "shaders/" + dir + "/" + path + ".json"))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader JSON " + name + ": " + e.getMessage(), e);
        }
        int vertex = compile(provider, GL20.GL_VERTEX_SHADER, json, "vertex", dir, ".vsh");
        int fragment = compile(provider, GL20.GL_FRAGMENT_SHADER, json, "fragment", dir, ".fsh");
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, fragment);
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            throw new IOException("Could not link shader " + name + ": " + log);
        }
        try {
            for (JsonElement sampler : array(json, "samplers")) {
                String samplerName = sampler.getAsJsonObject().get("name").getAsString();
                samplerNames.add(samplerName);
                samplerLocations.add(GL20.glGetUniformLocation(program, samplerName));
            }
            for (JsonElement element : array(json, "uniforms")) {
                JsonObject entry = element.getAsJsonObject();
                String uniformName = entry.get("name").getAsString();
                Uniform uniform = new Uniform(uniformName, entry.get("type").getAsString(), entry.get("count").getAsInt());
                if (entry.has("values")) {
                    JsonArray values = entry.getAsJsonArray("values");
                    float[] floats = new float[values.size()];
                    for (int i = 0; i < floats.length; i++) {
                        floats[i] = values.get(i).getAsFloat();
                    }
                    uniform.set(floats);
                }
                uniform.setLocation(GL20.glGetUniformLocation(program, uniformName));
                uniforms.put(uniformName, uniform);
            }
        } catch (RuntimeException e) {
            GL20.glDeleteProgram(program);
            throw new IOException("Invalid shader JSON " + name + ": " + e.getMessage(), e);
        }
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    static String read(ResourceProvider provider, String namespace, String path) throws IOException {
        ResourceLocation location = new ResourceLocation(namespace, path);
        Resource resource = provider.getResource(location)
                .orElseThrow(() -> new FileNotFoundException(namespace + ":" + path));
        try (InputStream in = resource.open()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private int compile(ResourceProvider provider, int type, JsonObject json, String key, String dir,
            String extension) throws IOException {
        if (!json.has(key)) {
            throw new IOException("Shader " + name + " names no " + key + " shader");
        }
        String file = json.get(key).getAsString();
        int colon = file.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : file.substring(0, colon);
        String source = read(provider, namespace, "shaders/" + dir + "/" + file.substring(colon + 1) + extension);
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IOException("Could not compile " + file + extension + " of " + name + ": " + log);
        }
        return shader;
    }

    /** getUniform: null for a name the JSON does not declare. */
    public Uniform m_173356_(String uniformName) {
        return uniforms.get(uniformName);
    }

    /** setSampler: an Integer texture id or a RenderTarget (its colour texture). */
    public void m_173350_(String samplerName, Object texture) {
        samplers.put(samplerName, texture);
    }

    /** Uses the program, binds the samplers to units 0.. in JSON order and uploads every uniform. */
    public void apply() {
        GL20.glUseProgram(program);
        for (int unit = 0; unit < samplerNames.size(); unit++) {
            Object texture = samplers.get(samplerNames.get(unit));
            int id = texture instanceof RenderTarget target ? target.m_83975_()
                    : texture instanceof Integer integer ? integer : 0;
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, Math.max(id, 0));
            if (samplerLocations.get(unit) >= 0) {
                GL20.glUniform1i(samplerLocations.get(unit), unit);
            }
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        for (Uniform uniform : uniforms.values()) {
            uniform.upload();
        }
    }

    /** Unbinds the sampler units and the program. */
    public void clear() {
        for (int unit = samplerNames.size() - 1; unit >= 0; unit--) {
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
