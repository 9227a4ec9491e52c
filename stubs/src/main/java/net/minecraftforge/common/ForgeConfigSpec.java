// Stand-in for the loader (Forge): a config specification of commented, sectioned values with defaults and ranges.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /** Every value in definition order. */
    public List<ConfigValue<?>> values() {
        return values;
    }

    /** The comment given before push() of that section (lines joined by '\n'), or null. */
    public String sectionComment(List<String> path) {
        return sectionComments.get(path);
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> usedPaths = new HashSet<>();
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
            if (path.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(pathOf(key), takeComment(), defaultValue));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            checkRange(key, defaultValue, min, max);
            return add(new DoubleValue(pathOf(key), takeComment(), defaultValue, min, max));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            checkRange(key, defaultValue, min, max);
            return add(new IntValue(pathOf(key), takeComment(), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Section " + path + " was pushed but never popped");
            }
            return new ForgeConfigSpec(values, sectionComments);
        }

        private List<String> pathOf(String key) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            if (!usedPaths.add(full)) {
                throw new IllegalStateException("Config value " + String.join(".", full) + " is defined twice");
            }
            return List.copyOf(full);
        }

        private String takeComment() {
            String comment = pendingComment;
            pendingComment = null;
            return comment;
        }

        private static void checkRange(String key, double defaultValue, double min, double max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + key
                        + " is not inside [" + min + ", " + max + "]");
            }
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
            if (value == null) {
                throw new NullPointerException("Config value " + String.join(".", path) + " cannot be null");
            }
            this.value = value;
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

        /** Upper bound of the range, or null without a range. */
        public T getMax() {
            return max;
        }

        public void reset() {
            this.value = defaultValue;
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + value;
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
