// Stand-in for Bukkit's World: a name, a time of day, blocks and the entities in it.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    long getTime();

    void setTime(long time);

    Location getSpawnLocation();

    Block getBlockAt(int x, int y, int z);

    Block getHighestBlockAt(int x, int z);

    List<Entity> getEntities();

    List<Player> getPlayers();
}
