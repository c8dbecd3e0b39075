package net.drarilin.NuttyWorks.NPC_Destinations.Citizens;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;
import net.drarilin.NuttyWorks.NPC_Destinations.DestinationsPlugin;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * The destinations and path settings of one NPC. The settings are saved with the NPC; the path
 * state is not.
 */
public class NPCDestinations_Trait extends Trait {

	// Each entry is "x:y:z:time", the block to stand on and the world time that sends the NPC there.
	@Persist
	public List<String> Locations = new ArrayList<String>();
	@Persist
	public List<Integer> AllowedPathBlocks = new ArrayList<Integer>();
	@Persist
	public int MaxDistFromDestination = 0;
	@Persist
	public int PauseForPlayers = 0;
	@Persist
	public boolean OpensGates = false;
	@Persist
	public boolean OpensWoodDoors = false;
	@Persist
	public boolean OpensMetalDoors = false;
	@Persist
	public boolean LookOneBlockDown = false;

	public boolean bFindingPath = false;
	public Date lastPathCalc = null;
	public List<Location> PendingDestinations = new ArrayList<Location>();
	public String lastResult = "";

	// The destination the NPC last set out for, where it stood when it asked for the path, and
	// whether it stands for a nearby player.
	private Location setOutFor = null;
	private Location setOutFrom = null;
	private boolean bPaused = false;

	public NPCDestinations_Trait() {
		super("npcdestinations");
	}

	/**
	 * The location whose trigger time most recently passed in the NPC's world; before the first
	 * trigger of the day, the last one of the day before. Null when the NPC isn't spawned or has no
	 * locations.
	 */
	public Location GetCurrentLocation() {
		if (!npc.isSpawned() || Locations.size() == 0)
			return null;

		World world = npc.getEntity().getWorld();
		long now = world.getTime();
		String[] current = null;
		String[] latest = null;
		for (String sLoc : Locations) {
			String[] sParts = sLoc.split(":");
			int nTime = Integer.parseInt(sParts[3]);
			if (nTime <= now && (current == null || nTime > Integer.parseInt(current[3])))
				current = sParts;
			if (latest == null || nTime > Integer.parseInt(latest[3]))
				latest = sParts;
		}
		if (current == null)
			current = latest;
		return new Location(world, Integer.parseInt(current[0]), Integer.parseInt(current[1]), Integer.parseInt(current[2]));
	}

	/**
	 * Citizens runs this each tick. The NPC sets out through Citizens' navigator whenever its
	 * current location changes, stands while a player is near when PauseForPlayers is set, and
	 * records each step in the status fields that info and allstatus show.
	 */
	@Override
	public void run() {
		Location destination = GetCurrentLocation();
		if (destination == null)
			return;

		if (bFindingPath && !npc.getEntity().getLocation().equals(setOutFrom)) {
			bFindingPath = false;
			lastPathCalc = null;
			debug("Path found, walking");
		}

		boolean bPlayerNear = false;
		if (PauseForPlayers > 0)
			for (Entity entity : npc.getEntity().getNearbyEntities(PauseForPlayers, PauseForPlayers, PauseForPlayers))
				bPlayerNear |= entity instanceof Player;
		if (bPlayerNear != bPaused && PendingDestinations.size() > 0) {
			bPaused = bPlayerNear;
			if (bPaused) {
				npc.getNavigator().cancelNavigation();
				debug("Paused for a player");
			} else {
				npc.getNavigator().setTarget(standOn(PendingDestinations.get(0)));
				debug("No player near, going on");
			}
		}
		if (bPaused)
			return;

		if (!destination.equals(setOutFor)) {
			setOutFor = destination;
			setOutFrom = npc.getEntity().getLocation();
			PendingDestinations.clear();
			PendingDestinations.add(destination);
			bFindingPath = true;
			lastPathCalc = new Date();
			npc.getNavigator().setTarget(standOn(destination));
			lastResult = "Set out for " + destination.getBlockX() + "," + destination.getBlockY() + "," + destination.getBlockZ();
			debug(lastResult);
		}

		if (PendingDestinations.size() > 0 && !npc.getNavigator().isNavigating()) {
			PendingDestinations.clear();
			bFindingPath = false;
			lastPathCalc = null;
			lastResult = "Arrived at " + destination.getBlockX() + "," + destination.getBlockY() + "," + destination.getBlockZ();
			debug(lastResult);
		}
	}

	// A destination names the block to stand on; the NPC stands in the middle of the block above it.
	private static Location standOn(Location block) {
		return block.clone().add(0.5, 1, 0.5);
	}

	private void debug(String step) {
		if (DestinationsPlugin.debugPlayer != null)
			DestinationsPlugin.debugPlayer.sendMessage(ChatColor.GREEN + "NPC: " + ChatColor.WHITE + npc.getName() + ChatColor.GOLD + "[" + ChatColor.WHITE + npc.getId() + ChatColor.GOLD + "] " + ChatColor.WHITE + step);
	}
}
