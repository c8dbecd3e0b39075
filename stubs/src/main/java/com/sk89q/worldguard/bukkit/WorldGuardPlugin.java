// Stand-in for the WorldGuard plug-in: a region manager per world.
package com.sk89q.worldguard.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.protection.managers.RegionManager;

public class WorldGuardPlugin extends JavaPlugin {
    private final Map<World, RegionManager> managers = new HashMap<>();

    public synchronized RegionManager getRegionManager(World world) {
        // Never null here, unlike WorldGuard, which gives null where regions are disabled.
        return managers.computeIfAbsent(world, w -> new RegionManager());
    }
}
