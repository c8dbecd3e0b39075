// Stand-in for WorldGuard's ApplicableRegionSet: the regions that hold one location.
package com.sk89q.worldguard.protection;

import java.util.Iterator;
import java.util.List;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * Only iteration here; WorldGuard's set also answers flag queries.
 */
public class ApplicableRegionSet implements Iterable<ProtectedRegion> {
    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = regions;
    }

    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }
}
