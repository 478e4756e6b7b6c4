// Stand-in for NeoForge 21.1: ModConfigSpec, written from what the mod calls.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A declared set of config values (path, default, allowed values, comment) backed by a TOML file.
 * Loading reads the file, puts the default in place of each missing, wrong-type or out-of-range
 * value, and writes the corrected file back with the comments. A file edited on disk afterwards is
 * read again by reloadIfChanged (NeoForge watches the config files).
 */
public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");

    private final List<ConfigValue<?>> values;
    private CommentedConfig data;
    private Path file;
    /** The file's bytes as this spec last wrote them, and its modification time when last looked at. */
    private byte[] written;
    private FileTime seen;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public synchronized boolean isLoaded() {
        return data != null;
    }

    /** Reads the values from a TOML file (created when missing), correcting invalid ones, and writes it back. */
    public synchronized void load(Path file) {
        // NeoForge's spec has no such method: its config tracker opens the file, lets the spec
        // correct it and hands the loaded config over.
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = TomlFormat.instance().createParser().parse(r);
            } catch (IOException | RuntimeException e) {
                Path backup = file.resolveSibling(file.getFileName() + ".bak");
                LOGGER.warn("Config file {} can't be read ({}); kept as {} and rewritten with defaults", file, e.getMessage(), backup);
                try {
                    Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException io) {
                    throw new UncheckedIOException(io);
                }
            }
        }
        CommentedConfig fresh = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            Object raw = null;
            if (read != null) {
                try {
                    raw = read.get(v.path);
                } catch (RuntimeException e) {
                    raw = null;
                }
            }
            Object value = raw == null ? null : v.checker.apply(raw);
            if (value == null) {
                value = v.getDefault();
                if (raw != null) LOGGER.warn("Config {}: {} = {} is not allowed, corrected to {}", file, String.join(".", v.path), raw, value);
                if (value instanceof List<?> list) value = new ArrayList<>(list);
            }
            fresh.set(v.path, value);
            fresh.setComment(v.path, v.commentText());
        }
        this.data = fresh;
        this.file = file;
        save();
    }

    /** Writes the current values to the file the spec was loaded from. */
    public synchronized void save() {
        if (data == null) throw new IllegalStateException("Config is not loaded yet");
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE, StandardCharsets.UTF_8);
        written = readBytes(file);
        seen = modified(file);
    }

    /** Loads the file again if it was changed on disk since it was last read or written; true if so. */
    public synchronized boolean reloadIfChanged() {
        // Called every tick: the file is only read when its modification time has moved.
        if (file == null || !Files.exists(file)) return false;
        FileTime now = modified(file);
        if (now.equals(seen)) return false;
        seen = now;
        if (Arrays.equals(readBytes(file), written)) return false;
        load(file);
        return true;
    }

    private static FileTime modified(Path file) {
        try {
            return Files.getLastModifiedTime(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readBytes(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized Object read(List<String> path) {
        if (data == null) throw new IllegalStateException("Config value " + String.join(".", path) + " read before the config was loaded");
        return data.get(path);
    }

    private synchronized void write(List<String> path, Object value) {
        if (data == null) throw new IllegalStateException("Config value " + String.join(".", path) + " set before the config was loaded");
        data.set(path, value instanceof List<?> list ? new ArrayList<>(list) : value);
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> pathsSeen = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder push(String name) {
            currentPath.add(name);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /** The comment for the next value defined. */
        public Builder comment(String... lines) {
            comment = lines.clone();
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Function<Object, Object> check = checkerFor(defaultValue);
            return add(name, () -> defaultValue, o -> (T) check.apply(o), null);
        }

        public ConfigValue<Integer> defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, () -> defaultValue, o -> {
                Integer i = asInt(o);
                return i != null && i >= min && i <= max ? i : null;
            }, min + " ~ " + max);
        }

        public ConfigValue<Double> defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, () -> defaultValue, o -> {
                Double d = o instanceof Number n ? n.doubleValue() : null;
                return d != null && d >= min && d <= max ? d : null;
            }, min + " ~ " + max);
        }

        /** A list whose every element must pass the validator. */
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineList(String name, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            // Any bad element sends the whole list back to its default here; NeoForge's list check
            // instead drops the bad elements and keeps the rest.
            return add(name, defaultSupplier, o -> {
                if (!(o instanceof List<?> list)) return null;
                for (Object e : list) if (!elementValidator.test(e)) return null;
                return (List<? extends T>) new ArrayList<>(list);
            }, null);
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private <T> ConfigValue<T> add(String name, Supplier<T> defaultSupplier, Function<Object, T> checker, String range) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            String dotted = String.join(".", path);
            if (pathsSeen.contains(dotted)) throw new IllegalStateException("Config value " + dotted + " defined twice");
            pathsSeen.add(dotted);
            ConfigValue<T> value = new ConfigValue<>(List.copyOf(path), defaultSupplier, checker, comment, range);
            comment = new String[0];
            values.add(value);
            return value;
        }

        private static Integer asInt(Object o) {
            if (o instanceof Integer i) return i;
            if (o instanceof Long l && l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return l.intValue();
            return null;
        }

        /** Accepts values of the default's kind; numbers are brought to the default's number type. */
        private static Function<Object, Object> checkerFor(Object def) {
            if (def instanceof Integer) return Builder::asInt;
            if (def instanceof Double) return o -> o instanceof Number n ? (Object) n.doubleValue() : null;
            if (def instanceof List<?> l) {
                Function<Object, Object> element = l.isEmpty() ? o -> o : checkerFor(l.get(0));
                return o -> {
                    if (!(o instanceof List<?> list)) return null;
                    List<Object> out = new ArrayList<>();
                    for (Object e : list) {
                        Object c = e == null ? null : element.apply(e);
                        if (c == null) return null;
                        out.add(c);
                    }
                    return out;
                };
            }
            return o -> def.getClass().isInstance(o) ? o : null;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Function<Object, T> checker;
        private final String[] comment;
        private final String range;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Function<Object, T> checker, String[] comment, String range) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.checker = checker;
            this.comment = comment;
            this.range = range;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            // This stub reads from the config on every call, while NeoForge caches the value until
            // the config is reloaded.
            return (T) spec().read(path);
        }

        public void set(T value) {
            spec().write(path, value);
        }

        public void save() {
            spec().save();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        private ModConfigSpec spec() {
            if (spec == null) throw new IllegalStateException("Config value " + String.join(".", path) + " used before its spec was built");
            return spec;
        }

        private String commentText() {
            List<String> lines = new ArrayList<>();
            for (String c : comment) for (String line : c.split("\n")) lines.add(" " + line);
            if (range != null) lines.add(" Range: " + range);
            lines.add(" Default: " + getDefault());
            return String.join("\n", lines);
        }
    }
}
