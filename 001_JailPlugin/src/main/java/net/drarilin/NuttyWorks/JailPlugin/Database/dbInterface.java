/*
 * Defines the jail record store: JailPlugin opens it on enable and unloads it on disable, and in
 * between it reads or saves one player's record and returns each leaderboard as key-to-Double
 * entries.
 */
package net.drarilin.NuttyWorks.JailPlugin.Database;

import java.util.List;
import java.util.Map;

import net.drarilin.NuttyWorks.JailPlugin.PlayerJailData;

import org.bukkit.entity.Player;

/**
 * Storage of players' jail records and the leaderboards read from them.
 */
public interface dbInterface {
	public void openDatabase();

	public void unloadDatabase();

	/**
	 * Returns null, in the tested implementation, while the player has no record yet.
	 */
	public PlayerJailData getUserData(Player player);

	public void saveUserData(PlayerJailData playerData);

	public List<Map.Entry<?, Double>> getLastArrests();

	public List<Map.Entry<?, Double>> getLastEscapes();

	public List<Map.Entry<?, Double>> getMostMurders();

	public List<Map.Entry<?, Double>> getMostEscapes();

	public List<Map.Entry<?, Double>> getMostArrests();

	public List<Map.Entry<?, Double>> getCurrentBounties();

	public List<Map.Entry<?, Double>> getTotalBounties();
}
