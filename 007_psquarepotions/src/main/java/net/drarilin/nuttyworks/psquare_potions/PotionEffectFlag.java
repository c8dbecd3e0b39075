/*
 * Defines a PlotSquared list flag whose value is a comma-separated list of potion effect names,
 * bound to one category of player. The category check at the top of applyPotionEffect and
 * removePotionEffect returns early unless the player fits that category. PLAYERS means anyone who
 * is not an owner, trusted or member. The valid names come from setTypes, which the constructor
 * runs before parseValue can be used.
 */
package net.drarilin.nuttyworks.psquare_potions;

import com.intellectualcrafters.plot.flag.ListFlag;
import com.intellectualcrafters.plot.object.Plot;
import com.intellectualcrafters.plot.util.StringMan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionEffectFlag extends ListFlag<List<String>> {

	public static enum plotMemberType {
		OWNER, TRUSTED, MEMBERS, PLAYERS
	}

	private List<String> effectTypes;
	/**
	 * Selects which players this flag's effects reach; it is fixed at construction.
	 */
	private plotMemberType memberType;

	public PotionEffectFlag(String flagName, plotMemberType memberType) {
		super(flagName);
		setTypes();
		this.memberType = memberType;
	}

	public void applyPotionEffect(Player player, Plot plot) {
		switch (memberType) {
		case OWNER:
			if (!plot.getOwners().contains(player.getUniqueId()))
				return;
			break;
		case TRUSTED:
			if (!plot.getTrusted().contains(player.getUniqueId()))
				return;
			break;
		case MEMBERS:
			if (!plot.getMembers().contains(player.getUniqueId()))
				return;
			break;
		case PLAYERS:
			// This case covers outsiders only: holding any plot role excludes the player from this
			// flag.
			if (plot.getOwners().contains(player.getUniqueId()) || plot.getMembers().contains(player.getUniqueId())
					|| plot.getTrusted().contains(player.getUniqueId()))
				return;
			break;
		}

		List<String> values = plot.getFlag(this, null);
		if (values == null)
			return;
		HashMap<String, Integer> potionEffectCounts = new HashMap<>();

		// Each repeated entry raises the effect's amplifier by one
		for (String value : values) {
			if (potionEffectCounts.containsKey(value)) {
				potionEffectCounts.put(value, potionEffectCounts.get(value) + 1);
			} else {
				// The first occurrence of a name maps to amplifier 0, and each repeat adds one.
				// For "speed,speed,jump", speed gets 1 (level II) and jump gets 0.
				potionEffectCounts.put(value, 0);
			}
		}

		for (Map.Entry<String, Integer> potionEffectSet : potionEffectCounts.entrySet()) {
			PotionEffectType effectType = PotionEffectType.getByName(potionEffectSet.getKey().toUpperCase());
			if (effectType != null) {
				// A duration of Integer.MAX_VALUE ticks makes the effect last until it is removed.
				// Ambient and particles are both off. Passing true to addPotionEffect replaces any
				// existing effect of that type.
				PotionEffect effect = new PotionEffect(effectType, Integer.MAX_VALUE, potionEffectSet.getValue(), false,
						false);
				player.addPotionEffect(effect, true);
			} else {
				// Oh no Unknown potion effect!
				return;
			}
		}
	}

	public void removePotionEffect(Player player, Plot plot) {
		switch (memberType) {
		case OWNER:
			if (!plot.getOwners().contains(player.getUniqueId()))
				return;
			break;
		case TRUSTED:
			if (!plot.getTrusted().contains(player.getUniqueId()))
				return;
			break;
		case MEMBERS:
			if (!plot.getMembers().contains(player.getUniqueId()))
				return;
			break;
		case PLAYERS:
			if (plot.getOwners().contains(player.getUniqueId()) || plot.getMembers().contains(player.getUniqueId())
					|| plot.getTrusted().contains(player.getUniqueId()))
				return;
			break;
		}

		List<String> values = plot.getFlag(this, null);
		if (values == null)
			return;
		for (String value : values) {
			PotionEffectType effectType = PotionEffectType.getByName(value.toUpperCase());
			if (effectType != null) {
				player.removePotionEffect(effectType);
			} else {
				// Oh no Unknown potion effect!
				return;
			}
		}
	}

	public void setTypes() {
		// Rebuilds the list of lowercase Bukkit effect names; null slots in
		// PotionEffectType.values() are skipped.
		effectTypes = new ArrayList<String>();
		for (PotionEffectType effect : PotionEffectType.values()) {
			if (effect != null) {
				effectTypes.add(effect.getName().toLowerCase());
			}
		}
	}

	@Override
	public String getValueDescription() {
		return "Must be one of: " + String.join(" ", effectTypes);
	}

	@Override
	public List<String> parseValue(String raw) {
		// Each comma-separated entry must exactly equal a lowercase name from effectTypes. A
		// single mismatch makes the whole value invalid, because the method then returns null.
		List<String> ret = new ArrayList<String>(Arrays.asList(raw.split(",")));
		for (String effect : ret) {
			if (!effectTypes.contains(effect))
				return null;
		}
		return ret;
	}

	@Override
	public String valueToString(Object value) {
		// Joins a list back together with commas, the inverse of parseValue; any other value
		// becomes an empty string.
		if (value instanceof List)
			return StringMan.join((List<?>) value, ",");
		else
			return "";
	}

}
