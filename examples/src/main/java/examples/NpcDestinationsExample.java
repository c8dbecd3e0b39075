/*
 * Has an operator select an NPC that carries the NPC Destinations trait and drive it through
 * /npcdest commands, printing each reply without colours. Three entries in the list are not
 * commands: tp, time and tick are handled locally to move the admin or advance the server.
 */
package examples;

import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.npc.NPC;
import net.drarilin.NuttyWorks.NPC_Destinations.Citizens.NPCDestinations_Trait;

/** NPC Destinations on the stand-in server: an operator sets up an NPC with /npcdest, and it walks as the time changes. */
public class NpcDestinationsExample {
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(Files.createTempDirectory("npcdestinations").toFile());
        // World time starts at 1000, before the 6000 location that is set later.
        server.addWorld("world").setTime(1000);
        Citizens citizens = (Citizens) server.loadPlugin("Citizens");
        server.loadPlugin("NPCDestinations");

        CraftPlayer admin = server.addPlayer("Admin");
        admin.setOp(true);
        NPC npc = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Miner");
        npc.spawn(server.at(0, 64, 0));
        // getTrait attaches the trait when the NPC lacks it, so the commands below have a trait to
        // act on.
        npc.getTrait(NPCDestinations_Trait.class);
        admin.chat("/npc select 0");
        admin.setItemInHand(new ItemStack(Material.GRASS));
        String[] commands = {"addlocation sunrise", "tp 20 65 8", "addlocation 6000", "maxdistance 20", "addblock",
                "opengates", "info", "allstatus", "time 6000", "allstatus", "tick 200", "allstatus"};
        for (String command : commands) {
            if (command.startsWith("tp")) {
                // The centre of block 20, 8, so the following addlocation is issued from there.
                admin.teleport(server.at(20.5, 65, 8.5));
                continue;
            }
            if (command.startsWith("time")) {
                // The sunrise spot is reached first; at 6000 the NPC sets out for the second location.
                server.tick(100);
                server.getWorlds().get(0).setTime(6000);
                server.tick(10);
                System.out.println("(world time 6000, 10 ticks later)");
                continue;
            }
            if (command.startsWith("tick")) {
                // The number in the entry's text is ignored: tick always runs 200 ticks, just as
                // time always sets 6000.
                server.tick(200);
                System.out.println("(200 ticks later the Miner stands at " + npc.getEntity().getLocation() + ")");
                continue;
            }
            // Messages are cleared first, so only this command's replies are printed.
            admin.clearMessages();
            admin.chat("/npcdest " + command);
            System.out.println("/npcdest " + command);
            for (String line : admin.getMessages()) {
                System.out.println("  " + ChatColor.stripColor(line));
            }
        }
        server.shutdown();
    }
}
