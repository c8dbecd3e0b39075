// Stand-in for Bukkit's OfflinePlayer: a player known by UUID, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Player;

public interface OfflinePlayer extends AnimalTamer {
    String getName();

    UUID getUniqueId();

    Player getPlayer();
}
