// Stand-in for Bukkit's PlayerQuitEvent: fired by the stand-in server for a player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player who) {
        super(who);
    }
}
