// Stand-in for PlotSquared's PlayerLeavePlotEvent: fired by the PlotSquared stand-in when a player crosses a plot's edge.
package com.plotsquared.bukkit.events;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerLeavePlotEvent extends PlayerEvent {
    public PlayerLeavePlotEvent(Player player) {
        super(player);
    }
}
