// Stand-in for Bukkit's PlayerJoinEvent: fired by the stand-in server for a player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player who) {
        super(who);
    }
}
