/*
 * Exercises the npcdest command and the NPCDestinations trait on a simulated server with Citizens
 * loaded. start builds a world, loads Citizens and then NPCDestinations, and adds the operator
 * Admin standing at 10.5, 65, -3.5. It spawns the NPC Miner at the origin, attaches the trait and
 * selects Miner for Admin, so commands act on that NPC. Commands go through run, which returns
 * only the lines the sender received for that command. Several tests tick the server so the
 * trait's run moves the NPC along its schedule.
 */
package net.drarilin.nuttyworks.npc_destinations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.npc.NPC;
import net.drarilin.NuttyWorks.NPC_Destinations.DestinationsPlugin;
import net.drarilin.NuttyWorks.NPC_Destinations.Citizens.NPCDestinations_Trait;

class NpcDestTest {
    @TempDir
    File folder;
    CraftServer server;
    Citizens citizens;
    CraftPlayer admin;
    NPC npc;
    NPCDestinations_Trait trait;

    @BeforeEach
    void start() {
        server = new CraftServer(folder);
        server.addWorld("world");
        citizens = (Citizens) server.loadPlugin("Citizens");
        // The plugin's onEnable registers the trait with Citizens, so Citizens must be loaded
        // first.
        assertTrue(server.loadPlugin("NPCDestinations").isEnabled());
        admin = server.addPlayer("Admin");
        admin.setOp(true);
        // Feet at 10.5, 65, -3.5 put Admin over block 10, 64, -4, which is the position
        // addlocation records.
        admin.teleport(server.at(10.5, 65, -3.5));
        npc = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Miner");
        npc.spawn(server.at(0, 64, 0));
        trait = npc.getTrait(NPCDestinations_Trait.class);
        citizens.getNPCSelector().select(admin, npc);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    List<String> run(CommandSender sender, String args) {
        // Counting the lines before the command and slicing afterwards keeps earlier messages out
        // of the result.
        int before = messages(sender).size();
        server.dispatchCommand(sender, "npcdest " + args);
        List<String> told = messages(sender);
        return told.subList(before, told.size());
    }

    static List<String> messages(CommandSender sender) {
        return sender instanceof CraftPlayer ? ((CraftPlayer) sender).getMessages()
                : ((org.bukkit.craftbukkit.v1_9_R2.CraftConsoleSender) sender).getMessages();
    }

    /**
     * Joins with newlines and strips colour codes so assertions compare plain text.
     */
    static String text(List<String> lines) {
        return ChatColor.stripColor(String.join("\n", lines));
    }

    @Test
    void helpListsWhatThePermissionsAllow() {
        assertTrue(text(run(admin, "help")).contains("addlocation"));
        CraftPlayer viewer = server.addPlayer("Viewer");
        viewer.setPermission("npcdestinations.info", true);
        String help = text(run(viewer, ""));
        assertTrue(help.contains("info") && help.contains("allstatus"));
        assertFalse(help.contains("maxdistance"));
        // Guest has no permissions and gets a single line of help.
        assertEquals(1, run(server.addPlayer("Guest"), "help").size());
    }

    @Test
    void debugSwitchesTheReceiver() {
        // debug makes the sender the one static receiver, and a second debug clears it.
        assertEquals(" Debugging on", text(run(admin, "debug")));
        assertSame(admin, DestinationsPlugin.debugPlayer);
        assertEquals(" Debugging off", text(run(admin, "debug")));
        assertNull(DestinationsPlugin.debugPlayer);
    }

    @Test
    void allStatusGivesALinePerNpcWithTheTrait() {
        // Plain has no trait and is left out, while Sleeper has the trait but was never spawned;
        // ids follow creation order, so Miner is 0, Plain 1, Sleeper 2, Hunter 3 and Walker 4.
        citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Plain").spawn(server.at(1, 64, 1));
        NPC sleeping = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Sleeper");
        sleeping.getTrait(NPCDestinations_Trait.class);
        NPC hunting = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Hunter");
        hunting.spawn(server.at(2, 64, 2));
        // bFindingPath marks Hunter as searching for a path, and one pending destination marks
        // Walker as walking.
        hunting.getTrait(NPCDestinations_Trait.class).bFindingPath = true;
        hunting.getTrait(NPCDestinations_Trait.class).lastPathCalc = new Date();
        NPC walking = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Walker");
        walking.spawn(server.at(3, 64, 3));
        walking.getTrait(NPCDestinations_Trait.class).PendingDestinations.add(server.at(9, 64, 9));
        assertEquals(Arrays.asList("----- NPCDestinations ----- V 1.0", "NPC: Miner[0]  Idle",
                "NPC: Sleeper[2]  Currently not spawned", "NPC: Hunter[3]  Hunting path (0)",
                "NPC: Walker[4]  Walking to destination [Locations:1]"),
                Arrays.asList(text(run(admin, "allstatus")).split("\n")));
    }

    @Test
    void addLocationTakesSunriseSunsetOrATimeInRange() {
        // sunrise stores trigger 22500 and sunset 13000; numbers are accepted from 0 to 24000, so
        // 24001, -1, a word and a missing time all give the usage line.
        run(admin, "addlocation sunrise");
        run(admin, "addlocation sunset");
        assertEquals("Destination added with 6000 as the trigger time", text(run(admin, "addlocation 6000")));
        String usage = "Invalid arguments. Use npcdest addlocation <time/sunrise/sunset>";
        assertEquals(usage, text(run(admin, "addlocation 24001")));
        assertEquals(usage, text(run(admin, "addlocation -1")));
        assertEquals(usage, text(run(admin, "addlocation noon")));
        assertEquals(usage, text(run(admin, "addlocation")));
        assertEquals(Arrays.asList("10:64:-4:22500", "10:64:-4:13000", "10:64:-4:6000"), trait.Locations);
    }

    @Test
    void infoShowsTheSettingsAndTagsTheCurrentLocation() {
        trait.Locations.addAll(Arrays.asList("1:64:1:22500", "5:64:5:6000"));
        trait.AllowedPathBlocks.add(Material.GRASS.getId());
        // At time 1000 no trigger has passed yet, so the current location is the last of the day
        // before, the one at 22500, and info tags it CURRENT.
        server.getWorlds().get(0).setTime(1000);
        String info = text(run(admin, "info"));
        assertTrue(info.contains("Opens Gates:  false"));
        assertTrue(info.contains("Max distance:  Disabled"));
        assertTrue(info.contains("GRASS,"));
        assertTrue(info.contains("[0] Time: 22500 Loc: 1,64,1 [CURRENT]"));
        assertTrue(info.contains("[1] Time: 6000 Loc: 5,64,5\n") || info.endsWith("[1] Time: 6000 Loc: 5,64,5"));
    }

    @Test
    void currentLocationIsTheLastTriggerPassedWrappingPastMidnight() {
        trait.Locations.addAll(Arrays.asList("1:64:1:22500", "5:64:5:6000", "9:64:9:13000"));
        // Pairs of world time and expected x: at 1000 nothing has passed and 22500 wraps round,
        // giving 1; 6000 through 12999 give 5; from 13000 it is 9; at 23000 the 22500 entry is the
        // latest passed.
        long[][] expected = {{1000, 1}, {6000, 5}, {12999, 5}, {13000, 9}, {23000, 1}};
        for (long[] at : expected) {
            server.getWorlds().get(0).setTime(at[0]);
            assertEquals(at[1], trait.GetCurrentLocation().getBlockX());
        }
        // Without a spawned entity there is no world time to read, so the location is null.
        npc.despawn();
        assertNull(trait.GetCurrentLocation());
    }

    @Test
    void removeLocationListsAndRemovesByIndex() {
        trait.Locations.addAll(Arrays.asList("1:64:1:22500", "5:64:5:6000"));
        assertTrue(text(run(admin, "removelocation")).contains("[1] Loc: 5,64,5 Time: 6000"));
        // With two entries only indexes 0 and 1 exist.
        assertEquals("Invalid location ID. Use npcdest removelocation ", text(run(admin, "removelocation 2")));
        assertEquals(" location removed.", text(run(admin, "removelocation 0")));
        assertEquals(Arrays.asList("5:64:5:6000"), trait.Locations);
    }

    @Test
    void settingsCommandsChangeTheTraitAndAreSavedWithTheNpc() {
        run(admin, "maxdistance 8");
        assertEquals("The NPC will pause when players are within 3 blocks.", text(run(admin, "pauseplayer 3")));
        admin.setItemInHand(new ItemStack(Material.GRASS));
        assertEquals(" GRASS\nAdded", text(run(admin, "addblock")));
        assertTrue(text(run(admin, "addblock")).endsWith("GRASS already exists in the list"));
        run(admin, "opengates");
        run(admin, "openwooddoors");
        run(admin, "openmetaldoors");
        run(admin, "oneblockdown");
        run(admin, "addlocation 6000");
        assertEquals(8, trait.MaxDistFromDestination);
        assertTrue(trait.OpensGates && trait.OpensWoodDoors && trait.OpensMetalDoors && trait.LookOneBlockDown);
        // A new server on the same folder shows which fields survive a reload: the @Persist
        // settings come back.
        server.shutdown();

        server = new CraftServer(folder);
        server.addWorld("world");
        citizens = (Citizens) server.loadPlugin("Citizens");
        server.loadPlugin("NPCDestinations");
        server.tick(2);
        NPCDestinations_Trait loaded = citizens.getNPCRegistry().getById(0).getTrait(NPCDestinations_Trait.class);
        assertEquals(Arrays.asList(Material.GRASS.getId()), loaded.AllowedPathBlocks);
        assertEquals(Arrays.asList("10:64:-4:6000"), loaded.Locations);
        assertEquals(3, loaded.PauseForPlayers);
        assertTrue(loaded.OpensGates && loaded.LookOneBlockDown);

        // The reloaded server needs its own Admin selecting NPC 0, since the old player belonged
        // to the server that was shut down.
        trait = loaded;
        admin = server.addPlayer("Admin");
        admin.setOp(true);
        citizens.getNPCSelector().select(admin, citizens.getNPCRegistry().getById(0));
        admin.setItemInHand(new ItemStack(Material.GRASS));
        assertEquals("removed", text(run(admin, "removeblock")));
        // pauseplayer without a number sets PauseForPlayers to 0, which turns pausing off.
        assertEquals("The NPC will not pause when players are nearby.", text(run(admin, "pauseplayer")));
        assertEquals(0, trait.PauseForPlayers);
        assertTrue(trait.AllowedPathBlocks.isEmpty());
    }

    /**
     * The first entry is the header, so Miner's status is the second.
     */
    List<String> status() {
        return Arrays.asList(text(run(admin, "allstatus")).split("\n"));
    }

    @Test
    void theNpcWalksToItsCurrentDestinationAsTheTimeChanges() {
        // Destinations name the block below the feet: y 63 puts Miner at y 64, centred at 0.5 or
        // 6.5; at time 1000 the trigger at 0 is current, so Miner stays at the origin block.
        trait.Locations.addAll(Arrays.asList("0:63:0:0", "6:63:0:6000"));
        server.getWorlds().get(0).setTime(1000);
        run(admin, "debug");
        server.tick(5);
        assertEquals(server.at(0.5, 64, 0.5), npc.getEntity().getLocation());
        // The new time changes the current location; the next run sets out and reports Hunting
        // path, and once the NPC has left where it set out from, the following tick reports
        // Walking.
        server.getWorlds().get(0).setTime(6000);
        server.tick(1);
        assertEquals("NPC: Miner[0]  Hunting path (0)", status().get(1));
        server.tick(1);
        assertEquals("NPC: Miner[0]  Walking to destination [Locations:1]", status().get(1));
        // On arrival the navigator stops, pending destinations are cleared and the status returns
        // to Idle with an Arrived result.
        server.tick(30);
        assertEquals(server.at(6.5, 64, 0.5), npc.getEntity().getLocation());
        assertEquals("NPC: Miner[0]  Idle", status().get(1));
        assertTrue(text(run(admin, "info")).contains("Last Result: Arrived at 6,63,0"));
        List<String> told = Arrays.asList(text(admin.getMessages()).split("\n"));
        for (String step : new String[] {"Set out for 6,63,0", "Path found, walking", "Arrived at 6,63,0"}) {
            assertTrue(told.contains("NPC: Miner[0] " + step), step);
        }
        // debugPlayer is static, so debugging is switched off again before the test ends.
        run(admin, "debug");
    }

    @Test
    void theNpcStandsWhileAPlayerIsNear() {
        trait.Locations.add("6:63:0:0");
        // Guest stands 1 block away, inside the 3-block range; the first run sets out while
        // nothing is pending, and the next one finds a player near with a destination pending,
        // cancels navigation and pauses, with the pending destination keeping the status at
        // Walking.
        trait.PauseForPlayers = 3;
        server.addPlayer("Guest").teleport(server.at(1, 64, 0));
        server.tick(5);
        Location stood = npc.getEntity().getLocation();
        server.tick(10);
        assertEquals(stood, npc.getEntity().getLocation());
        assertEquals("NPC: Miner[0]  Walking to destination [Locations:1]", status().get(1));
        // With the guest 20 blocks off, the run resumes toward the pending destination and Miner
        // reaches 6.5, 64, 0.5.
        server.getPlayer("Guest").teleport(server.at(-20, 64, 0));
        server.tick(30);
        assertEquals(server.at(6.5, 64, 0.5), npc.getEntity().getLocation());
    }

    @Test
    void aSettingsHolderWhoIsNoOperatorChangesTheSettings() {
        CraftPlayer builder = server.addPlayer("Builder");
        // The settings permission alone is enough for settings commands, without being an
        // operator.
        builder.setPermission("npcdestinations.settings", true);
        citizens.getNPCSelector().select(builder, npc);
        assertEquals("The max distance has been set to 12", text(run(builder, "maxdistance 12")));
    }

    @Test
    void refusals() {
        CraftPlayer guest = server.addPlayer("Guest");
        // With nothing selected the selection is refused first; for the plain NPC the trait
        // message comes even though Guest has no permission, so the trait is checked before
        // permissions.
        assertEquals("You must have a NPC selected to use this command", text(run(guest, "info")));
        citizens.getNPCSelector().select(guest, npc);
        assertEquals("You do not have permission", text(run(guest, "info")));
        assertEquals("You do not have permission", text(run(guest, "opengates")));
        NPC plain = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Plain");
        citizens.getNPCSelector().select(guest, plain);
        assertEquals("That command must be performed on a npc with trait: NPCDestinations_Trait",
                text(run(guest, "info")));
        CommandSender console = server.getConsoleSender();
        citizens.getNPCSelector().select(console, npc);
        // addlocation is refused from the console even with an NPC selected.
        assertEquals("The command you used is not available from the console.", text(run(console, "addlocation 100")));
        assertEquals("invalid command. try help", text(run(admin, "fly")));
    }
}
