// Stand-in for WorldGuard's RegionManager: one world's regions by id, always with __global__.
package com.sk89q.worldguard.protection.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public RegionManager() {
        addRegion(new ProtectedRegion("__global__"));
    }

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId().toLowerCase(), region);
    }

    public ProtectedRegion getRegion(String id) {
        return regions.get(id.toLowerCase());
    }

    /**
     * Matches come in insertion order here, not sorted by priority as in WorldGuard; __global__
     * holds no blocks, so it never appears.
     */
    public ApplicableRegionSet getApplicableRegions(Location location) {
        return new ApplicableRegionSet(at(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
    }

    public List<String> getApplicableRegionsIDs(Vector point) {
        List<String> ids = new ArrayList<>();
        for (ProtectedRegion region : at((int) Math.floor(point.getX()), (int) Math.floor(point.getY()),
                (int) Math.floor(point.getZ()))) {
            ids.add(region.getId());
        }
        return ids;
    }

    private List<ProtectedRegion> at(int x, int y, int z) {
        List<ProtectedRegion> found = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (region.contains(x, y, z)) {
                found.add(region);
            }
        }
        return found;
    }
}
