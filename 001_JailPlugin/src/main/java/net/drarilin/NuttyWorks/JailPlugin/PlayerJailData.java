/*
 * Holds one player's jail record: status, bounty, counters, timestamps, cell location and the NPC
 * names they are wanted for. The three player-taking constructors set the player and then call
 * loadPlayerConfig, which reads "<uuid>.yml" from the plugin's player data folder. If that file is
 * missing, the method first fills in defaults and saves through the plugin's data manager, then
 * reads the file. setJailedLocation keeps the cell Location and its "x,y,z,world" string together.
 */
package net.drarilin.NuttyWorks.JailPlugin;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import net.citizensnpcs.api.npc.NPC;
import net.drarilin.NuttyWorks.Utils.BukkitLocationUtils;

import org.apache.commons.lang.time.DateUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlayerJailData
{
	/**
	 * currentStatus and priorStatus are loaded with valueOf on the stored text, so a stored value
	 * matching none of these four names throws IllegalArgumentException.
	 */
	public enum en_JailStatus 
	{
		free, wanted, arrested, escaped
	}

	public OfflinePlayer player = null;

	public Date lastCheck = null;
	public Date lastWarning = null;
	public Date lastArrest = null;
	public Date lastEscape = null;

	/**
	 * Loaded from the YAML key "timeLeftInJail", not a key named bounty.
	 */
	public int bounty = 0;
	public int totalbounty = 0;
	public NPC lastNPC;

	public en_JailStatus currentStatus;
	public en_JailStatus priorStatus;

	private Location jailedCellLocation = null;
	/**
	 * Written only by setJailedLocation; loadPlayerConfig sets jailedCellLocation alone, so this
	 * keeps its initial text until a setter call.
	 */
	public String jailedCellLocString = "1.0,1.0,1.0,World";

	public int timesArrested = 0;
	public int timesEscaped = 0;
	public int murderCount = 0;

	/**
	 * Filled without duplicates by AddToAttacks and AddToMurders. After loadPlayerConfig finishes
	 * both lists are non-null, as missing keys are replaced with empty lists.
	 */
	public List<String> wantedFor_Attacks;
	public List<String> wantedFor_Murder;

	public PlayerJailData(UUID playerID)
	{
		// resolve the player from the uuid
		try
		{
			// If resolving throws, the constructor returns before loading, so player stays null
			// and the statuses and lists stay null.
			player = Bukkit.getOfflinePlayer(playerID);
		} catch (Exception err) {
			JailPlugin.Instance.getLogger().warning("[" + JailPlugin.Instance.getDescription().getName() + "] Unable to resolve player UUID (" + playerID.toString() + ")");
			return;
		}

		// load player details
		loadPlayerConfig();
	}

	public PlayerJailData (OfflinePlayer oPlayer)
	{
		// player already found, pass it through.
		player = oPlayer;

		//load player details
		loadPlayerConfig();
	}

	public PlayerJailData (Player oPlayer)
	{
		// player already found, pass it through.
		player = oPlayer;

		//load player details
		loadPlayerConfig();
	}

	/**
	 * Skips loadPlayerConfig entirely: statuses, lists and dates stay null and player is unset.
	 */
	public PlayerJailData()
	{
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	void loadPlayerConfig()
	{
		/*
		 *  Does the player data *exist* ?
		 *  If not,
		 *    - Make default file
		 *    
		 *  Load the player from file
		 */

		// Does the player config exist?
		File playerConfig = new File( JailPlugin.Instance.playerDataFolder, player.getUniqueId().toString() + ".yml");
		// Defaults are set and saved here, then control falls through to the normal load below,
		// which overwrites these fields from the file.
		if (!playerConfig.exists())
		{
			//Player config does not exist, rebuild it from scratch!
			JailPlugin.Instance.getLogger().fine("[" + JailPlugin.Instance.getDescription().getName() + "] no playerdata for player UUID (" + player.getUniqueId().toString() + "), using defaults");

			//pass through default values
			try
			{
				// Fixed sentinel date, the same text used as the fallback when a key is missing on
				// load.
				lastWarning = DateUtils.parseDate("2000-01-01 01:01:01", new String[] { "yyyy-MM-dd HH:mm:ss" });
				lastArrest = DateUtils.parseDate("2000-01-01 01:01:01", new String[] { "yyyy-MM-dd HH:mm:ss" });
				lastEscape = DateUtils.parseDate("2000-01-01 01:01:01", new String[] { "yyyy-MM-dd HH:mm:ss" });
			} catch (ParseException e) { if (player.getPlayer() != null) player.getPlayer().sendMessage("DateErrors");}

			bounty = 0;
			// Default cell is 1,1,1 in the first world of the server's world list.
			jailedCellLocation = BukkitLocationUtils.Parse("1,1,1," + Bukkit.getServer().getWorlds().get(0).getName() );
			timesArrested = 0;
			timesEscaped = 0;
			murderCount = 0;
			currentStatus = en_JailStatus.free;
			priorStatus = en_JailStatus.free;
			wantedFor_Attacks = new ArrayList<String>();
			wantedFor_Murder = new ArrayList<String>();

			//save the config to file, then open it right back up!
			savePlayerConfig();
		}

		// Create yamlfile handler
		YamlConfiguration playerDataConfig = new YamlConfiguration();
		//Load config, check for errors!
		try {
			// load the player file
			playerDataConfig.load(playerConfig);
		} catch (IOException e) {
			// On a failed read the fields keep whatever they held: defaults if the file was just
			// created, otherwise their initial values.
			JailPlugin.Instance.getLogger().severe("[" + JailPlugin.Instance.getDescription().getName() + "] failure loading playerdata for player UUID (" + player.getUniqueId().toString() + ")");
			return;
		} catch (InvalidConfigurationException e) {
			JailPlugin.Instance.getLogger().severe("[" + JailPlugin.Instance.getDescription().getName() + "] yaml format error with playerdata for player UUID (" + player.getUniqueId().toString() + ")");
			return;
		}

		// resolve the player stored in the file
		try {
			// Replaces the constructor-supplied player with the one stored under the "player" key.
			player = playerDataConfig.getOfflinePlayer("player");
		} catch (Exception err) {
			JailPlugin.Instance.getLogger().warning("[" + JailPlugin.Instance.getDescription().getName() + "] Unable to resolve player UUID (" + player.getUniqueId().toString() + ")");
		}

		// load playerConfig from YAML
		try {
			lastWarning = DateUtils.parseDate(playerDataConfig.getString("lastWarning","2000-01-01 01:01:01"), new String[] { "yyyy-MM-dd HH:mm:ss" });
			lastArrest = DateUtils.parseDate(playerDataConfig.getString("lastArrest","2000-01-01 01:01:01"), new String[] { "yyyy-MM-dd HH:mm:ss" });
			lastEscape = DateUtils.parseDate(playerDataConfig.getString("lastEscape","2000-01-01 01:01:01"), new String[] { "yyyy-MM-dd HH:mm:ss" });
		} catch (ParseException e) { ;}

		bounty = playerDataConfig.getInt("timeLeftInJail",0);
		jailedCellLocation = BukkitLocationUtils.Parse(playerDataConfig.getString("jailedCellLocation", "1,1,1," + Bukkit.getServer().getWorlds().get(0).getName() ));
		timesArrested = playerDataConfig.getInt("timesArrested",0);
		timesEscaped = playerDataConfig.getInt("timesEscaped", 0);
		murderCount = playerDataConfig.getInt("murderCount",0);
		currentStatus = en_JailStatus.valueOf(playerDataConfig.getString("currentStatus", "free"));
		priorStatus = en_JailStatus.valueOf(playerDataConfig.getString("priorStatus", "free"));
		// Unchecked cast: element types are not verified, so a non-string entry fails only when
		// read as a String.
		wantedFor_Attacks = (List<String>) playerDataConfig.getList("wantedfor_attacks");
		wantedFor_Murder = (List<String>) playerDataConfig.getList("wantedfor_murder");

		if (wantedFor_Attacks == null) { wantedFor_Attacks = new ArrayList<String>(); }
		if (wantedFor_Murder == null) { wantedFor_Murder = new ArrayList<String>(); }
	}

	public Location getJailedLocation() { return jailedCellLocation; }
	public void setJailedLocation(Location jailLocation)
	{
		// Logs every new location at SEVERE level.
		JailPlugin.Instance.getLogger().log(Level.SEVERE, jailLocation + "");

		jailedCellLocation = jailLocation;

		// A location with no world falls back to the first server world, e.g. (10.0, 64.0, -5.0)
		// becomes "10.0,64.0,-5.0,<first world name>".
		if (jailedCellLocation.getWorld() == null)
			jailedCellLocString = (jailLocation.getX() + "," + jailLocation.getY() + "," + jailLocation.getZ() + "," + Bukkit.getServer().getWorlds().get(0).getName());
		else
			jailedCellLocString = (jailLocation.getX() + "," + jailLocation.getY() + "," + jailLocation.getZ() + "," + jailLocation.getWorld().getName());
	}

	/**
	 * Delegates the write to the plugin's data manager and returns null.
	 */
	YamlConfiguration savePlayerConfig()
	{		
		JailPlugin.Instance.dataManager.saveUserData(this);
		return null;
	}

	public void AddToAttacks (String npcName)
	{
		// Linear search keeps names unique; requires the list to be non-null, which holds after
		// loadPlayerConfig has run.
		if (this.wantedFor_Attacks.contains(npcName) == false)
			this.wantedFor_Attacks.add(npcName);
	}

	public void AddToMurders (String npcName)
	{
		if (this.wantedFor_Murder.contains(npcName) == false)
			this.wantedFor_Murder.add(npcName);
	}
}
