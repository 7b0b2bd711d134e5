// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, kept in a plain TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Unlike NeoForge, which hands specs to its config tracker and reads files with NightConfig, this
 * stub parses and writes the TOML itself, and the host loads it by calling load with a file path.
 */
public class ModConfigSpec {
    // Keys and section names are limited to TOML bare keys, so the file never needs quoting.
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Pattern INT = Pattern.compile("[+-]?\\d+");
    private static final Pattern NUMBER = Pattern.compile("[+-]?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");

    private final List<ConfigValue<?>> values;
    // Dotted section path -> comment lines, in the order the sections were first pushed.
    private final Map<String, List<String>> sections;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, List<String>> sections) {
        this.values = values;
        this.sections = sections;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the file into the values. A missing file is created with the defaults; a missing,
     * unparsable or out-of-range value is reset to its default and the file is rewritten.
     */
    public void load(Path file) {
        try {
            boolean rewrite;
            Map<String, String> raw = new HashMap<>();
            if (Files.exists(file)) {
                raw = readToml(Files.readAllLines(file, StandardCharsets.UTF_8));
                rewrite = false;
            } else {
                rewrite = true;
            }
            List<Object> parsed = new ArrayList<>();
            for (ConfigValue<?> v : values) {
                String text = raw.get(v.path);
                Object value = text == null ? null : v.parser.apply(text);
                if (value == null) {
                    value = v.defaultValue;
                    rewrite = true;
                }
                parsed.add(value);
            }
            for (int i = 0; i < values.size(); i++) {
                values.get(i).current = parsed.get(i);
            }
            if (rewrite) {
                Path parent = file.toAbsolutePath().getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }
                Files.writeString(file, toToml(), StandardCharsets.UTF_8);
            }
            loaded = true;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file, e);
        }
    }

    // Parses the subset of TOML that toToml writes, returning "section.key" -> raw value text.
    private static Map<String, String> readToml(List<String> lines) {
        // Each value is the raw text after the first '=' on its line, so multi-line values and
        // quoted keys are not read as a full TOML parser like NeoForge's would read them.
        Map<String, String> raw = new HashMap<>();
        String section = "";
        for (String line : lines) {
            String s = stripComment(line).strip();
            if (s.isEmpty()) {
                continue;
            }
            if (s.startsWith("[")) {
                if (s.endsWith("]") && !s.startsWith("[[")) {
                    String[] parts = s.substring(1, s.length() - 1).split("\\.", -1);
                    for (int i = 0; i < parts.length; i++) {
                        parts[i] = parts[i].strip();
                    }
                    section = String.join(".", parts);
                } else {
                    // Unsupported header: ignore its keys rather than file them under the previous section.
                    section = null;
                }
                continue;
            }
            int eq = s.indexOf('=');
            if (eq <= 0 || section == null) {
                continue;
            }
            String key = s.substring(0, eq).strip();
            raw.put(section.isEmpty() ? key : section + "." + key, s.substring(eq + 1).strip());
        }
        return raw;
    }

    // No value this spec writes can contain '#', so everything after one is a comment.
    private static String stripComment(String line) {
        int hash = line.indexOf('#');
        return hash < 0 ? line : line.substring(0, hash);
    }

    private String toToml() {
        // Keys outside any section must come before the first header, or TOML files them under it.
        Map<String, List<ConfigValue<?>>> bySection = new LinkedHashMap<>();
        bySection.put("", new ArrayList<>());
        for (String section : sections.keySet()) {
            bySection.put(section, new ArrayList<>());
        }
        for (ConfigValue<?> v : values) {
            bySection.get(v.section).add(v);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<ConfigValue<?>>> e : bySection.entrySet()) {
            String section = e.getKey();
            if (!section.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                appendComment(sb, sections.get(section), "");
                sb.append('[').append(section).append("]\n");
            }
            for (ConfigValue<?> v : e.getValue()) {
                String indent = section.isEmpty() ? "" : "    ";
                appendComment(sb, v.comment, indent);
                if (v.range != null) {
                    sb.append(indent).append("# Range: ").append(v.range).append('\n');
                }
                sb.append(indent).append(v.key).append(" = ").append(v.formatCurrent()).append('\n');
            }
        }
        return sb.toString();
    }

    private static void appendComment(StringBuilder sb, List<String> lines, String indent) {
        for (String line : lines) {
            sb.append(indent).append("# ").append(line).append('\n');
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, List<String>> sections = new LinkedHashMap<>();
        private final Deque<String> path = new ArrayDeque<>();
        private final Map<String, ConfigValue<?>> byPath = new HashMap<>();
        private List<String> pendingComment = List.of();
        private boolean built;

        /** The comment applies to the next define or push. */
        public Builder comment(String... lines) {
            List<String> split = new ArrayList<>();
            for (String line : lines) {
                split.addAll(Arrays.asList(line.split("\\R", -1)));
            }
            pendingComment = List.copyOf(split);
            return this;
        }

        public Builder push(String name) {
            // A dotted name such as "a.b" fails checkName here, whereas NeoForge's push splits it
            // into nested sections.
            checkName(name);
            path.addLast(name);
            String section = String.join(".", path);
            List<String> comment = takeComment();
            List<String> existing = sections.get(section);
            if (existing == null || existing.isEmpty()) {
                sections.put(section, comment);
            }
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            path.removeLast();
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(section(), key, defaultValue, takeComment()));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            checkRange(defaultValue >= min && defaultValue <= max, key);
            return add(new IntValue(section(), key, defaultValue, min, max, takeComment()));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            checkRange(defaultValue >= min && defaultValue <= max, key);
            return add(new DoubleValue(section(), key, defaultValue, min, max, takeComment()));
        }

        public ModConfigSpec build() {
            if (built) {
                throw new IllegalStateException("build() called twice");
            }
            if (!path.isEmpty()) {
                throw new IllegalStateException("Section " + String.join(".", path) + " was never popped");
            }
            built = true;
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), new LinkedHashMap<>(sections));
            for (ConfigValue<?> v : values) {
                v.spec = spec;
            }
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> v = value;
            // A dotted key throws here, whereas NeoForge's define accepts one and splits it into
            // sections.
            checkName(v.key);
            if (byPath.putIfAbsent(v.path, v) != null) {
                throw new IllegalArgumentException("Config value " + v.path + " defined twice");
            }
            values.add(v);
            return value;
        }

        private String section() {
            return String.join(".", path);
        }

        private List<String> takeComment() {
            List<String> c = pendingComment;
            pendingComment = List.of();
            return c;
        }

        private static void checkName(String name) {
            if (name == null || !BARE_KEY.matcher(name).matches()) {
                throw new IllegalArgumentException("Config name must be letters, digits, '_' or '-': " + name);
            }
        }

        private static void checkRange(boolean ok, String key) {
            if (!ok) {
                throw new IllegalArgumentException("Default of " + key + " is outside its range");
            }
        }
    }

    public static class ConfigValue<T> {
        private final String section;
        private final String key;
        private final String path;
        private final T defaultValue;
        private final String range;
        private final List<String> comment;
        // Returns null for text that is unparsable or out of range.
        private final Function<String, T> parser;
        private ModConfigSpec spec;
        private volatile Object current;

        private ConfigValue(String section, String key, T defaultValue, String range, List<String> comment,
                            Function<String, T> parser) {
            this.section = section;
            this.key = key;
            this.path = section.isEmpty() ? key : section + "." + key;
            this.defaultValue = defaultValue;
            this.range = range;
            this.comment = comment;
            this.parser = parser;
        }

        /** The loaded value; throws IllegalStateException while the spec is not loaded. */
        @SuppressWarnings("unchecked")
        public T get() {
            Object value = current;
            if (spec == null || !spec.loaded || value == null) {
                throw new IllegalStateException("Cannot get config value " + path + " before the config is loaded");
            }
            return (T) value;
        }

        /** Dotted path, e.g. "thermal_pulse.enabled". */
        public String getPath() {
            // NeoForge's getPath returns the path as a list of names; this stub returns one joined
            // string instead.
            return path;
        }

        // Double.toString always has a decimal point (e.g. "1.0", "1.0E-5"), which keeps doubles TOML floats.
        private String formatCurrent() {
            Object value = current != null ? current : defaultValue;
            return value.toString();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(String section, String key, boolean defaultValue, List<String> comment) {
            super(section, key, defaultValue, null, comment, BooleanValue::parse);
        }

        private static Boolean parse(String text) {
            return switch (text) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                default -> null;
            };
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private IntValue(String section, String key, int defaultValue, int min, int max, List<String> comment) {
            super(section, key, defaultValue, min + " ~ " + max, comment, text -> parse(text, min, max));
        }

        private static Integer parse(String text, int min, int max) {
            // TOML integers written as 1_000 or 0x10 fail this pattern and fall back to the
            // default, though TOML permits them.
            if (!INT.matcher(text).matches()) {
                return null;
            }
            try {
                int v = Integer.parseInt(text);
                return v >= min && v <= max ? v : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private DoubleValue(String section, String key, double defaultValue, double min, double max,
                            List<String> comment) {
            super(section, key, defaultValue, min + " ~ " + max, comment, text -> parse(text, min, max));
        }

        // Also accepts a TOML integer such as "2", since it is a valid number for a double value.
        private static Double parse(String text, double min, double max) {
            // TOML's inf, nan and underscore digit separators fail this pattern, so such values
            // fall back to the default.
            if (!NUMBER.matcher(text).matches()) {
                return null;
            }
            double v = Double.parseDouble(text);
            return v >= min && v <= max ? v : null;
        }
    }
}
