package net.drarilin.NuttyWorks.NPC_Destinations;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.trait.TraitInfo;
import net.drarilin.NuttyWorks.NPC_Destinations.Citizens.NPCDestinations_Trait;
import net.drarilin.NuttyWorks.NPC_Destinations.Listeners.CommandListener;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It registers the NPCDestinations trait with Citizens and hands the npcdest
 * command to CommandListener.
 */
public class DestinationsPlugin extends JavaPlugin {
	public static DestinationsPlugin Instance;

	// The one sender that receives debugging output, or null when debugging is off.
	public static CommandSender debugPlayer = null;

	public static Citizens citizensPlugin;

	@Override
	public void onEnable() {
		Instance = this;
		citizensPlugin = (Citizens) getServer().getPluginManager().getPlugin("Citizens");
		CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(NPCDestinations_Trait.class).withName("npcdestinations"));
		getCommand("npcdest").setExecutor(new CommandListener());
	}
}
