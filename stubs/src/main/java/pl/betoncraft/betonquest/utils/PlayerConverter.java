// Stand-in for BetonQuest's PlayerConverter: a player id (the player's UUID) to the online player.
package pl.betoncraft.betonquest.utils;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlayerConverter {
    private PlayerConverter() {
    }

    public static Player getPlayer(String playerID) {
        return Bukkit.getPlayer(UUID.fromString(playerID));
    }
}
