// Stand-in for Bukkit's World: a name, a time of day, blocks, chunks and the entities in it.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    long getTime();

    void setTime(long time);

    Location getSpawnLocation();

    Block getBlockAt(int x, int y, int z);

    List<Entity> getEntities();

    List<Player> getPlayers();

    Chunk getChunkAt(int x, int z);

    Chunk[] getLoadedChunks();

    Entity spawnEntity(Location location, EntityType type);

    Item dropItemNaturally(Location location, ItemStack item);
}
