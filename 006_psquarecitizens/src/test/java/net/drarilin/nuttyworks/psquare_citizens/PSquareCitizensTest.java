/*
 * Runs the plug-in that keeps Citizens NPC commands inside a player's own plot, on a server where
 * PlotSquared and Citizens are loaded first. start builds a plot owned by Owner, spawns an NPC
 * inside it, and has both players select that NPC while standing in the plot. Tests then chat
 * commands and judge the outcome by whether the NPC's name changed and whether the blocked text
 * was sent. Tests that restart call start again on the same folder, so files from the first run
 * remain.
 */
package net.drarilin.nuttyworks.psquare_citizens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.intellectualcrafters.plot.object.Plot;
import com.plotsquared.bukkit.PlotSquaredPlugin;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.command.CommandContext;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.editor.Editor;
import net.citizensnpcs.trait.waypoint.Waypoints;

class PSquareCitizensTest {
    static final String BLOCKED = "You may only use that NPC command inside your own plot.";
    @TempDir
    File folder;
    CraftServer server;
    Citizens citizens;
    CraftPlayer owner;
    CraftPlayer visitor;
    Plot plot;
    NPC npc;

    /** Starts the server; a config given here is in the data folder before the plug-in starts. */
    void start(String config) throws IOException {
        // PlotSquared and Citizens are loaded before the plug-in so that they are present when it
        // enables. Enabling must succeed for every config a test passes, including a malformed
        // one.
        server = new CraftServer(folder);
        server.addWorld("world");
        PlotSquaredPlugin plotSquared = (PlotSquaredPlugin) server.loadPlugin("PlotSquared");
        citizens = (Citizens) server.loadPlugin("Citizens");
        if (config != null) {
            // Written before loadPlugin so the plug-in reads this file when it enables. Passing
            // null leaves whatever is already in the folder.
            new File(folder, "PSquareCitizens").mkdirs();
            Files.write(new File(folder, "PSquareCitizens/config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(server.loadPlugin("PSquareCitizens").isEnabled());
        owner = server.addPlayer("Owner");
        visitor = server.addPlayer("Visitor");
        // The plot spans 10 to 20 on both axes. The NPC at 15,15 and the players at 12,12 are
        // inside it, while the 0,0 used by the tests is outside.
        plot = plotSquared.createPlot(server.getWorlds().get(0), 10, 10, 20, 20, owner.getUniqueId());
        npc = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, "Guide");
        npc.spawn(server.at(15, 64, 15));
        for (CraftPlayer player : new CraftPlayer[] {owner, visitor}) {
            citizens.getNPCSelector().select(player, npc);
            player.teleport(server.at(12, 64, 12));
        }
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /**
     * Reports whether the command renamed the NPC, and asserts that the blocked text appeared
     * exactly when it did not. Restoring the old name afterwards lets the next call start from the
     * same name.
     */
    boolean renames(CraftPlayer player, String command) {
        player.clearMessages();
        String before = npc.getName();
        player.chat(command);
        boolean ran = !npc.getName().equals(before);
        assertEquals(!ran, player.getMessages().contains(BLOCKED));
        npc.setName(before);
        return ran;
    }

    @Test
    void enablingWritesTheBundledConfigOnlyWhenMissing() throws IOException {
        start(null);
        String written = new String(Files.readAllBytes(new File(folder, "PSquareCitizens/config.yml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(written.contains("blocked_command"));
        // Shut down before the restart, so @AfterEach only has the second server left to stop.
        server.shutdown();
        // A config already in the folder is kept rather than replaced by the bundled one, so the
        // custom text reaches the player.
        start("blocked_command: Not here\n");
        visitor.chat("/npc rename Bob");
        assertTrue(visitor.getMessages().contains("Not here"));
    }

    @Test
    void npcCommandsAreGuardedByPlot() throws IOException {
        start(null);
        assertTrue(renames(owner, "/npc rename Bob"));
        assertFalse(renames(visitor, "/npc rename Bob"));
        // The /npc2 alias is guarded too, while selecting and the bare help command below still go
        // through.
        assertFalse(renames(visitor, "/npc2 rename Bob"));
        visitor.chat("/npc select 0");
        assertTrue(visitor.getMessages().contains("Selected Guide."));
        visitor.clearMessages();
        visitor.chat("/npc");
        assertTrue(visitor.getMessages().get(0).startsWith("Citizens"));
        owner.teleport(server.at(0, 64, 0));
        // Ownership alone does not pass: the owner standing at 0,0, outside the plot, is blocked.
        assertFalse(renames(owner, "/npc rename Bob"));
        visitor.setPermission("plots.npc.bypass", true);
        assertTrue(renames(visitor, "/npc rename Bob"));
    }

    @Test
    void trustedAndMembersPassOnlyWhenTheirGroupIsAllowed() throws IOException {
        start(null);
        plot.getTrusted().add(visitor.getUniqueId());
        assertTrue(renames(visitor, "/npc rename Bob"));
        plot.getTrusted().clear();
        plot.getMembers().add(visitor.getUniqueId());
        assertTrue(renames(visitor, "/npc rename Bob"));
        server.shutdown();
        // blocked_command is repeated so that renames can still match BLOCKED. start also builds a
        // new plot, so membership must be added again.
        start("allowedgroups: [trusted]\nblocked_command: " + BLOCKED + "\n");
        plot.getMembers().add(visitor.getUniqueId());
        assertFalse(renames(visitor, "/npc rename Bob"));
        plot.getMembers().clear();
        plot.getTrusted().add(visitor.getUniqueId());
        assertTrue(renames(visitor, "/npc rename Bob"));
    }

    @Test
    void aMalformedConfigStillGuardsTheCommands() throws IOException {
        // The unclosed list still lets the plug-in enable, and the rename stays blocked.
        start("allowedgroups: [trusted\n");
        visitor.chat("/npc rename Bob");
        assertEquals("Guide", npc.getName());
    }

    void enterEditor(CraftPlayer player) {
        // Toggles the waypoint editor with an empty argument list. Calling it while the player
        // already has an editor would leave the editor instead.
        Editor.enterOrLeave(player, npc.getTrait(Waypoints.class).getEditor(player, new CommandContext(player, new String[0])));
    }

    @Test
    void leavingAPlotTakesThePlayerOutOfTheWaypointEditor() throws IOException {
        start(null);
        enterEditor(owner);
        owner.teleport(server.at(0, 64, 0));
        assertFalse(Editor.hasEditor(owner));
        assertTrue(owner.getMessages().contains("Exited the linear waypoint editor."));
        visitor.clearMessages();
        visitor.teleport(server.at(0, 64, 0));
        // A player with no editor gets no message on leaving the plot.
        assertEquals(0, visitor.getMessages().size());
    }

    @Test
    void exitSettingFalseKeepsTheEditor() throws IOException {
        start("onplotexit:\n  exit_waypointeditor: false\n");
        enterEditor(owner);
        owner.teleport(server.at(0, 64, 0));
        assertTrue(Editor.hasEditor(owner));
    }
}
