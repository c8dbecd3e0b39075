// Stand-in for PlotSquared's flag registry: the flags that may be set on a plot, kept by the running
// PlotSquared stand-in by name.
package com.intellectualcrafters.plot.flag;

import org.bukkit.Bukkit;

import com.plotsquared.bukkit.PlotSquaredPlugin;

public final class Flags {
    private Flags() {
    }

    public static void registerFlag(Flag<?> flag) {
        plotSquared().getFlags().put(flag.getName().toLowerCase(), flag);
    }

    public static Flag<?> getFlag(String name) {
        return plotSquared().getFlags().get(name.toLowerCase());
    }

    private static PlotSquaredPlugin plotSquared() {
        return (PlotSquaredPlugin) Bukkit.getPluginManager().getPlugin("PlotSquared");
    }
}
