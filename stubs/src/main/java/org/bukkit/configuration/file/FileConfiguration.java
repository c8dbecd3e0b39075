// Stand-in for Bukkit's FileConfiguration: values by dotted path in nested sections, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration implements ConfigurationSection {
    protected Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int read; (read = reader.read(buffer)) > 0;) {
            text.append(buffer, 0, read);
        }
        loadFromString(text.toString());
    }

    public void save(File file) throws IOException {
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Object node = root;
        // An empty path is looked up as a key of that name here, whereas Bukkit's get returns the
        // section itself for it.
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                node = null;
                break;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        if (node == null && defaults != null) {
            return defaults.get(path);
        }
        return node;
    }

    public Object get(String path, Object def) {
        Object value = get(path);
        return value == null ? def : value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                section.put(keys[i], next);
            }
            section = (Map<String, Object>) next;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    @SuppressWarnings("unchecked")
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(root, "", deep, keys);
        return keys;
    }

    @SuppressWarnings("unchecked")
    private static void collectKeys(Map<String, Object> section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> entry : section.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof Map) {
                collectKeys((Map<String, Object>) entry.getValue(), prefix + entry.getKey() + ".", true, keys);
            }
        }
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Text such as "12" is parsed here, whereas Bukkit returns the default for any value that
        // is not a Number.
        try {
            return value == null ? def : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException err) {
            return def;
        }
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Text is parsed here too, whereas Bukkit gives the default for anything that is not a
        // Number.
        try {
            return value == null ? def : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException err) {
            return def;
        }
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /** The section at that path, sharing its values with this configuration; null when there is none. */
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        if (!(value instanceof Map)) {
            return null;
        }
        // The section gets no defaults, so its lookups never fall back to them as Bukkit's
        // sections do.
        YamlConfiguration section = new YamlConfiguration();
        section.root = (Map<String, Object>) value;
        return section;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                // Any non-null value but a map is turned to text here, whereas Bukkit keeps only
                // strings and boxed primitives.
                if (item != null && !(item instanceof Map)) {
                    out.add(item.toString());
                }
            }
        }
        return out;
    }

    public Location getLocation(String path) {
        Object value = get(path);
        return value instanceof Location ? (Location) value : null;
    }

    public OfflinePlayer getOfflinePlayer(String path) {
        Object value = get(path);
        return value instanceof OfflinePlayer ? (OfflinePlayer) value : null;
    }
}
