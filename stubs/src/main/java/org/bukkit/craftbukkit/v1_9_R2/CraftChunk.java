// The stand-in server's chunk: a 16 by 16 column of a CraftWorld, loaded unless the host unloaded it.
package org.bukkit.craftbukkit.v1_9_R2;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;

public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x;
    private final int z;

    public CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    public boolean load() {
        world.loadChunk(x, z);
        return true;
    }

    public Entity[] getEntities() {
        List<Entity> inside = new ArrayList<>();
        for (Entity entity : world.allEntities()) {
            if (entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z) {
                inside.add(entity);
            }
        }
        return inside.toArray(new Entity[0]);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CraftChunk && ((CraftChunk) other).world == world && ((CraftChunk) other).x == x
                && ((CraftChunk) other).z == z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }
}
