// The stand-in server's world: a time of day, blocks kept sparsely (air where none was set), entities, and
// chunks that are loaded unless the host unloads them.
package org.bukkit.craftbukkit.v1_9_R2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftHorse;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftItem;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftLivingEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
    private final String name;
    private long time;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Set<List<Integer>> unloadedChunks = new HashSet<>();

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
        // Fixed at 0.5, 64, 0.5; in Bukkit this is the world's saved spawn point.
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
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

    /** The entities in loaded chunks. */
    public synchronized List<Entity> getEntities() {
        List<Entity> loaded = new ArrayList<>();
        for (Entity entity : entities) {
            if (isChunkLoaded(entity.getLocation().getBlockX() >> 4, entity.getLocation().getBlockZ() >> 4)) {
                loaded.add(entity);
            }
        }
        return loaded;
    }

    /** Every entity, in loaded chunks or not. */
    public synchronized List<Entity> allEntities() {
        return new ArrayList<>(entities);
    }

    public synchronized List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getEntities()) {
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

    public Chunk getChunkAt(int x, int z) {
        return new CraftChunk(this, x, z);
    }

    public Chunk[] getLoadedChunks() {
        // Only chunks that hold an entity are listed, while Bukkit lists every loaded chunk, empty
        // or not.
        Set<Chunk> chunks = new LinkedHashSet<>();
        for (Entity entity : getEntities()) {
            chunks.add(entity.getLocation().getChunk());
        }
        return chunks.toArray(new Chunk[0]);
    }

    public boolean isChunkLoaded(int x, int z) {
        return !unloadedChunks.contains(java.util.Arrays.asList(x, z));
    }

    /** The game's part: loads a chunk that was unloaded, and tells the plug-ins. */
    public void loadChunk(int x, int z) {
        if (unloadedChunks.remove(java.util.Arrays.asList(x, z))) {
            Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(getChunkAt(x, z)));
        }
    }

    /** The game's part: tells the plug-ins, then unloads the chunk with the entities in it. */
    public void unloadChunk(int x, int z) {
        if (isChunkLoaded(x, z)) {
            // A plug-in cancelling ChunkUnloadEvent does not stop the unload here, unlike the
            // game, where cancelling keeps the chunk loaded.
            Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(getChunkAt(x, z)));
            unloadedChunks.add(java.util.Arrays.asList(x, z));
        }
    }

    public Entity spawnEntity(Location location, EntityType type) {
        if (type == EntityType.HORSE) {
            return new CraftHorse(UUID.randomUUID(), location);
        }
        // Every type but HORSE becomes a plain living entity, even types that are not living in
        // the game.
        return new CraftLivingEntity(UUID.randomUUID(), type, location);
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // No random offset as in Bukkit: the item lands exactly at the location.
        return new CraftItem(location, item);
    }
}
