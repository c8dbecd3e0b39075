// Stand-in for Bukkit's ConfigurationSection: the keys below one path of a configuration.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    Object get(String path);

    String getString(String path);
}
