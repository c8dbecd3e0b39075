// Stand-in for the PlotSquared plug-in: keeps the plots, fires the enter and leave events as players move,
// and sets a flag from text as its flag command does.
package com.plotsquared.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

import com.intellectualcrafters.plot.flag.Flag;
import com.intellectualcrafters.plot.flag.Flags;
import com.intellectualcrafters.plot.object.Plot;
import com.plotsquared.bukkit.events.PlayerEnterPlotEvent;
import com.plotsquared.bukkit.events.PlayerLeavePlotEvent;

public class PlotSquaredPlugin extends JavaPlugin implements Listener {
    private final List<Plot> plots = new ArrayList<>();
    private final Map<String, Flag<?>> flags = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    public Map<String, Flag<?>> getFlags() {
        return flags;
    }

    public Plot createPlot(World world, int x1, int z1, int x2, int z2, UUID owner) {
        Plot plot = new Plot(world, x1, z1, x2, z2, owner);
        plots.add(plot);
        return plot;
    }

    public Plot getPlotAt(Location location) {
        for (Plot plot : plots) {
            if (plot.contains(location)) {
                return plot;
            }
        }
        return null;
    }

    /** Sets a registered flag from its text, or gives the reason it is refused. */
    public String setFlag(Plot plot, String flagName, String raw) {
        Flag<?> flag = Flags.getFlag(flagName);
        if (flag == null) {
            return "Unknown flag: " + flagName;
        }
        Object value = flag.parseValue(raw);
        if (value == null) {
            return "Invalid value: " + flag.getValueDescription();
        }
        plot.setFlag(flag, value);
        return "Flag set: " + flag.getName() + " = " + flag.valueToString(value);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMove(PlayerMoveEvent event) {
        Plot from = getPlotAt(event.getFrom());
        Plot to = getPlotAt(event.getTo());
        if (from == to) {
            return;
        }
        if (from != null) {
            // The leave event is built without the plot being left, unlike PlotSquared's
            // PlayerLeavePlotEvent, which carries that plot.
            getServer().getPluginManager().callEvent(new PlayerLeavePlotEvent(event.getPlayer()));
        }
        if (to != null) {
            getServer().getPluginManager().callEvent(new PlayerEnterPlotEvent(event.getPlayer(), to));
        }
    }
}
