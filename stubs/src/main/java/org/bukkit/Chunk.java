// Stand-in for Bukkit's Chunk: a 16 by 16 column of a world, loaded or not, and the entities in it.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    boolean isLoaded();

    boolean load();

    Entity[] getEntities();
}
