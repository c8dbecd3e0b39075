/*
 * Looks up text by key in the language configurations held by the language manager and delivers it
 * to players, the console, a debug receiver or a player's offline queue. Each enum constant's name
 * is appended to a section prefix such as "messages." to form the key. Lookups use the current
 * language and fall back to "en-default", turning list values into several lines. Placeholders are
 * filled either from a single string or from a mount configuration. Debug lines at or above the
 * configured level are buffered and written to a dated log file by one delayed sync task, or at
 * once when the plugin is disabled.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Holds no language data itself; its only state is the debug buffer and the pending flush task id,
 * and everything else is read from the shared plugin instance.
 */
public class Messages_Manager {

	/**
	 * Keys under "console_messages.", used by consoleMessage; plugin_debug is routed to the debug
	 * receiver instead of always going to the log.
	 */
	public static enum Console_Messages {
		plugin_savingdata, plugin_error, plugin_debug, plugin_pkgload, plugin_pkgfail, plugin_savingerror,
		plugin_langloaded, vault_notfound, vault_foundnoeconomy, vault_found, worldguard_found, worldguard_notfound,
		worldguard_pkgmissing, wgcustomflags_start, wgcustomflags_end, wgcustomflags_notfound, betonquest_notfound,
		betonquest_found, citizens_notfound, citizens_found
	}

	/**
	 * Keys under "error_messages.", resolved with mount placeholders and sent to a command sender.
	 */
	public static enum Errors {
		no_permissions, mount_sell_parse, citizens_npc_noaccess, invalid_command, debug_level, debug_failed, languages,
		packages
	}

	/**
	 * Keys under "messages.": getMessage joins their lines into one string, and sendMessage sends
	 * each line or queues it for an offline player by UUID.
	 */
	public static enum General {
		mount_noconomy_click, mount_noconomy_aquire, mount_cost, mount_nocash, mount_purchased, mount_sold,
		mount_selling, mount_buynoperm, mount_forsale, mount_following, mount_nomount, mount_stopped, mount_noride,
		mount_tomany, mount_name, mount_name_sale, mount_hurt, mount_health, mount_deathlimit, mount_respawn,
		mount_norespawn, mount_regionnoinv, mount_noinvaccess, mount_noaccess, mount_invinuse, mount_nosellhere,
		
		mount_hurt_explosion, mount_hurt_contact, mount_hurt_custom, mount_hurt_drowning, mount_hurt_entity_player,
		mount_hurt_entity_other, mount_hurt_fall, mount_hurt_falling_block, mount_hurt_fire, mount_hurt_fire_tick,
		mount_hurt_lava, mount_hurt_lightning, mount_hurt_magic, mount_hurt_poison, mount_hurt_starvation,
		mount_hurt_melting, mount_hurt_projectile, mount_hurt_suffocation, mount_hurt_suicide, mount_hurt_thorns,
		mount_hurt_void, mount_hurt_wither,
		mount_killed,
		
		mount_killed_explosion, mount_killed_contact, mount_killed_custom, mount_killed_drowning,
		mount_killed_entity_player, mount_killed_entity_other, mount_killed_fall, mount_killed_falling_block,
		mount_killed_fire, mount_killed_fire_tick, mount_killed_lava, mount_killed_lightning, mount_killed_poison,
		mount_killed_magic, mount_killed_melting, mount_killed_projectile, mount_killed_starvation,
		mount_killed_suffocation, mount_killed_suicide, mount_killed_thorns, mount_killed_void, mount_killed_wither,
		mount_call_spawn, mount_call_walking, mount_call_canthear, mount_call_location, help_menu
	}

	/**
	 * Keys under "playermenu_text.", always read as string lists by getMenuText.
	 */
	public static enum PlayerMenu_Text {
		mount_mnu_toggleallow, mount_mnu_despawnmount, mount_mnu_toggledeny, mount_mnu_callmount,
		mount_mnu_lastlocation, mount_mnu_access, mount_mnu_putforsale, mount_mnu_stopselling, mount_mnu_return,
		mount_cht_sale, mount_cht_salecan, mount_cht_saleparse,

		access_mnu_allow, access_mnu_remove, access_mnu_return
	}

