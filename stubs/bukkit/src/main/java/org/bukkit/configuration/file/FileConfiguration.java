/*
 * Stand-in for Bukkit's FileConfiguration, not the real API: values under dotted paths, with
 * defaults. A getter given its own default returns that default for a missing key, as Bukkit's do.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileConfiguration {
    protected Map<String, Object> values = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();
    private FileConfiguration defaults;

    public Object get(String path) {
        Object value = get(path, null);
        return value != null || defaults == null ? value : defaults.get(path);
    }

    public Object get(String path, Object def) {
        Object current = values;
        // An empty path gives the default here, while Bukkit's get returns the root section.
        for (String key : path.split("\\.")) {
            if (!(current instanceof Map)) {
                return def;
            }
            current = ((Map<?, ?>) current).get(key);
        }
        return current == null ? def : current;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = values;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                // Nested levels are plain maps, so get on a parent path returns a Map, where
                // Bukkit returns a ConfigurationSection.
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new YamlConfiguration();
        }
        defaults.set(path, value);
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String path, long def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /** With copyDefaults on, defaults missing from the values are written too. */
    public void save(File file) throws IOException {
        if (options.copyDefaults() && defaults != null) {
            copyMissing("", defaults.values);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }

    private void copyMissing(String prefix, Map<String, Object> section) {
        section.forEach((key, value) -> {
            if (value instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> child = (Map<String, Object>) value;
                copyMissing(prefix + key + ".", child);
            } else if (!isSet(prefix + key)) {
                set(prefix + key, value);
            }
        });
    }

    public abstract String saveToString();
}
