/*
 * Plugin entry point that gives players potion effects from plot flags as they move between plots.
 * On enable it registers itself as an event listener and registers four flags, one for each kind
 * of player on a plot. Each flag decides in applyPotionEffect whether the entering player is of
 * its kind. On entering a plot, all four flags are tried in turn, so one player can collect
 * effects from several of them. On leaving a plot, every active effect is stripped.
 */
package net.drarilin.nuttyworks.psquare_potions;

import com.intellectualcrafters.plot.flag.Flags;
import com.plotsquared.bukkit.events.PlayerEnterPlotEvent;
import com.plotsquared.bukkit.events.PlayerLeavePlotEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

public class PSquarePotions_Plugin extends JavaPlugin implements Listener {

	/**
	 * The same static instances are registered in onEnable and queried in the event handlers
	 * below.
	 */
	public static PotionEffectFlag POTIONFLAG_OWNER = new PotionEffectFlag("potioneffects-owners",
			PotionEffectFlag.plotMemberType.OWNER);
	public static PotionEffectFlag POTIONFLAG_TRUSTED = new PotionEffectFlag("potioneffects-trusted",
			PotionEffectFlag.plotMemberType.TRUSTED);
	public static PotionEffectFlag POTIONFLAG_MEMBERS = new PotionEffectFlag("potioneffects-members",
			PotionEffectFlag.plotMemberType.MEMBERS);
	public static PotionEffectFlag POTIONFLAG_PLAYERS = new PotionEffectFlag("potioneffects-players",
			PotionEffectFlag.plotMemberType.PLAYERS);

	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(this, this);

		Flags.registerFlag(POTIONFLAG_OWNER);
		Flags.registerFlag(POTIONFLAG_TRUSTED);
		Flags.registerFlag(POTIONFLAG_MEMBERS);
		Flags.registerFlag(POTIONFLAG_PLAYERS);
	}

	@EventHandler
	public void onPlayerEnterPlot(PlayerEnterPlotEvent event) {
		// Players holding this permission receive no plot effects when they enter.
		if (event.getPlayer().hasPermission("plots.flag.potioneffects.bypass")) {
			return;
		}
		POTIONFLAG_OWNER.applyPotionEffect(event.getPlayer(), event.getPlot());
		POTIONFLAG_TRUSTED.applyPotionEffect(event.getPlayer(), event.getPlot());
		POTIONFLAG_MEMBERS.applyPotionEffect(event.getPlayer(), event.getPlot());
		POTIONFLAG_PLAYERS.applyPotionEffect(event.getPlayer(), event.getPlot());
	}

	@EventHandler
	public void onPlayerExitPlot(PlayerLeavePlotEvent event) {
		for (PotionEffect effect : event.getPlayer().getActivePotionEffects()) {
			event.getPlayer().removePotionEffect(effect.getType());
		}
	}
}
