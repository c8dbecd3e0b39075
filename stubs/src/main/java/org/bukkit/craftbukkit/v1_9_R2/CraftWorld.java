// The stand-in server's world: a time of day, blocks kept sparsely (air where none was set) and entities.
package org.bukkit.craftbukkit.v1_9_R2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class CraftWorld implements World {
    private final String name;
    private long time;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public CraftWorld(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = ((time % 24000) + 24000) % 24000;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    public Block getHighestBlockAt(int x, int z) {
        for (int y = 255; y > 0; y--) {
            if (getType(x, y, z) != Material.AIR) {
                return getBlockAt(x, y, z);
            }
        }
        return getBlockAt(x, 0, z);
    }

    /** The host's part: sets every block of a box to one material. */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material type) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    setType(x, y, z, type);
                }
            }
        }
    }

    Material getType(int x, int y, int z) {
        Material type = blocks.get(java.util.Arrays.asList(x, y, z));
        return type == null ? Material.AIR : type;
    }

    void setType(int x, int y, int z, Material type) {
        if (type == Material.AIR) {
            blocks.remove(java.util.Arrays.asList(x, y, z));
        } else {
            blocks.put(java.util.Arrays.asList(x, y, z), type);
        }
    }

    public synchronized List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public synchronized List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    public synchronized void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public synchronized void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
