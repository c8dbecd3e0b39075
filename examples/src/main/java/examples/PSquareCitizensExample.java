/*
 * Loads PlotSquared, Citizens and PSquareCitizens, makes a plot from 10,10 to 20,20 owned by
 * Alice, and spawns an NPC named Guide at 15,64,15 inside it. Each player in turn stands at
 * 12,64,12, also inside the plot, and types a select command and then a rename command. After each
 * command it prints the player's replies and the NPC's current name, so the owner's results can be
 * set beside the visitor's.
 */
package examples;

import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;

import com.plotsquared.bukkit.PlotSquaredPlugin;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.npc.NPC;

/** PSquareCitizens on the stand-in server: an owner and a visitor type /npc commands inside the owner's plot. */
public class PSquareCitizensExample {
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(Files.createTempDirectory("psquarecitizens").toFile());
        server.addWorld("world");
        PlotSquaredPlugin plotSquared = (PlotSquaredPlugin) server.loadPlugin("PlotSquared");
        Citizens citizens = (Citizens) server.loadPlugin("Citizens");
        server.loadPlugin("PSquareCitizens");

        CraftPlayer owner = server.addPlayer("Alice");
        CraftPlayer visitor = server.addPlayer("Bob");
        plotSquared.createPlot(server.getWorlds().get(0), 10, 10, 20, 20, owner.getUniqueId());
        NPC npc = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Guide");
        npc.spawn(server.at(15, 64, 15));

        for (CraftPlayer player : new CraftPlayer[] {owner, visitor}) {
            player.teleport(server.at(12, 64, 12));
            for (String command : new String[] {"/npc select 0", "/npc rename " + player.getName() + "sGuide"}) {
                // Clearing before each command leaves only that command's replies in the printed
                // list.
                player.clearMessages();
                player.chat(command);
                System.out.println(player.getName() + " types " + command + " -> told " + player.getMessages()
                        + "; the NPC is now called " + npc.getName());
            }
        }
        server.shutdown();
    }
}
