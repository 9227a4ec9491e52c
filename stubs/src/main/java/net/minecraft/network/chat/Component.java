// Stand-in for the game (Minecraft 1.20.1): a translatable text resolved through the lang files.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public final class Component {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** en_us entries per namespace; empty when the namespace has no lang file. */
    private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();

    private final String key;

    private Component(String key) {
        this.key = key;
    }

    /** translatable */
    public static Component m_237115_(String key) {
        return new Component(key);
    }

    /** The text in assets/<ns>/lang/en_us.json, trying each dot-separated part of the key as ns; else the key. */
    public String getString() {
        for (String namespace : key.split("\\.")) {
            String text = LANG.computeIfAbsent(namespace, Component::loadLang).get(key);
            if (text != null) {
                return text;
            }
        }
        return key;
    }

    private static Map<String, String> loadLang(String namespace) {
        Map<String, String> entries = new HashMap<>();
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Component.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                        .forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
            }
        } catch (Exception e) {
            LOGGER.warn("Cannot read {}", path, e);
        }
        return entries;
    }
}
