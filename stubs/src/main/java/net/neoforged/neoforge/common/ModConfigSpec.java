// Stand-in for NeoForge's ModConfigSpec: typed config values backed by a night-config TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ModConfigSpec {
    static {
        Config.setInsertionOrderPreserved(true); // files list values in the order the mod defined them
    }

    private final List<ConfigValue<?>> values;
    private CommentedConfig config;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /** The values in the order they were defined. */
    public List<ConfigValue<?>> getValues() {
        // Gives a flat list in definition order, whereas NeoForge's getValues returns a nested
        // config of the values keyed by their paths.
        return values;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Host side: reads the TOML file, puts defaults in for missing or invalid values and writes it back. */
    public void load(Path file) {
        // NeoForge's spec does not read its own file: FML's config handling loads the file and
        // passes it to the spec, so a mod never calls a load method of its own.
        this.file = file;
        CommentedConfig read;
        try {
            read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.CREATE_EMPTY);
        } catch (RuntimeException e) { // a broken file starts over from the defaults
            read = TomlFormat.newConfig();
        }
        for (ConfigValue<?> v : values) {
            if (!v.valid.test(read.get(v.path))) read.set(v.path, v.defaultValue);
            if (v.comment != null) read.setComment(v.path, v.comment);
        }
        config = read;
        save();
    }

    /** Host side: forgets the loaded file (values read as unloaded again). */
    public void unload() {
        config = null;
        file = null;
    }

    /** Writes the current values to the config file. */
    public void save() {
        if (config == null) throw new IllegalStateException("Cannot save config before it is loaded");
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /** Comment lines for the next defined value. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, v -> v instanceof Boolean, null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, v -> (v instanceof Integer || v instanceof Long)
                    && ((Number) v).longValue() >= min && ((Number) v).longValue() <= max, min + " ~ " + max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, v -> v instanceof Number
                    && ((Number) v).doubleValue() >= min && ((Number) v).doubleValue() <= max, min + " ~ " + max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            String text = comment;
            if (value.range != null) text = (text == null ? "" : text + "\n") + "Range: " + value.range;
            value.comment = text;
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    /** One value of the spec at a dotted path. */
    public static class ConfigValue<T> {
        final String path;
        final T defaultValue;
        final Predicate<Object> valid;
        final String range;
        String comment;
        ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, Predicate<Object> valid, String range) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.range = range;
        }

        public List<String> getPath() {
            return List.of(path.split("\\."));
        }

        public T getDefault() {
            return defaultValue;
        }

        protected Object raw() {
            if (spec == null || spec.config == null)
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            // Reads the loaded config on every call, whereas NeoForge caches the value in the
            // ConfigValue and clears that cache when the value is set or the config is reloaded.
            Object v = spec.config.get(path);
            return v == null ? defaultValue : v;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            return (T) raw();
        }

        /** Sets the value in the loaded config; {@link ModConfigSpec#save()} writes it out. */
        public void set(T value) {
            if (spec == null || spec.config == null)
                throw new IllegalStateException("Cannot set config value before config is loaded: " + path);
            spec.config.set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean defaultValue, Predicate<Object> valid, String range) {
            super(path, defaultValue, valid, range);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer defaultValue, Predicate<Object> valid, String range) {
            super(path, defaultValue, valid, range);
        }

        @Override
        public Integer get() {
            return ((Number) raw()).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Double defaultValue, Predicate<Object> valid, String range) {
            super(path, defaultValue, valid, range);
        }

        @Override
        public Double get() {
            return ((Number) raw()).doubleValue();
        }
    }
}
