// Stand-in for Bukkit's Block: one block of a world and its material.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    Material getType();

    void setType(Material type);

    Location getLocation();

    Block getRelative(int dx, int dy, int dz);
}
