// Stand-in for the WGCustomFlags plug-in: the custom flags that other plug-ins add to WorldGuard.
package com.mewin.WGCustomFlags;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.protection.flags.Flag;

public class WGCustomFlagsPlugin extends JavaPlugin {
    private final List<Flag<?>> customFlags = new ArrayList<>();

    public void addCustomFlag(Flag<?> flag) {
        customFlags.add(flag);
    }

    public List<Flag<?>> getCustomFlags() {
        return customFlags;
    }
}
