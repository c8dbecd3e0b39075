// Stand-in for NPC Police's Managers: a record per player and the jails' locations, kept for the running server.
package net.drarilin.nuttyworks.npc_police;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;

import net.drarilin.nuttyworks.npc_police.api.managers.PlayerManager;

public final class Managers {
    private static final Map<Server, Map<UUID, PlayerManager>> players = new WeakHashMap<>();
    private static final Map<Server, List<Location>> jails = new WeakHashMap<>();

    private Managers() {
    }

    public static synchronized PlayerManager getPlayerManager(Player player) {
        return players.computeIfAbsent(Bukkit.getServer(), s -> new java.util.HashMap<>())
                .computeIfAbsent(player.getUniqueId(), id -> new PlayerManager(player));
    }

    public static synchronized List<Location> getJails() {
        return jails.computeIfAbsent(Bukkit.getServer(), s -> new ArrayList<>());
    }
}
