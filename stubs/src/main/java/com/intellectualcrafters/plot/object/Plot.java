// Stand-in for PlotSquared's Plot: a square of one world with owners, trusted, members and flags.
package com.intellectualcrafters.plot.object;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

import com.intellectualcrafters.plot.flag.Flag;

public class Plot {
    private final World world;
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;
    private final HashSet<UUID> owners = new HashSet<>();
    private final HashSet<UUID> trusted = new HashSet<>();
    private final HashSet<UUID> members = new HashSet<>();
    private final Map<Flag<?>, Object> flags = new HashMap<>();

    public Plot(World world, int x1, int z1, int x2, int z2, UUID owner) {
        this.world = world;
        this.minX = Math.min(x1, x2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxZ = Math.max(z1, z2);
        owners.add(owner);
    }

    public HashSet<UUID> getOwners() {
        return owners;
    }

    public HashSet<UUID> getTrusted() {
        return trusted;
    }

    public HashSet<UUID> getMembers() {
        return members;
    }

    public boolean isOwner(UUID uuid) {
        return owners.contains(uuid);
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag, V defaultValue) {
        Object value = flags.get(flag);
        return value == null ? defaultValue : (V) value;
    }

    /**
     * In this stub the value is always stored and true is returned. PlotSquared's setFlag instead
     * fires a flag event that can refuse the change and return false.
     */
    public <V> boolean setFlag(Flag<V> flag, Object value) {
        flags.put(flag, value);
        return true;
    }

    public boolean contains(Location location) {
        return location.getWorld() == world && location.getBlockX() >= minX && location.getBlockX() <= maxX
                && location.getBlockZ() >= minZ && location.getBlockZ() <= maxZ;
    }
}
