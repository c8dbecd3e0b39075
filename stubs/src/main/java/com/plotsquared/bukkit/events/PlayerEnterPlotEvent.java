// Stand-in for PlotSquared's PlayerEnterPlotEvent: fired by the PlotSquared stand-in when a player crosses a plot's edge.
package com.plotsquared.bukkit.events;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

import com.intellectualcrafters.plot.object.Plot;

public class PlayerEnterPlotEvent extends PlayerEvent {
    private final Plot plot;

    public PlayerEnterPlotEvent(Player player, Plot plot) {
        super(player);
        this.plot = plot;
    }

    public Plot getPlot() {
        return plot;
    }
}
