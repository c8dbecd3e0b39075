/*
 * Drives one NPC through a loop run every server tick once it spawns: wait for the current walk to
 * end, count down a random pause, hold while a player is close, then pick a spot with findSpot()
 * and hand it to the navigator. State between ticks lives in walking and waitTicks here and in the
 * trait's PathHistory. onSpawn() starts the task only when none is running, and onRemove() cancels
 * it.
 */
package net.drarilin.NuttyWorks.WanderingNPC;

import java.util.Random;

import net.citizensnpcs.api.command.CommandContext;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.editor.Editor;
import net.citizensnpcs.trait.waypoint.WaypointProvider;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Waypoint provider "wanderingnpc": the NPC walks to spot after spot chosen at random within the
 * settings of its WanderingNPC trait, and waits a while after each walk.
 */
public class WanderingNPC_WaypointProvider implements WaypointProvider {
    // Random spots tried before the search gives up until the next check.
    private static final int SEARCH_TRIES = 30;
    private final Random random = new Random();
    /**
     * Null until onSpawn(); tick() does nothing while it is null.
     */
    private NPC npc;
    private boolean paused = false;
    /**
     * -1 means no task is scheduled; onSpawn() checks it so a second spawn does not add a second
     * task.
     */
    private int taskId = -1;
    private boolean walking = false;
    /**
     * Ticks left in the pause after a walk; 0 lets the next search run.
     */
    private int waitTicks = 0;

    @Override
    public Editor createEditor(final CommandSender sender, CommandContext args) {
        return new Editor() {
            @Override
            public void begin() {
                sender.sendMessage(ChatColor.GREEN + "This NPC wanders on its own. Use /wanderingnpc to change its settings.");
            }

            @Override
            public void end() {
            }
        };
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void onSpawn(NPC npc) {
        this.npc = npc;
        if (taskId == -1) {
            taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(getPlugin(), new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, 1, 1);
        }
    }

    @Override
    public void onRemove() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
        }
    }

    private static WanderingNPC getPlugin() {
        return (WanderingNPC) Bukkit.getPluginManager().getPlugin("WanderingNPC");
    }

    // Runs every tick: waits out a walk and the pause after it, then starts the next walk.
    void tick() {
        if (paused || npc == null || !npc.isSpawned() || !npc.hasTrait(WanderingNPC_Trait.class))
            return;
        WanderingNPC_Trait trait = npc.getTrait(WanderingNPC_Trait.class);

        if (walking) {
            if (npc.getNavigator().isNavigating())
                return;
            walking = false;
            // A maxWait below minWait gives spread 0, a fixed minWait; with the defaults 2 and 10,
            // nextInt(9) gives 2 to 10 seconds, 40 to 200 ticks.
            int spread = Math.max(0, trait.maxWait - trait.minWait);
            waitTicks = (trait.minWait + random.nextInt(spread + 1)) * 20;
        }
        if (waitTicks > 0) {
            waitTicks--;
            return;
        }
        // waitTicks stays 0 while a player is close, so this check repeats every tick until they
        // leave.
        if (playerClose(trait))
            return;

        Location spot = findSpot(trait);
        WanderingNPC plugin = getPlugin();
        // With no spot, walking stays false and waitTicks 0, so the search runs again next tick.
        if (spot == null) {
            if (plugin.debugPlayer != null && plugin.nDebugLevel > 0)
                plugin.debugPlayer.sendMessage(ChatColor.GRAY + npc.getName() + ": no spot found");
            return;
        }
        if (plugin.debugPlayer != null && plugin.nDebugLevel > 0)
            plugin.debugPlayer.sendMessage(ChatColor.GRAY + npc.getName() + ": walking to " + spot.getBlockX() + ","
                    + spot.getBlockY() + "," + spot.getBlockZ());
        if (trait.UsePathHistory) {
            // Stores the block of the spot, the air block above the surface, which is the form
            // findSpot() compares against.
            trait.PathHistory.add(spot.getBlock().getLocation());
            // Drops the oldest entries down to the limit; a limit of 0 or less keeps nothing.
            while (trait.PathHistory.size() > Math.max(0, trait.PathHistoryLimit))
                trait.PathHistory.remove(0);
        }
        npc.getNavigator().setTarget(spot);
        walking = true;
    }

    private boolean playerClose(WanderingNPC_Trait trait) {
        if (trait.PausePlayerClose <= 0)
            return false;
        Location at = npc.getEntity().getLocation();
        for (Player player : at.getWorld().getPlayers()) {
            // Squared distances avoid a square root; only players in the NPC's world are checked.
            if (player.getLocation().distanceSquared(at) <= trait.PausePlayerClose * trait.PausePlayerClose)
                return true;
        }
        return false;
    }

    // A random standing spot: on an allowed surface, within reach, climb and center distance, and
    // not one of the last spots when path history is on. Null when no try finds one.
    Location findSpot(WanderingNPC_Trait trait) {
        Location at = npc.getEntity().getLocation();
        int reach = Math.max(1, trait.PathFindingDistance);
        for (int nTry = 0; nTry < SEARCH_TRIES; nTry++) {
            // Offsets run from -reach to reach inclusive; reach 4 gives nextInt(9) minus 4.
            int x = at.getBlockX() + random.nextInt(reach * 2 + 1) - reach;
            int z = at.getBlockZ() + random.nextInt(reach * 2 + 1) - reach;
            // Rejects the corners of the square so the spot lies within a circle of radius reach
            // around the NPC's block.
            if ((x - at.getBlockX()) * (x - at.getBlockX()) + (z - at.getBlockZ()) * (z - at.getBlockZ()) > reach * reach)
                continue;
            // The center limit applies only when the center is in the NPC's world; otherwise it is
            // ignored.
            if (trait.Center != null && trait.Center.getWorld() == at.getWorld()) {
                double dx = x + 0.5 - trait.Center.getX();
                double dz = z + 0.5 - trait.Center.getZ();
                if (dx * dx + dz * dz > trait.MaxDistanceFromCenter * trait.MaxDistanceFromCenter)
                    continue;
            }
            Block surface = surfaceNear(at, x, z, trait.ClimbingDistance);
            if (surface == null)
                continue;
            // Compares Material names as strings, so entries must read like GRASS.
            if (!trait.AllowedBlockTypes.isEmpty() && !trait.AllowedBlockTypes.contains(surface.getType().toString()))
                continue;
            if (trait.UsePathHistory && trait.PathHistory.contains(surface.getRelative(0, 1, 0).getLocation()))
                continue;
            return new Location(at.getWorld(), x + 0.5, surface.getY() + 1, z + 0.5);
        }
        return null;
    }

    // The highest solid block with air above it whose top is within the climbing distance of the
    // NPC's feet.
    private static Block surfaceNear(Location at, int x, int z, int climb) {
        // Scans downward so the highest fit wins; with feet at 64 and climb 1, y runs 64 to 62,
        // tops at 65 to 63, and the two air blocks above give the NPC headroom.
        for (int y = at.getBlockY() + climb - 1; y >= at.getBlockY() - climb - 1; y--) {
            Block block = at.getWorld().getBlockAt(x, y, z);
            if (block.getType() != Material.AIR && block.getRelative(0, 1, 0).getType() == Material.AIR
                    && block.getRelative(0, 2, 0).getType() == Material.AIR)
                return block;
        }
        return null;
    }
}
