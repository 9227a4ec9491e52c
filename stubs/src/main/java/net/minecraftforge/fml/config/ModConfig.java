// Stand-in for the loader (Forge): a mod's config spec bound to its TOML file.
package net.minecraftforge.fml.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;

import org.slf4j.Logger;

public final class ModConfig {
    private static final Logger LOGGER = LogUtils.getLogger();

    public enum Type {
        CLIENT, COMMON, SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /** Reads the file, or writes it with the defaults; from then on each value set is written to it. */
    public void loadOrCreate(Path configDir) {
        Path file = configDir.resolve(fileName);
        Runnable save = () -> {
            try {
                Files.createDirectories(configDir);
                Files.writeString(file, write());
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot write config " + file, e);
            }
        };
        if (Files.exists(file)) {
            try {
                load(file);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read config " + file, e);
            }
        } else {
            save.run();
            LOGGER.info("Wrote default {} config to {}", type, file);
        }
        // Real Forge also reloads a config when its file changes on disk, but this stub never
        // reads the file again after this call.
        spec.onSet(save);
    }

    /** Reads what write() produces: "[a.b]" sections, "key = value" lines and "#" comments. */
    @SuppressWarnings("unchecked")
    private void load(Path file) throws IOException {
        Map<String, String> read = new HashMap<>();
        String section = "";
        for (String line : Files.readAllLines(file)) {
            line = line.strip();
            int eq = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            } else if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).strip() + ".";
            } else if (eq > 0) {
                read.put(section + line.substring(0, eq).strip(), line.substring(eq + 1).replaceFirst("#.*", "").strip());
            } else {
                LOGGER.warn("{}: cannot read '{}'", file, line);
            }
        }
        for (ConfigValue<?> value : spec.values()) {
            value.reset();
            String name = String.join(".", value.getPath());
            String raw = read.remove(name);
            Object converted = raw == null ? null : convert(value, raw);
            // Real Forge corrects a missing or out-of-range entry and rewrites the file, but this
            // stub only logs it and uses the default, and the file stays as read until a value is
            // set.
            if (converted == null) {
                LOGGER.warn("{}: {} = {} is missing or not valid, using default {}", file, name, raw, value.getDefault());
            } else {
                ((ConfigValue<Object>) value).set(converted);
            }
        }
        // Real Forge drops unknown entries when it corrects the file, but here they are only
        // logged and stay in the file until the next write.
        for (String unknown : read.keySet()) {
            LOGGER.warn("{}: unknown entry {} ignored", file, unknown);
        }
        LOGGER.info("Loaded {} config from {}", type, file);
    }

    /** The text in the value's type, or null when its type or range does not fit. */
    private static Object convert(ConfigValue<?> value, String text) {
        Object def = value.getDefault();
        if (def instanceof Boolean) {
            return text.equals("true") || text.equals("false") ? Boolean.valueOf(text) : null;
        }
        try {
            Number number = def instanceof Integer ? (Number) Integer.valueOf(text) : Double.valueOf(text);
            double v = number.doubleValue();
            return v >= ((Number) value.getMin()).doubleValue() && v <= ((Number) value.getMax()).doubleValue() ? number : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The current values: unsectioned values first, then each section (parents first) with its comment. */
    private String write() {
        Map<List<String>, StringBuilder> sections = new LinkedHashMap<>();
        sections.put(List.of(), new StringBuilder());
        for (ConfigValue<?> value : spec.values()) {
            List<String> path = value.getPath();
            for (int n = 1; n < path.size(); n++) {
                sections.computeIfAbsent(path.subList(0, n), k -> new StringBuilder());
            }
            StringBuilder out = sections.get(path.subList(0, path.size() - 1));
            String indent = "\t".repeat(path.size() - 1);
            writeComment(out, value.getComment(), indent);
            if (value.getMin() != null) {
                out.append(indent).append("#Range: ").append(value.getMin()).append(" ~ ").append(value.getMax()).append('\n');
            }
            out.append(indent).append(path.get(path.size() - 1)).append(" = ").append(value.get()).append('\n');
        }
        StringBuilder out = new StringBuilder();
        sections.forEach((section, values) -> {
            if (!section.isEmpty()) {
                String indent = "\t".repeat(section.size() - 1);
                if (out.length() > 0) {
                    out.append('\n');
                }
                writeComment(out, spec.sectionComment(section), indent);
                out.append(indent).append('[').append(String.join(".", section)).append("]\n");
            }
            out.append(values);
        });
        return out.toString();
    }

    private static void writeComment(StringBuilder out, String comment, String indent) {
        if (comment != null) {
            for (String line : comment.split("\n", -1)) {
                out.append(indent).append('#').append(line).append('\n');
            }
        }
    }
}
