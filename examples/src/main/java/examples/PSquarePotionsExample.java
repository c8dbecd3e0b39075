/*
 * Makes a plot from 10,10 to 20,20 owned by Alice and sets an owners' and a players'
 * potion-effects flag on it through PlotSquared's text parsing, printing each result line. Each
 * player then walks in and out, and after every move both players' active effects are printed.
 */
package examples;

import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;

import com.intellectualcrafters.plot.object.Plot;
import com.plotsquared.bukkit.PlotSquaredPlugin;

/** PSquarePotions on the stand-in server: an owner and a visitor walk in and out of a plot. */
public class PSquarePotionsExample {
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(Files.createTempDirectory("psquarepotions").toFile());
        CraftWorld world = server.addWorld("world");
        PlotSquaredPlugin plotSquared = (PlotSquaredPlugin) server.loadPlugin("PlotSquared");
        server.loadPlugin("PSquarePotions");

        CraftPlayer owner = server.addPlayer("Alice");
        CraftPlayer visitor = server.addPlayer("Bob");
        Plot plot = plotSquared.createPlot(world, 10, 10, 20, 20, owner.getUniqueId());
        // The owners' list names speed twice, so the printed result shows how the flag's parser
        // handles a repeated effect.
        System.out.println(plotSquared.setFlag(plot, "potioneffects-owners", "speed,speed,jump"));
        System.out.println(plotSquared.setFlag(plot, "potioneffects-players", "slow"));

        // An x of 15 puts the mover at 15,64,15, inside the plot, which spans 10 to 20 on both
        // axes; an x of 0 puts them at 0,64,0, outside it.
        step(server, "Alice walks in", owner, 15, owner, visitor);
        step(server, "Bob walks in", visitor, 15, owner, visitor);
        step(server, "Alice walks out", owner, 0, owner, visitor);
        step(server, "Bob walks out", visitor, 0, owner, visitor);
        server.shutdown();
    }

    /**
     * Only mover is moved, but every player in players is printed, so a move's effect on the other
     * player shows too.
     */
    static void step(CraftServer server, String what, CraftPlayer mover, int x, CraftPlayer... players) {
        mover.teleport(server.at(x, 64, x));
        System.out.println(what + ":");
        for (CraftPlayer player : players) {
            System.out.println("  " + player.getName() + " " + player.getActivePotionEffects());
        }
    }
}
