// Stand-in for WorldGuard's ProtectedRegion: a box of blocks with an id, a parent and flags; the __global__
// region holds no blocks.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.flags.Flag;

public class ProtectedRegion {
    private final String id;
    private final int[] min;
    private final int[] max;
    private ProtectedRegion parent;
    private final Map<Flag<?>, Object> flags = new HashMap<>();

    public ProtectedRegion(String id, int x1, int y1, int z1, int x2, int y2, int z2) {
        this.id = id;
        this.min = new int[] {Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)};
        this.max = new int[] {Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)};
    }

    /** A region without blocks, such as __global__. */
    public ProtectedRegion(String id) {
        this.id = id;
        this.min = null;
        this.max = null;
    }

    public String getId() {
        return id;
    }

    public ProtectedRegion getParent() {
        return parent;
    }

    /**
     * This stub does not check for circular parents, whereas WorldGuard throws
     * CircularInheritanceException.
     */
    public void setParent(ProtectedRegion parent) {
        this.parent = parent;
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) {
        return (V) flags.get(flag);
    }

    public <V> void setFlag(Flag<V> flag, V value) {
        flags.put(flag, value);
    }

    public boolean contains(int x, int y, int z) {
        return min != null && x >= min[0] && x <= max[0] && y >= min[1] && y <= max[1] && z >= min[2] && z <= max[2];
    }
}
