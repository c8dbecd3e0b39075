// Stand-in for PlotSquared's PlotPlayer: a Bukkit player seen by PlotSquared, and the plot it stands in.
package com.intellectualcrafters.plot.object;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import com.plotsquared.bukkit.PlotSquaredPlugin;

public class PlotPlayer {
    private final Player player;

    private PlotPlayer(Player player) {
        this.player = player;
    }

    public static PlotPlayer wrap(Object player) {
        return new PlotPlayer((Player) player);
    }

    public Plot getCurrentPlot() {
        return ((PlotSquaredPlugin) Bukkit.getPluginManager().getPlugin("PlotSquared")).getPlotAt(player.getLocation());
    }
}
