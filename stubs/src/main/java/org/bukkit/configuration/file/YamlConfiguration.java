// Stand-in for Bukkit's YamlConfiguration: loads and saves YAML through snakeyaml; Locations, ItemStacks,
// players and dates round-trip as tagged maps and timestamps.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE = "==";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException err) {
            if (file.exists()) {
                Bukkit.getLogger().severe("Cannot load " + file + ": " + err.getMessage());
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException err) {
            Bukkit.getLogger().severe("Cannot load configuration from stream: " + err.getMessage());
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        if (root.isEmpty()) {
            return "";
        }
        return new Yaml(options).dump(toYaml(root));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml().load(contents);
        } catch (YAMLException err) {
            throw new InvalidConfigurationException(err.getMessage(), err);
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        root = new LinkedHashMap<>();
        if (loaded != null) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) loaded).entrySet()) {
                root.put(String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toYaml(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                if (entry.getValue() != null) {
                    out.put(String.valueOf(entry.getKey()), toYaml(entry.getValue()));
                }
            }
            return out;
        }
        if (value instanceof Object[]) {
            List<Object> out = new ArrayList<>();
            for (Object item : (Object[]) value) {
                out.add(toYaml(item));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                out.add(toYaml(item));
            }
            return out;
        }
        if (value instanceof Location) {
            Location loc = (Location) value;
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(TYPE, "org.bukkit.Location");
            out.put("world", loc.getWorld() == null ? null : loc.getWorld().getName());
            out.put("x", loc.getX());
            out.put("y", loc.getY());
            out.put("z", loc.getZ());
            out.put("pitch", (double) loc.getPitch());
            out.put("yaw", (double) loc.getYaw());
            return out;
        }
        if (value instanceof ItemStack) {
            ItemStack item = (ItemStack) value;
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(TYPE, "org.bukkit.inventory.ItemStack");
            out.put("type", item.getType().name());
            // Amount and damage are always written, with name and lore beside them, whereas Bukkit
            // leaves out an amount of 1 and a damage of 0 and keeps name and lore in a nested meta
            // map.
            out.put("amount", item.getAmount());
            out.put("damage", (int) item.getDurability());
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName()) {
                    out.put("display-name", meta.getDisplayName());
                }
                if (meta.hasLore()) {
                    out.put("lore", meta.getLore());
                }
            }
            return out;
        }
        if (value instanceof OfflinePlayer) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(TYPE, "Player");
            out.put("UUID", ((OfflinePlayer) value).getUniqueId().toString());
            return out;
        }
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Date) {
            return value;
        }
        return value.toString();
    }

    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object value) {
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                out.add(fromYaml(item));
            }
            return out;
        }
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
            map.put(String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
        }
        Object type = map.get(TYPE);
        if ("org.bukkit.Location".equals(type)) {
            return new Location(map.get("world") == null ? null : Bukkit.getServer().getWorld((String) map.get("world")),
                    number(map.get("x")), number(map.get("y")), number(map.get("z")),
                    (float) number(map.get("yaw")), (float) number(map.get("pitch")));
        }
        if ("org.bukkit.inventory.ItemStack".equals(type)) {
            // A missing amount reads as 0 here, whereas Bukkit reads it as 1, so a stack of one
            // saved by Bukkit loads with amount 0; name and lore are read only at top level, not
            // from a meta map.
            ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")),
                    (int) number(map.get("amount")), (short) number(map.get("damage")));
            if (map.containsKey("display-name") || map.containsKey("lore")) {
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName((String) map.get("display-name"));
                meta.setLore((List<String>) map.get("lore"));
                item.setItemMeta(meta);
            }
            return item;
        }
        if ("Player".equals(type)) {
            return Bukkit.getOfflinePlayer(UUID.fromString((String) map.get("UUID")));
        }
        // Only these three tags are turned back into objects, and any other tagged map stays a
        // map, whereas Bukkit builds any registered serializable class and rejects an unknown one.
        return map;
    }

    private static double number(Object value) {
        // Gives 0 for text such as "1.5", which Bukkit's number conversion parses.
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
