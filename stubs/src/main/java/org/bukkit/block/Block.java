// Stand-in for Bukkit's Block: one block of a world and its material.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    int getY();

    Material getType();

    Location getLocation();

    Block getRelative(int dx, int dy, int dz);
}
