package net.drarilin.NuttyWorks.JailPlugin;

import java.io.File;

import net.drarilin.NuttyWorks.JailPlugin.Database.dbInterface;
import net.drarilin.NuttyWorks.JailPlugin.Database.mysql_Interface;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It opens the MySQL database named in config.yml that keeps the players'
 * jail records.
 */
public class JailPlugin extends JavaPlugin {
	public static JailPlugin Instance;

	public File playerDataFolder;

	public dbInterface dataManager;

	@Override
	public void onEnable() {
		Instance = this;
		saveDefaultConfig();

		playerDataFolder = new File(getDataFolder(), "playerData");
		if (!playerDataFolder.exists())
			playerDataFolder.mkdirs();

		dataManager = new mysql_Interface();
		dataManager.openDatabase();
	}

	@Override
	public void onDisable() {
		dataManager.unloadDatabase();
	}
}
