// Stand-in for Bukkit's PluginDescriptionFile: a plugin.yml read with snakeyaml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml().load(stream);
        yaml = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
        // A missing name or main gives an IllegalArgumentException here, where Bukkit throws its
        // checked InvalidDescriptionException; Bukkit also rejects a missing version, which this
        // stub lets through.
        if (getName() == null || getMain() == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        // A plugin.yml without a version gives the string "null" here.
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    public List<String> getDepend() {
        return list("depend");
    }

    /** Each command's name and its settings (aliases, usage, permission). */
    public Map<String, Map<String, Object>> getCommands() {
        return map("commands");
    }

    /** Each permission's name and its settings (default: true, false, op, not op). */
    public Map<String, Map<String, Object>> getPermissions() {
        return map("permissions");
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String key) {
        Object value = yaml.get(key);
        List<String> out = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<Object>) value) {
                out.add(String.valueOf(item));
            }
        } else if (value != null) {
            out.add(String.valueOf(value));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> map(String key) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        Object value = yaml.get(key);
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                out.put(entry.getKey(), entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue()
                        : new LinkedHashMap<String, Object>());
            }
        }
        return out;
    }
}