	/**
	 * Keys under "shopmenu_text.", read the same way as the player menu keys.
	 */
	public static enum ShopMenu_Text {
		main_menu_exit, main_menu_purchase, main_menu_purchased, main_menu_nomoney
	}

	/**
	 * Keys under "citizens_plugin.", filled through the <message> placeholder from a plain string
	 * rather than from a mount configuration.
	 */
	public static enum Citizens_Plugin {
		package_missing, package_set, shopname_set, shopname_tolong, help_menu
	}

	/**
	 * Created on the first debugMessage call; entries wait here until saveDebugMessages writes all
	 * of them and clears the list.
	 */
	private List<LogDetail> logHistory;
	/**
	 * -1 means no flush is scheduled; otherwise it holds the scheduler's task id, and each flush
	 * attempt resets it to -1 whether the write succeeded or failed.
	 */
	private int saveTaskID = -1;

	/**
	 * An empty extension means any <message> placeholder in the text is replaced by nothing.
	 */
	public void consoleMessage(Console_Messages msgKey) {
		this.consoleMessage(msgKey, "");
	}

	/**
	 * For plugin_debug: nothing happens without a debug receiver; a player receiver gets
	 * colour-translated lines; any other receiver causes the lines to be logged. Every other key
	 * goes straight to the server log, with & codes left untranslated.
	 */
	public void consoleMessage(Console_Messages msgKey, String extendedMessage) {
		if (msgKey == Console_Messages.plugin_debug) {
			if (NuUltimateMounts.Instance.debugPlayer == null)
				return;
			else if (NuUltimateMounts.Instance.debugPlayer instanceof Player) {
				for (String message : buildMessage("console_messages." + msgKey.toString(), extendedMessage)) {
					NuUltimateMounts.Instance.debugPlayer
							.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
				}
				return;
			} else {
				for (String message : buildMessage("console_messages." + msgKey.toString(), extendedMessage)) {
					logToConsole(message);
				}
				return;
			}
		}
		for (String message : buildMessage("console_messages." + msgKey.toString(), extendedMessage))
			logToConsole(message);

	}

	/**
	 * A line "Saving" is logged at INFO as "[" + the plugin's descriptor name + "] Saving".
	 */
	public void logToConsole(String logLine) {
		Bukkit.getLogger().log(Level.INFO, "[" + NuUltimateMounts.Instance.getDescription().getName() + "] " + logLine);
	}

