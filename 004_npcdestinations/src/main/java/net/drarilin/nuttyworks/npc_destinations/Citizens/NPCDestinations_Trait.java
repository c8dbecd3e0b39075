package net.drarilin.NuttyWorks.NPC_Destinations.Citizens;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Location;
import org.bukkit.World;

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
}
