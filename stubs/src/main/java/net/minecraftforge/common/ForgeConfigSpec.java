// Stand-in for the loader (Forge): a config specification of commented, sectioned values with defaults and ranges.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * No config file backs these values: get() gives the default until set() or reset(), whereas
 * Forge's get() throws before its config has loaded and then returns the value read from the file.
 * set() here also runs the listener given to onSet, and onSet and sectionComment have no
 * counterpart in Forge, which loads and saves values through its config file instead.
 */
public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    public List<ConfigValue<?>> values() {
        return values;
    }

    /** From now on each set() runs the listener (the loader writes the file). */
    public void onSet(Runnable listener) {
        values.forEach(value -> value.listener = listener);
    }

    /** The comment given before push() of that section (lines joined by '\n'), or null. */
    public String sectionComment(List<String> path) {
        return sectionComments.get(path);
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new HashMap<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            String comment = takeComment();
            if (comment != null) {
                sectionComments.put(List.copyOf(path), comment);
            }
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(pathOf(key), takeComment(), defaultValue));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(key, defaultValue, min, max), takeComment(), defaultValue, min, max));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(key, defaultValue, min, max), takeComment(), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, sectionComments);
        }

        /** The full path of a new key; range is {default, min, max} for ranged values. */
        private List<String> pathOf(String key, double... range) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            if (values.stream().anyMatch(v -> v.getPath().equals(full))) {
                throw new IllegalStateException("Config value " + full + " is defined twice");
            }
            if (range.length == 3 && !(range[1] <= range[0] && range[0] <= range[2])) {
                throw new IllegalArgumentException("Default of " + full + " is out of its range");
            }
            return List.copyOf(full);
        }

        private String takeComment() {
            String comment = pendingComment;
            pendingComment = null;
            return comment;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final T min;
        private final T max;
        private volatile T value;
        private volatile Runnable listener = () -> { };

        ConfigValue(List<String> path, String comment, T defaultValue, T min, T max) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = Objects.requireNonNull(value);
            listener.run();
        }

        /** Section names followed by the key. */
        public List<String> getPath() {
            return path;
        }

        /** The comment lines joined by '\n', or null. */
        public String getComment() {
            return comment;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Lower bound of the range, or null without a range. */
        public T getMin() {
            return min;
        }

        public T getMax() {
            return max;
        }

        public void reset() {
            this.value = defaultValue;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, null, null);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, min, max);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, min, max);
        }
    }
}
