package net.drarilin.NuttyWorks.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class BukkitLocationUtils {
	/**
	 * Reads "x,y,z,world" into a Location; the world is looked up by name and is null when no
	 * world has that name.
	 */
	public static Location Parse(String locString) {
		String[] parts = locString.split(",");
		return new Location(Bukkit.getServer().getWorld(parts[3]), Double.parseDouble(parts[0]),
				Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
	}
}
