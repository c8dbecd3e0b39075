/*
 * Lays a floor at y 63 from -12 to 12 on x and z, loads Citizens and WanderingNPC, and spawns an
 * NPC with the wandering trait at the floor's centre. An operator selects the NPC, holds grass and
 * configures it through /wanderingnpc commands. The NPC's waypoint provider is then switched to
 * wanderingnpc, debug is turned on and 600 ticks run. The operator's messages from those ticks are
 * printed, followed by the reply to the info command.
 */
package examples;

import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.waypoint.Waypoints;
import net.drarilin.NuttyWorks.WanderingNPC.WanderingNPC_Trait;

/** WanderingNPC on the stand-in server: an operator sets up a wandering NPC, which then walks about. */
public class WanderingNPCExample {
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(Files.createTempDirectory("wanderingnpc").toFile());
        CraftWorld world = server.addWorld("world");
        world.fill(-12, 63, -12, 12, 63, 12, Material.GRASS);
        // The gravel overwrites the grass from z 3 to 12, so grass is left only from z -12 to 2.
        world.fill(-12, 63, 3, 12, 63, 12, Material.GRAVEL);
        Citizens citizens = (Citizens) server.loadPlugin("Citizens");
        server.loadPlugin("WanderingNPC");

        CraftPlayer admin = server.addPlayer("Admin");
        admin.setOp(true);
        NPC npc = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Wanderer");
        npc.spawn(server.at(0.5, 64, 0.5));
        npc.getTrait(WanderingNPC_Trait.class);
        admin.chat("/npc select 0");
        // The grass goes into the hand before the command loop, so it is already held when
        // addblock runs.
        admin.setItemInHand(new ItemStack(Material.GRASS));
        for (String command : new String[] {"setcenter", "maxdistance 8", "pathdistance 5", "addblock", "npcpause 1 2"}) {
            admin.chat("/wanderingnpc " + command);
        }
        npc.getTrait(Waypoints.class).setWaypointProvider("wanderingnpc");
        admin.teleport(server.at(40, 64, 40));
        admin.chat("/wanderingnpc debug");
        // Clearing here drops the replies to the setup commands and to debug, so only messages
        // from the 600 ticks are listed.
        admin.clearMessages();
        server.tick(600);
        System.out.println("Spots walked to (all on grass, within 8 of the center 0,64,0):");
        for (String line : admin.getMessages()) {
            System.out.println("  " + ChatColor.stripColor(line));
        }
        admin.clearMessages();
        admin.chat("/wanderingnpc info");
        for (String line : admin.getMessages()) {
            System.out.println(ChatColor.stripColor(line));
        }
        server.shutdown();
    }
}