	/**
	 * Buffering and echoing are decided separately. The entry is buffered only when the configured
	 * level's intValue is at most the given one, so with INFO (800) configured, WARNING (900) is
	 * buffered and FINE (500) is not. The echo to the debug receiver happens at any level.
	 */
	public void debugMessage(Level debugLevel, String extendedMessage) {

		if (this.logHistory == null)
			this.logHistory = new ArrayList<LogDetail>();

		if (NuUltimateMounts.Instance.debugLogLevel.intValue() <= debugLevel.intValue()) {
			// The level name is kept in the text, for example "[WARNING] text", and the entry's
			// timestamp is set by LogDetail.
			this.logHistory.add(new LogDetail("[" + debugLevel.toString() + "] " + extendedMessage));
			if (NuUltimateMounts.Instance.isEnabled()) {
				// Only the first message after a flush schedules a task, 500 ticks later; messages
				// arriving while it is pending only join the buffer, so one write covers them all.
				if (this.saveTaskID == -1)
					this.saveTaskID = Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
						@Override
						public void run() {
							saveDebugMessages();
						}
					}, 500);
			} else {
				// Bukkit's scheduler does not take tasks from a disabled plugin, so while
				// disabling the buffer is written straight away.
				saveDebugMessages();
			}

		}
		// The echo uses the plugin_debug text with its <message> placeholder filled by the given
		// text.
		if (NuUltimateMounts.Instance.debugPlayer != null)
			if (NuUltimateMounts.Instance.debugPlayer instanceof Player) {
				for (String message : buildMessage("console_messages.plugin_debug", extendedMessage)) {
					NuUltimateMounts.Instance.debugPlayer
							.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
				}
			} else {
				for (String message : buildMessage("console_messages.plugin_debug", extendedMessage)) {
					logToConsole(message);
				}
			}

	}

	/**
	 * Reads the first buffered entry to name the file, so it needs a non-empty buffer. The file
	 * name is that entry's date as yyyy-MM-dd followed by a literal ".log". Every entry goes into
	 * that one file, even an entry stamped on a later day.
	 */
	private void saveDebugMessages() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'.log'");
		// The second FileWriter argument opens the file for appending, so repeated flushes on the
		// same day add to one file; try-with-resources closes it on both paths.
		try (FileWriter fileOut = new FileWriter(new File(NuUltimateMounts.Instance.loggingPath, dateFormat.format(this.logHistory.get(0).logDateTime)), true)) {
			for (LogDetail logLine : this.logHistory) {
				SimpleDateFormat logDateFormat = new SimpleDateFormat("HH:mm:ss");

				// Each entry becomes one line "HH:mm:ss|[LEVEL] text" ending in CRLF.
				fileOut.write(logDateFormat.format(logLine.logDateTime) + "|" + logLine.logContent + "\r\n");
			}
			// The buffer is cleared only after every line is written; after an IOException the
			// entries stay buffered and are written with the next flush.
			this.logHistory.clear();
			this.saveTaskID = -1;
		} catch (IOException e) {
			e.printStackTrace();
			// A later debug message schedules the next try.
			this.saveTaskID = -1;
		}
	}

	/**
	 * Resolution order: if the current language is not loaded, it is logged and the shared
	 * currentLanguage is switched to "en-default". The key is then looked up in the current
	 * language, then in "en-default". When it is found in neither, the call logs and returns an
	 * empty array, so callers send nothing.
	 */
	private String[] buildMessage(String msgKey, String extendedMessage) {

		if (!NuUltimateMounts.Instance.getLanguageManager().languageStorage
				.containsKey(NuUltimateMounts.Instance.currentLanguage)) {
			this.logToConsole("Missing language [" + NuUltimateMounts.Instance.currentLanguage
					+ "] check your language files.");
			// This changes the plugin-wide field, so later lookups of any kind use "en-default"
			// without logging this again.
			NuUltimateMounts.Instance.currentLanguage = "en-default";
		}

		String[] messages;
		if (!NuUltimateMounts.Instance.getLanguageManager().languageStorage
				.get(NuUltimateMounts.Instance.currentLanguage).contains(msgKey)) {
			if (NuUltimateMounts.Instance.currentLanguage == "en-default") {
				this.logToConsole(
						"Missing language item (" + msgKey + "), check your language files.");
				return new String[] {};
			} else if (!NuUltimateMounts.Instance.getLanguageManager().languageStorage
					.get("en-default").contains(msgKey)) {
				this.logToConsole(
						"Missing language item (" + msgKey + "), check your language files.");
				return new String[] {};
			} else {
				// A list value yields one line per list entry; any other value yields a single
				// line.
				if (NuUltimateMounts.Instance.getLanguageManager().languageStorage.get("en-default").isList(msgKey))
					messages = NuUltimateMounts.Instance.getLanguageManager().languageStorage.get("en-default")
							.getStringList(msgKey).toArray(new String[0]);
				else
					messages = new String[] { NuUltimateMounts.Instance.getLanguageManager().languageStorage
							.get("en-default").getString(msgKey) };
			}
		} else {

			if (NuUltimateMounts.Instance.getLanguageManager().languageStorage.get(NuUltimateMounts.Instance.currentLanguage).isList(msgKey))
				messages = NuUltimateMounts.Instance.getLanguageManager().languageStorage.get(NuUltimateMounts.Instance.currentLanguage).getStringList(msgKey)
				.toArray(new String[0]);
			else
				messages = new String[] {
						NuUltimateMounts.Instance.getLanguageManager().languageStorage.get(NuUltimateMounts.Instance.currentLanguage).getString(msgKey) };
		}
		// String.replace is literal and covers every occurrence: "&cBad: <message>" with "abc"
		// gives "&cBad: abc". The & codes stay untranslated until the text is sent.
		for (int nCnt = 0; nCnt < messages.length; nCnt++) {
			messages[nCnt] = messages[nCnt].replace("<message>", extendedMessage);
		}

		return messages;

	}

	/**
	 * Same lookup and fallback as the string variant, but each line goes through parseMessage; a
	 * <message> placeholder is left as it is here.
	 */
	private String[] buildMessage(String msgKey, Mount_Configuration mountConfig) {

		if (!NuUltimateMounts.Instance.getLanguageManager().languageStorage
				.containsKey(NuUltimateMounts.Instance.currentLanguage)) {
			this.logToConsole("Missing language [" + NuUltimateMounts.Instance.currentLanguage
					+ "] check your language files.");
			NuUltimateMounts.Instance.currentLanguage = "en-default";
		}

		String[] messages;
		if (!NuUltimateMounts.Instance.getLanguageManager().languageStorage
				.get(NuUltimateMounts.Instance.currentLanguage).contains(msgKey)) {
			if (NuUltimateMounts.Instance.currentLanguage == "en-default") {
				this.logToConsole(
						"Missing language item (" + msgKey + "), check your language files.");
				return new String[] {};
			} else if (!NuUltimateMounts.Instance.getLanguageManager().languageStorage
					.get("en-default").contains(msgKey)) {
				this.logToConsole(
						"Missing language item (" + msgKey + "), check your language files.");
				return new String[] {};
			} else {
				if (NuUltimateMounts.Instance.getLanguageManager().languageStorage
						.get("en-default").isList(msgKey))
					messages = NuUltimateMounts.Instance.getLanguageManager().languageStorage
							.get("en-default").getStringList(msgKey).toArray(new String[0]);
				else
					messages = new String[] {
							NuUltimateMounts.Instance.getLanguageManager().languageStorage
									.get("en-default")
									.getString(msgKey) };
			}
		} else {

			if (NuUltimateMounts.Instance.getLanguageManager().languageStorage.get(NuUltimateMounts.Instance.currentLanguage).isList(msgKey))
				messages = NuUltimateMounts.Instance.getLanguageManager().languageStorage.get(NuUltimateMounts.Instance.currentLanguage).getStringList(msgKey)
						.toArray(new String[0]);
			else
				messages = new String[] {
						NuUltimateMounts.Instance.getLanguageManager().languageStorage.get(NuUltimateMounts.Instance.currentLanguage).getString(msgKey) };
		}
		for (int nCnt = 0; nCnt < messages.length; nCnt++) {
			messages[nCnt] = this.parseMessage(messages[nCnt], mountConfig);
		}

		return messages;

	}

	/**
	 * Each known placeholder is tested against a lower-cased copy and then replaced through
	 * replaceAll. Mount-based values fall back to "unknown" when mountConfig is null, except for
	 * the two location placeholders, which read lastLocation directly.
	 */
	private String parseMessage(String message, Mount_Configuration mountConfig) {

		if (message.toLowerCase().contains("<languages>")) {
			// The names of the loaded languages are joined with single spaces; <packages> below
			// does the same with the names of the mount packages.
			message = message.replaceAll("<languages>", String.join(" ", NuUltimateMounts.Instance.getLanguageManager().languageStorage.keySet()));
		}
		if (message.toLowerCase().contains("<packages>")) {
			message = message.replaceAll("<packages>",
					String.join(" ", NuUltimateMounts.Instance.getMountManager().configPackages.keySet()));
		}
		if (message.toLowerCase().contains("<settings.debug>")) {
			// Dots are escaped in these patterns because replaceAll takes a regular expression,
			// where a bare dot matches any character.
			message = message.replaceAll("<settings\\.debug>", NuUltimateMounts.Instance.debugLogLevel.toString());
		}
		if (message.toLowerCase().contains("<mount.owner>")) {
			// The owner's name is resolved through the server's offline player lookup by UUID; a
			// missing config or owner UUID gives "unknown".
			message = message.replaceAll("<mount\\.owner>",
					mountConfig != null
							? (mountConfig.getOwnerUUID() == null ? "unknown"
									: Bukkit.getServer().getOfflinePlayer(mountConfig.getOwnerUUID()).getName())
							: "unknown");
		}
		if (message.toLowerCase().contains("<mount.type>")) {
			message = message.replaceAll("<mount\\.type>", mountConfig != null ? mountConfig.mountType.toString() : "unknown");
		}
		if (message.toLowerCase().contains("<mount.lastlocation>")) {
			// Uses the location's vector, so it shows exact coordinates, unlike the block
			// coordinates of <mount.location>.
			message = message.replaceAll("<mount\\.lastlocation>",
					mountConfig != null && mountConfig.lastLocation != null ? mountConfig.lastLocation.toVector().toString() : "unknown");
		}
		if (message.toLowerCase().contains("<mount.mountvariant>")) {
			message = message.replaceAll("<mount\\.mountvariant>",
					mountConfig != null ? mountConfig.horseVariant.toString() : "unknown");
		}
		if (message.toLowerCase().contains("<mount.mountcolor>")) {
			message = message.replaceAll("<mount\\.mountcolor>",
					mountConfig != null ? mountConfig.horseColor.toString() : "unknown");
		}
		if (message.toLowerCase().contains("<mount.mountstyle>")) {
			message = message.replaceAll("<mount\\.mountstyle>",
					mountConfig != null ? mountConfig.horseStyle.toString() : "unknown");
		}
		if (message.toLowerCase().contains("<mount.mountpackage>")) {
			message = message.replaceAll("<mount\\.mountpackage>", mountConfig != null ? mountConfig.mountPackage : "unknown");
		}
		if (message.toLowerCase().contains("<mount.mountname>")) {
			message = message.replaceAll("<mount\\.mountname>",
					mountConfig != null ? mountConfig.mountName : "unknown");
		}
		if (message.toLowerCase().contains("<mount.mountdisplayname>")) {
			message = message.replaceAll("<mount\\.mountdisplayname>",
					mountConfig != null ? mountConfig.mountDisplayName : "unknown");
		}
		if (message.toLowerCase().contains("<mount.mountpurchasedamount>")) {
			// Double.toString shows a whole amount with a decimal, so 250 becomes "250.0"; the
			// sale amount below is formatted the same way.
			message = message.replaceAll("<mount\\.mountpurchasedamount>",
					mountConfig != null ? Double.toString(mountConfig.mountPurchasedAmount) : "unknown");
		}
		if (message.toLowerCase().contains("<mount.mountsaleamount>")) {
			message = message.replaceAll("<mount\\.mountsaleamount>",
					mountConfig != null ? Double.toString(mountConfig.mountSaleAmount) : "unknown");
		}
		if (message.toLowerCase().contains("<mount.getdescription>")) {
			// Removed from single-line text; getMenuText handles this placeholder instead by
			// expanding it into the mount's description lines.
			message = message.replaceAll("<mount\\.getdescription>", "");
		}
		if (message.toLowerCase().contains("<mount.location>")) {
			// Block coordinates are floored, so a location at 10.7, 64.0, -3.2 becomes
			// "(10,64,-4)".
			if (mountConfig.lastLocation == null)
				message = message.replaceAll("<mount\\.location>", "unknown");
			else
				message = message.replaceAll("<mount\\.location>",
						"(" + mountConfig.lastLocation.getBlockX() + "," + mountConfig.lastLocation.getBlockY() + ","
								+ mountConfig.lastLocation.getBlockZ() + ")");
		}
		if (message.toLowerCase().contains("<mount.locationworld>")) {
			// The same block coordinates as <mount.location>, prefixed by the world name, as in
			// "<world name> (10,64,-4)".
			if (mountConfig.lastLocation == null)
				message = message.replaceAll("<mount\\.locationworld>", "unknown");
			else
				message = message.replaceAll("<mount\\.locationworld>",
						mountConfig.lastLocation.getWorld().getName() + " (" + mountConfig.lastLocation.getBlockX() + ","
								+ mountConfig.lastLocation.getBlockY() + "," + mountConfig.lastLocation.getBlockZ() + ")");
		}
		// Last attacker
		if (message.toLowerCase().contains("<mount.lastattacker>")) {
			// Without a damaging entity the recorded damage reason is shown with underscores
			// turned into spaces, so FALLING_BLOCK reads "FALLING BLOCK".
			if (mountConfig == null) {
				message = message.replaceAll("<mount\\.lastattacker>", "unknown");
			} else if (mountConfig.lastDamager == null) {
				message = message.replaceAll("<mount\\.lastattacker>", mountConfig.lastDamageReason.toString().replaceAll("_", " "));
			} else {
				// A mob is named as a player is: by its custom name, else its own name.
				OfflinePlayer mountDamager = Bukkit.getServer().getOfflinePlayer(mountConfig.lastDamager.getUniqueId());

				if (mountDamager == null) {
					if (mountConfig.lastDamager.getCustomName() != null && !mountConfig.lastDamager.getCustomName().trim().isEmpty())
						message = message.replaceAll("<mount\\.lastattacker>", mountConfig.lastDamager.getCustomName());
					else
						message = message.replaceAll("<mount\\.lastattacker>", mountConfig.lastDamager.getName());

				} else {
					if (mountConfig.lastDamager.getCustomName() != null && !mountConfig.lastDamager.getCustomName().trim().isEmpty())
						message = message.replaceAll("<mount\\.lastattacker>", mountConfig.lastDamager.getCustomName());
					else
						message = message.replaceAll("<mount\\.lastattacker>", mountConfig.lastDamager.getName());
				}
			}

		}

		// Last interact
		if (message.toLowerCase().contains("<mount.lastinteract>")) {
			// Only a Player interactor is named. With no config or no interactor this gives
			// "unknown", and an interactor of any other kind leaves the placeholder in the text.
			if (mountConfig == null) {
				message = message.replaceAll("<mount\\.lastinteract>", "unknown");
			} else if (mountConfig.lastInteract == null) {
				message = message.replaceAll("<mount\\.lastinteract>", "unknown");
			} else if (mountConfig.lastInteract instanceof Player) {
				OfflinePlayer lastInteracted = Bukkit.getServer().getOfflinePlayer(mountConfig.lastInteract.getUniqueId());

				if (lastInteracted == null) {
					if (mountConfig.lastInteract.getCustomName() != null && !mountConfig.lastInteract.getCustomName().trim().isEmpty())
						message = message.replaceAll("<mount\\.lastinteract>", mountConfig.lastInteract.getCustomName());
					else
						message = message.replaceAll("<mount\\.lastinteract>", mountConfig.lastInteract.getName());

				} else {
					if (mountConfig.lastInteract.getCustomName() != null && !mountConfig.lastInteract.getCustomName().trim().isEmpty())
						message = message.replaceAll("<mount\\.lastinteract>", mountConfig.lastInteract.getCustomName());
					else
						message = message.replaceAll("<mount\\.lastinteract>", mountConfig.lastInteract.getName());
				}
			}
		}

		return message;

	}

	/*
	 * Get Messages as a String
	 */

	public String getMessage(Messages_Manager.General msgKey, Mount_Configuration mountConfig) {
		// The lines are joined with no separator, so a two-line entry becomes one run-on string.
		// An empty string results when the key is missing, and & codes are not translated here.
		return String.join("", this.buildMessage("messages." + msgKey.toString(), mountConfig));
	}

	/*
	 * Get Menu Text
	 */
	public String[] getMenuText(ShopMenu_Text msgKey, Mount_Configuration mountConfig) {
		// Both enum overloads only add their section prefix and delegate to the string-key
		// version.
		return this.getMenuText("shopmenu_text." + msgKey.toString(), mountConfig);
	}

	public String[] getMenuText(PlayerMenu_Text msgKey, Mount_Configuration mountConfig) {
		return this.getMenuText("playermenu_text." + msgKey.toString(), mountConfig);
	}

	/**
	 * Uses the same language fallback as buildMessage but always reads the value as a string list,
	 * so a plain string value gives no lines. Each line is placeholder-filled and
	 * colour-translated. A line holding "<mount.getdescription" is replaced entirely by the
	 * mount's description lines.
	 */
	public String[] getMenuText(String msgKey, Mount_Configuration mountConfig) {
		List<String> textLines;
		if (!NuUltimateMounts.Instance.getLanguageManager().languageStorage
				.containsKey(NuUltimateMounts.Instance.currentLanguage)) {
			this.logToConsole("Missing language [" + NuUltimateMounts.Instance.currentLanguage
					+ "] check your language files.");
			NuUltimateMounts.Instance.currentLanguage = "en-default";
		}

		if (!NuUltimateMounts.Instance.getLanguageManager().languageStorage
				.get(NuUltimateMounts.Instance.currentLanguage).contains(msgKey)) {
			if (NuUltimateMounts.Instance.currentLanguage == "en-default") {
				this.logToConsole(
						"Missing language item (" + msgKey + "), check your language files.");
				return new String[] {};
			} else if (!NuUltimateMounts.Instance.getLanguageManager().languageStorage
					.get("en-default").contains(msgKey.toString())) {
				this.logToConsole(
						"Missing language item (" + msgKey + "), check your language files.");
				return new String[] {};
			} else {
				textLines = NuUltimateMounts.Instance.getLanguageManager().languageStorage
						.get("en-default").getStringList(msgKey);
			}
		} else {
			textLines = NuUltimateMounts.Instance.getLanguageManager().languageStorage
					.get(NuUltimateMounts.Instance.currentLanguage).getStringList(msgKey);
		}

		List<String> returnLines = new ArrayList<String>();
		for (String menuText : textLines) {
			// Matched without the closing ">" and tested before parseMessage runs. Such a line
			// needs a non-null mountConfig whose package is loaded.
			if (menuText.contains("<mount.getdescription")) {
				// The description lives in the mount's package config at
				// "MountConfigs.<mountName>.mountdescription"; when that path is absent the
				// placeholder line is dropped and nothing replaces it.
				if (NuUltimateMounts.Instance.getMountManager().configPackages.get(mountConfig.mountPackage).contains(
						"MountConfigs." + mountConfig.mountName + ".mountdescription")) {
					List<String> descLines = NuUltimateMounts.Instance.getMountManager().configPackages
							.get(mountConfig.mountPackage).getStringList(
									"MountConfigs." + mountConfig.mountName + ".mountdescription");
					// Description lines get the same placeholder filling and colour translation as
					// ordinary menu lines.
					for (int nLine = 0; nLine < descLines.size(); nLine++) {
						returnLines.add(ChatColor.translateAlternateColorCodes('&',
								parseMessage(descLines.get(nLine), mountConfig)));
					}
				}
			} else {
				returnLines.add(
						ChatColor.translateAlternateColorCodes('&', parseMessage(menuText, mountConfig)));

			}

		}
		return returnLines.toArray(new String[0]);
	}

	/*
	 * Following is for Send message to player
	 */

	public void sendMessage(CommandSender sender, PlayerMenu_Text msgKey,
			Mount_Configuration mountConfig) {
		// Each menu line is sent as a separate chat message; these lines are already
		// colour-translated by getMenuText.
		for (String message : this.getMenuText("playermenu_text." + msgKey.toString(), mountConfig)) {
			this.sendMessage(sender, message);
		}
	}

	public void sendMessage(CommandSender sender, ShopMenu_Text msgKey, Mount_Configuration mountConfig) {
		for (String message : this.getMenuText("shopmenu_text." + msgKey.toString(), mountConfig)) {
			this.sendMessage(sender, message);
		}
	}

	public void sendMessage(CommandSender sender, Messages_Manager.General msgKey,
			Mount_Configuration mountConfig) {
		// A missing key yields no lines, so the sender receives nothing.
		for (String message : this.buildMessage("messages." + msgKey.toString(), mountConfig))
			this.sendMessage(sender, message);
	}

	/**
	 * Lines are queued by the offline manager for the player's UUID as raw text, with their &
	 * codes untranslated here.
	 */
	public void sendMessage(UUID playerID, General msgKey, Mount_Configuration mountConfig) {
		for (String message : this.buildMessage("messages." + msgKey.toString(), mountConfig))
			NuUltimateMounts.Instance.getOfflineManager().sendOfflineMessage(playerID,  message);
	}

	public void sendMessage(CommandSender sender, Errors msgKey, Mount_Configuration mountConfig) {
		// Error texts get the mount placeholders only; a <message> placeholder in them stays as
		// written.
		for (String message : this.buildMessage("error_messages." + msgKey.toString(), mountConfig))
			this.sendMessage(sender, message);

	}

	public void sendMessage(CommandSender sender, Citizens_Plugin msgKey, String variableMessage) {
		// The given string fills <message>; mount placeholders are not processed on this path.
		for (String message : this.buildMessage("citizens_plugin." + msgKey.toString(), variableMessage)) {
			this.sendMessage(sender, message);
		}
	}

	/**
	 * Players get & codes turned into colours; the console and other senders get the same text
	 * with colours stripped, so "&aDone" reaches a player in green and the console as "Done".
	 */
	public void sendMessage(CommandSender sender, String message) {
		if (sender instanceof Player) {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		} else {
			sender.sendMessage(ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', message)));
		}
	}

}
