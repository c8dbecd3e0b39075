/*
 * Limits Citizens NPC commands to PlotSquared plots and ends waypoint editing when a player leaves
 * a plot. onEnable must run first: it writes the bundled config.yml if absent, loads it into
 * defaultConfig, registers the listeners and stores the Citizens instance that the plot-exit
 * handler reads. The command hook lets a command through if the player has the bypass permission,
 * if it is not an npc command or has no subcommand, if the player's plot role is allowed, or if
 * the subcommand is whitelisted; otherwise it cancels the command.
 */
package net.drarilin.nuttyworks.psquare_citizens;

import com.intellectualcrafters.plot.object.Plot;
import com.intellectualcrafters.plot.object.PlotPlayer;
import com.plotsquared.bukkit.events.PlayerEnterPlotEvent;
import com.plotsquared.bukkit.events.PlayerLeavePlotEvent;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.command.CommandContext;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.editor.Editor;
import net.citizensnpcs.trait.waypoint.Waypoints;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PSquareCitizens_Plugin extends JavaPlugin implements Listener {
  
  private Citizens citizensPlugin;
  
  private FileConfiguration defaultConfig;

  @Override
  public void onEnable() {
    // Create Directory
    if (!getDataFolder().exists()) {
      getDataFolder().mkdirs();
    }

    // Export Config File
    if (!(new File(getDataFolder(), "config.yml")).exists())
      exportConfig(getDataFolder(), "config.yml");
    
    // If loading fails, an empty configuration is kept, so the handlers fall back to their
    // defaults, such as true for the editor flag.
    defaultConfig = loadConfiguration(new File(getDataFolder(), "config.yml"));
    
    // Register Events
    Bukkit.getPluginManager().registerEvents(this, this);

    // Get the current citizens plugin
    citizensPlugin = (Citizens) getServer().getPluginManager().getPlugin("Citizens");
  }

  @EventHandler
  public void onPlayerEnterPlot(PlayerEnterPlotEvent event) {
  }

  @EventHandler
  public void onPlayerExitPlot(PlayerLeavePlotEvent event) {
    NPC selectedNPC = getCurrentNPC(event.getPlayer());
    
    if (selectedNPC == null) return;
    // A missing onplotexit.exit_waypointeditor key counts as true, so editors are left unless the
    // config sets it to false.
    if ((Editor.hasEditor(event.getPlayer())) && (defaultConfig.getBoolean("onplotexit.exit_waypointeditor", true)) )
    {

     // Get the waypoint editor mode
      Editor editor = selectedNPC.getTrait(Waypoints.class).getEditor(event.getPlayer(), new CommandContext(event.getPlayer(), new String[]{""}));
    if (editor == null) return;

    Editor.leave(event.getPlayer());
    }
  }

  @EventHandler(priority = EventPriority.HIGHEST)
  public void onPlayerCommandPreprocessEvent(PlayerCommandPreprocessEvent event) {
    // Drops the leading slash and splits on runs of whitespace, so "/npc  path" gives ["npc",
    // "path"].
    String[] arguments = event.getMessage().substring(1).split("\\s+"); 

    PlotPlayer plotPlayer = PlotPlayer.wrap(event.getPlayer());

    // Player Ignores this system if they have the permission
    if (event.getPlayer().hasPermission("plots.npc.bypass")) return;
    
    // The bypass permission is checked first, so permitted players skip every rule below.
    if (!isNpcCommand(arguments[0])) return; // It isnt a command we care about.
    if (arguments.length == 1) return; // If its just the NPC command, return.
    // Owners always pass, while trusted players and members pass only when their group name
    // appears in allowedgroups.
    if (plotPlayer.getCurrentPlot() != null) { // Owners, and trusted or members if allowed, may use any npc command here.
      Plot currentPlot = plotPlayer.getCurrentPlot(); 
      if (currentPlot.isOwner(event.getPlayer().getUniqueId())) return;
      if (currentPlot.getTrusted().contains(event.getPlayer().getUniqueId()) && defaultConfig.getStringList("allowedgroups").contains("trusted")) return;
      if (currentPlot.getMembers().contains(event.getPlayer().getUniqueId()) && defaultConfig.getStringList("allowedgroups").contains("members")) return;
    } 
    // The subcommand is lowercased before lookup, so allowed_subcommands entries must be lowercase
    // to match.
    if (defaultConfig.getStringList("allowed_subcommands").contains(arguments[1].toLowerCase())) return;
    
    event.setCancelled(true);
    // Tells the player why the command was cancelled, using the blocked_command text from the
    // config.
    event.getPlayer().sendMessage(defaultConfig.getString("blocked_command"));
  }

  private boolean isNpcCommand(String label) {
    if (label.equalsIgnoreCase("npc")) return true;
    // Catches aliases: a label passes if it resolves to a registered command named npc.
    PluginCommand command = getServer().getPluginCommand(label);
    return command != null && command.getName().equalsIgnoreCase("npc");
  }

  private NPC getCurrentNPC(Player player) {
    // Returns the NPC this player has selected in Citizens; the plot-exit handler returns early
    // when this is null.
    return citizensPlugin.getNPCSelector().getSelected(player);
  }
  /* Copies a bundled default file into the given directory */
  private void exportConfig(File path, String fileName) {
    File f = new File(path, fileName);
    // Skips the copy if a directory already occupies the target path.
    if (f.isDirectory()) return;

    try {
      // Reads the file from the root of the plugin's own resources.
      FileUtils.copyURLToFile(getClass().getResource("/" + fileName), f);
    } catch (IOException ex) {
      Bukkit.getServer().getLogger().log(Level.SEVERE, " Failed to extract default file (" + fileName + ")");
    }
  }
  
  private YamlConfiguration loadConfiguration(File file) {
    Validate.notNull(file, "File cannot be null");
   
    YamlConfiguration config = new YamlConfiguration();
   
    try {
        config.load(file);
    } catch (IOException | InvalidConfigurationException ex) {
        getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
    }
   
    return config;
}  
}
