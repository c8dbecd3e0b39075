/*
 * Each test builds a server in a temporary folder with a grass floor from -20 to 20 at y 63, loads
 * Citizens, and starts a local HTTP server that records every metrics post. enable() points the
 * metrics config at that server, loads WanderingNPC, adds an op player and spawns an NPC named
 * Walker that this player selects. Commands go through run() as the admin's chat, and wandering is
 * observed through the debug messages naming each chosen spot.
 */
package net.drarilin.NuttyWorks.WanderingNPC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.waypoint.Waypoints;

class WanderingNPCTest {
    @TempDir
    File folder;
    CraftServer server;
    CraftWorld world;
    Citizens citizens;
    CraftPlayer admin;
    NPC npc;
    WanderingNPC_Trait trait;
    HttpServer stats;
    /**
     * Each metrics post as request path, then ?, then body.
     */
    List<String> reports = new ArrayList<>();

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port, read back in enable().
        stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stats.createContext("/", exchange -> {
            // One read of up to 4096 bytes holds the short form body; max guards a read of -1.
            byte[] body = new byte[4096];
            int read = exchange.getRequestBody().read(body);
            reports.add(exchange.getRequestURI().getPath() + "?" + new String(body, 0, Math.max(0, read), StandardCharsets.UTF_8));
            // Status 200 with length -1, no body, which postPlugin() accepts as sent.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        stats.start();
        server = new CraftServer(folder);
        world = server.addWorld("world");
        // The NPC spawns at y 64, standing on this floor.
        world.fill(-20, 63, -20, 20, 63, 20, Material.GRASS);
        citizens = (Citizens) server.loadPlugin("Citizens");
    }

    void enable(boolean optOut) throws IOException {
        // Written before loading, so the metrics constructor finds a guid and keeps this url and
        // opt-out.
        new File(folder, "PluginMetrics").mkdirs();
        String metrics = "opt-out: " + optOut + "\nguid: test\nurl: http://127.0.0.1:" + stats.getAddress().getPort() + "/plugin/\n";
        Files.write(new File(folder, "PluginMetrics/config.yml").toPath(), metrics.getBytes(StandardCharsets.UTF_8));
        assertTrue(server.loadPlugin("WanderingNPC").isEnabled());
        admin = server.addPlayer("Admin");
        admin.setOp(true);
        npc = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Walker");
        npc.spawn(server.at(0.5, 64, 0.5));
        trait = npc.getTrait(WanderingNPC_Trait.class);
        // Commands without an NPC id act on this selection.
        citizens.getNPCSelector().select(admin, npc);
    }

    @AfterEach
    void stop() {
        server.shutdown();
        stats.stop(0);
    }

    /**
     * Returns only this command's messages, joined by newlines and without color codes.
     */
    String run(String args) {
        admin.clearMessages();
        admin.chat("/wanderingnpc " + args);
        return ChatColor.stripColor(String.join("\n", admin.getMessages()));
    }

    @Test
    void enablingRegistersTheTraitAndProviderAndReportsStats() throws IOException {
        enable(false);
        assertEquals(WanderingNPC_Trait.class, citizens.getTraitFactory().getTraitClass("wanderingnpc"));
        assertTrue(npc.getTrait(Waypoints.class).setWaypointProvider("wanderingnpc"));
        // One tick is enough for the first report, scheduled without delay; players=1 counts the
        // admin.
        server.tick(1);
        assertEquals(Arrays.asList("/plugin/WanderingNPC?guid=test&version=1.0&players=1"), reports);
    }

    @Test
    void metricsOptOutSendsNothing() throws IOException {
        enable(true);
        // Opt-out makes start() schedule nothing, so ticks send no report.
        server.tick(5);
        assertEquals(0, reports.size());
    }

    @Test
    void withCitizensDisabledItLogsAndDisablesItself() {
        List<String> severe = new ArrayList<>();
        // Collects the SEVERE messages the plugin logs while refusing to enable.
        Logger.getLogger("WanderingNPC").addHandler(new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    severe.add(record.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // With Citizens disabled first, WanderingNPC must fail to enable.
        server.getPluginManager().disablePlugin(citizens);
        assertFalse(server.loadPlugin("WanderingNPC").isEnabled());
        assertEquals(Arrays.asList("This plugin requires the Citizens plugin. It will not be enabled"), severe);
    }

    @Test
    void commandsChangeTheSelectedOrTheNamedNpc() throws IOException {
        enable(false);
        assertTrue(run("help").contains("npcpause"));
        assertEquals("This NPC's center location is not set. Use wanderingNPC setcenter", run("tpcenter"));
        admin.teleport(server.at(3.5, 64, 4.5));
        // setcenter takes the admin's position, shown later by block as 3,64,4.
        run("setcenter");
        assertEquals("This NPC will randomly pause from 2 and 5 seconds when wandering", run("npcpause 2 5"));
        assertEquals("Invalid arguments. Use wanderingNPC npcpause <min> <max>", run("npcpause 2"));
        assertEquals("Invalid arguments. Use wanderingNPC npcpause <min> <max>", run("npcpause 4 long"));
        assertEquals("The max distance has been set to 8", run("maxdistance 8"));
        assertEquals("Invalid distance argument. Use wanderingNPC maxdistance #", run("maxdistance far"));
        // A leading number picks an NPC by id; 0 here names Walker.
        run("0 pathdistance 5");
        run("climbingdistance 2");
        assertEquals("Path history is now enabled. The last 7 locations wil be tracked", run("0 pathhistory 7"));
        // pathhistory without a count turns history off.
        assertEquals("Path history is now disabled.", run("pathhistory"));
        assertEquals("The NPC will pause when players are within 3 blocks.", run("pauseplayer 3"));
        admin.setItemInHand(new ItemStack(Material.GRASS));
        // addblock adds the material of the held item, which listblocks then shows.
        run("addblock");
        assertEquals("GRASS", run("listblocks"));
        assertEquals("debug has been enabled", run("debug"));
        assertEquals("Debug is at level 2", run("debug 2"));
        String info = run("0");
        assertTrue(info.contains("Center Location:  3,64,4"), info);
        assertTrue(info.contains("Maximum Distance:  8\nPath Finding Distance:  5\nAllowed Climbing Height:  2"));
        assertTrue(info.contains("Use Path History:  Disabled\nPause on player:  Within 3 blocks of npc"));
        // min plus max is 7, matching npcpause 2 5.
        assertEquals(2, trait.minWait + trait.maxWait - 5);
        assertEquals("removed", run("removeblock"));
        admin.teleport(server.at(-9, 64, -9));
        // tpcenter moves the admin from -9 back to x 3.
        assertEquals("You have been teleported to the NPC's center location.", run("tpcenter"));
        assertEquals(3, admin.getLocation().getBlockX());
    }

    @Test
    void commandRefusals() throws IOException {
        enable(false);
        assertEquals("NPC with id 99 not found", run("99 info"));
        // An NPC that exists but lacks the trait is refused.
        assertEquals("That command must be performed on a npc with trait: WanderingNPC",
                run(citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Plain").getId() + " info"));
        assertEquals("invalid command. try help", run("dance"));
        CraftPlayer guest = server.addPlayer("Guest");
        guest.chat("/wanderingnpc info");
        assertEquals("You must have a NPC selected to use this command", ChatColor.stripColor(guest.getMessages().get(0)));
        // The guest is not op, so the command is refused and the default 20 stays.
        guest.chat("/wanderingnpc 0 maxdistance 3");
        assertEquals("You do not have permission", ChatColor.stripColor(guest.getMessages().get(1)));
        assertEquals(20, trait.MaxDistanceFromCenter);
    }

    /** Lets the NPC wander with debug on and gives the spots it chose. */
    List<Location> wander(int ticks) {
        // Debug level 1 makes each walk send "walking to x,y,z" to the admin.
        run("debug 1");
        npc.getTrait(Waypoints.class).setWaypointProvider("wanderingnpc");
        List<Location> spots = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            server.tick(1);
            for (String line : admin.getMessages()) {
                if (line.contains("walking to ")) {
                    // 11 is the length of "walking to " with its trailing space.
                    String[] xyz = line.substring(line.indexOf("walking to ") + 11).split(",");
                    spots.add(server.at(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])));
                }
            }
            admin.clearMessages();
        }
        return spots;
    }

    @Test
    void wandersWithinReachCenterClimbAndAllowedBlocks() throws IOException {
        enable(false);
        // Stone from x 4 onward, so every spot must stay below x 4 to have grass beneath.
        world.fill(4, 63, -20, 20, 63, 20, Material.STONE);
        // A dirt pillar three blocks high over grass: DIRT is allowed, yet no column there has a
        // surface with two air blocks above within one block of climb.
        world.fill(-3, 64, -3, -2, 66, -2, Material.DIRT);
        trait.Center = server.at(0, 64, 0);
        trait.MaxDistanceFromCenter = 6;
        trait.PathFindingDistance = 4;
        trait.ClimbingDistance = 1;
        trait.AllowedBlockTypes.addAll(Arrays.asList("GRASS", "DIRT"));
        trait.minWait = 1;
        trait.maxWait = 1;
        admin.teleport(server.at(30, 64, 30));
        // 1200 ticks is 60 seconds.
        List<Location> spots = wander(1200);
        assertTrue(spots.size() >= 8, "walks: " + spots.size());
        Location from = server.at(0, 64, 0);
        for (Location spot : spots) {
            // Each spot lies within reach 4 of the previous one, starting from the spawn block.
            assertTrue(Math.hypot(spot.getX() - from.getBlockX(), spot.getZ() - from.getBlockZ()) <= 4.01, spot + " from " + from);
            // Block centers within 6 of the center at 0,64,0, the way findSpot() measures.
            assertTrue(Math.hypot(spot.getX() + 0.5, spot.getZ() + 0.5) <= 6, spot.toString());
            assertEquals(64, spot.getBlockY());
            assertEquals(Material.GRASS, world.getBlockAt(spot.getBlockX(), 63, spot.getBlockZ()).getType());
            from = spot;
        }
    }

    @Test
    void pathHistoryWaitsAndPauseNearPlayers() throws IOException {
        enable(false);
        // Only the three blocks x -1 to 1 on z 0 stay grass, so with history limit 2 each new spot
        // must differ from the last two.
        world.fill(-20, 63, -20, 20, 63, 20, Material.STONE);
        world.fill(-1, 63, 0, 1, 63, 0, Material.GRASS);
        trait.AllowedBlockTypes.add("GRASS");
        trait.PathFindingDistance = 2;
        trait.UsePathHistory = true;
        trait.PathHistoryLimit = 2;
        trait.minWait = 2;
        trait.maxWait = 2;
        trait.PausePlayerClose = 5;
        // The admin stands about 3.5 blocks from the NPC, inside PausePlayerClose 5, so no walk
        // starts.
        admin.teleport(server.at(3, 64, 3));
        assertEquals(0, wander(100).size());
        admin.teleport(server.at(30, 64, 30));
        List<Location> spots = wander(900);
        // Every walk is followed by a 40-tick pause, so 900 ticks allow at most 900/40, that is
        // 22, walks.
        assertTrue(spots.size() >= 6 && spots.size() <= 900 / 40, "walks: " + spots.size());
        for (int i = 2; i < spots.size(); i++) {
            assertNotEquals(spots.get(i), spots.get(i - 1));
            assertNotEquals(spots.get(i), spots.get(i - 2));
        }
        // No surface is DIAMOND, so after the current walk and pause every search fails and debug
        // reports it.
        trait.AllowedBlockTypes.set(0, "DIAMOND");
        admin.clearMessages();
        server.tick(200);
        assertTrue(admin.getMessages().contains(ChatColor.GRAY + "Walker: no spot found"));
    }
}
