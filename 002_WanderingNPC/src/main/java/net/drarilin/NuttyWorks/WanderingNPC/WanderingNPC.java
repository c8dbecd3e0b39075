/*
 * Hooks a wandering-NPC trait and a waypoint provider into the Citizens plugin when the server
 * enables this plugin, and handles the plugin's chat command, which edits that trait's settings on
 * one NPC. A command finds its target NPC from either a leading numeric id or the player's
 * Citizens selection. It then checks that the NPC carries the trait and picks a branch by the
 * first remaining word; each branch writes the trait's public fields directly. The debugPlayer and
 * nDebugLevel fields hold one plugin-wide debug state, which any player with the settings
 * permission can change through the debug subcommand.
 */
package net.drarilin.NuttyWorks.WanderingNPC;

import java.util.logging.Level;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.TraitInfo;
import net.citizensnpcs.trait.waypoint.Waypoints;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class: Bukkit creates it, calls onEnable at startup and passes this plugin's
 * commands to onCommand; onEnable also registers the object as an event listener with itself.
 */
public class WanderingNPC extends JavaPlugin implements Listener {

    // This is a simple variable used for debugging
    public Player debugPlayer = null;
    /**
     * Set by the debug subcommand. Turning debug on without a number resets it to 1, and a value
     * of 0 or below is reported as "off" while debugPlayer stays set.
     */
    public int nDebugLevel = 1;

    /**
     * Citizens is checked first because every registration in the else branch calls into the
     * Citizens API; if Citizens is missing or disabled, this plugin disables itself and registers
     * nothing.
     */
    @Override
    public void onEnable() {
        // The plugin is looked up twice, and the short-circuit || means isEnabled is only called
        // when the first lookup returned a plugin.
        if (this.getServer().getPluginManager().getPlugin("Citizens") == null
                || this.getServer().getPluginManager().getPlugin("Citizens").isEnabled() == false) {
            getLogger().log(Level.SEVERE, "This plugin requires the Citizens plugin. It will not be enabled");
            getServer().getPluginManager().disablePlugin(this);
        } else {
            // The trait class is registered under the name "wanderingnpc" so that Citizens can
            // attach it to an NPC by that name; every subcommand except help needs an NPC with
            // this trait.
            CitizensAPI.getTraitFactory().registerTrait(
                    TraitInfo.create(WanderingNPC_Trait.class).withName("wanderingnpc"));
            Bukkit.getPluginManager().registerEvents(this, this);
            getLogger().log(Level.INFO, ChatColor.GREEN + "WanderingNPC initialized");
            // The waypoint provider is registered under the same "wanderingnpc" name as the trait.
            Waypoints.registerWaypointProvider(WanderingNPC_WaypointProvider.class, "wanderingnpc");
            
            // Metrics errors are swallowed, so a stats failure cannot stop the plugin; the trait,
            // listener and provider are already registered at this point.
            try {
                MCStatsMetrics metrics = new MCStatsMetrics(this);
                metrics.start();
            } catch (Exception e) {
                // Failed to submit the stats :-(
            }
        }
    }

    /**
     * Every path returns true, so Bukkit never prints the command's usage text and all errors
     * reach the player as messages. Order: reject the console, answer help, resolve the NPC,
     * require the trait, then test args[0] against each subcommand in turn; the first match
     * returns, and a word that matches none falls through to the final "invalid command" message.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] inargs) {
        // Only players may use the command, because later branches read the sender's location and
        // held item and teleport the sender.
        if (!(sender instanceof Player)) {
            sender.sendMessage("The command you used is not available from the console.");
            return true;
        }
        Player player = (Player) sender;

        // Help is checked before the id is parsed, so it only works as the first word: for "5
        // help", npcid becomes 5 and args[0] is "help", which matches no branch and ends in
        // "invalid command".
        if (inargs.length == 0 || inargs[0].equalsIgnoreCase("help")) {
            sender.sendMessage(ChatColor.GOLD + "----- Wandering NPC Help -----");

            // The single | evaluates both sides; the info line is shown to anyone holding the
            // permission or with operator status.
            if (player.hasPermission("wanderingnpc.info") | player.isOp()) {
                sender.sendMessage(ChatColor.GREEN + "info " + ChatColor.GRAY
                        + " -- Display settings on the selected NPC");
            }
            if (player.hasPermission("wanderingnpc.tpcenter") | player.isOp()) {
                sender.sendMessage(ChatColor.GREEN + "tpcenter " + ChatColor.GRAY
                        + " -- teleport to NPC's center location");
            }
            // The settings permission reveals all the remaining setting entries together.
            if (player.hasPermission("wanderingnpc.settings") | player.isOp()) {
            sender.sendMessage(ChatColor.GREEN + "npcpause # # " + ChatColor.GRAY
                    + " -- min/max time to pause after navigation");
            
            sender.sendMessage(ChatColor.GREEN + "setcenter " + ChatColor.GRAY
                    + " -- center location to measure max distance from");
            sender.sendMessage(ChatColor.GREEN + "pauseplayer # " + ChatColor.GRAY
                    + " -- Pauses the NPC if a player is within # of blocks to the npc");
            sender.sendMessage(ChatColor.GREEN + "pathdistance " + ChatColor.GRAY
                    + " -- Set the pathfinding distance");
            sender.sendMessage(ChatColor.GREEN + "pathhistory " + ChatColor.GRAY
                    + " -- Toggle pathhistory off and on");
            sender.sendMessage(ChatColor.GREEN + "pathhistory # " + ChatColor.GRAY
                    + " -- Set to keep track of last # of locations npc went to");
            sender.sendMessage(ChatColor.GREEN + "maxdistance " + ChatColor.GRAY
                    + " -- Set the maximum distance from the center that the npc will wonder");
            sender.sendMessage(ChatColor.GREEN + "climbingdistance " + ChatColor.GRAY
                    + " -- Set the height the npc is allowed to climb per pathfinding instance");
            sender.sendMessage(ChatColor.GREEN + "addblock " + ChatColor.GRAY
                    + " -- Add allowed surface for the NPC to walk on");
            sender.sendMessage(ChatColor.GREEN + "removeblock " + ChatColor.GRAY
                    + " -- Remove an allowed surface for the NPC to walk on");
            }
     
            return true;
        }

        // -1 means no id was given. If the first argument is not a number, i stays 0 and that
        // argument is read as the subcommand. For "5 info", npcid is 5 and i is 1. The subcommand
        // and its arguments are read from args, which holds what follows the id. Typing "-1" as
        // an id is treated the same as giving none.
        int npcid = -1;
        // i is how many leading words were used as the id: 1 when a number was parsed, otherwise
        // 0.
        int i = 0;
        try {
            npcid = Integer.parseInt(inargs[0]);
            i = 1;
        } catch (Exception err) {

        }

        // The copy drops the id word: "5 maxdistance 20" gives args ["maxdistance","20"], while
        // "maxdistance 20" gives a copy equal to inargs.
        String[] args = new String[inargs.length - i];
        for (int j = i; j < inargs.length; j++) {
            args[j - i] = inargs[j];
        }

        // Without an id, the NPC comes from the player's Citizens selection; the cast to the
        // Citizens class relies on the plugin found in onEnable.
        if (npcid == -1) {
            NPC npc = ((Citizens) this.getServer().getPluginManager().getPlugin("Citizens")).getNPCSelector()
                    .getSelected(sender);
            if (npc == null) {
                sender.sendMessage(ChatColor.RED + "You must have a NPC selected to use this command");
                return true;
            }
            npcid = npc.getId();
        }

        // Both paths end in this registry lookup. For a selected NPC it finds the same NPC again
        // by id; for a typed id that no NPC has, it returns null and the command stops.
        NPC npc = CitizensAPI.getNPCRegistry().getById(npcid);
        if (npc == null) {
            sender.sendMessage(ChatColor.RED + "NPC with id " + npcid + " not found");
            return true;
        }

        WanderingNPC_Trait trait = null;
        // Commands only act on NPCs that already have the trait; this code never adds it.
        if (npc.hasTrait(WanderingNPC_Trait.class) == false) {
            sender.sendMessage(ChatColor.RED + "That command must be performed on a npc with trait: WanderingNPC");
            return true;
        }

        trait = npc.getTrait(WanderingNPC_Trait.class);

        // An id with nothing after it, such as "5", shows the settings of NPC 5, just like "5
        // info".
        if (args.length == 0 || args[0].equalsIgnoreCase("info")) {
            
            if (!player.hasPermission("wanderingnpc.info")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 

            sender.sendMessage(ChatColor.GOLD + "----- Wandering NPC Settings -----");
            // Center stays null until setcenter is used, so it is tested before its coordinates
            // are read.
            if (trait.Center != null) {
                sender.sendMessage(ChatColor.GREEN + "Center Location: " + ChatColor.GRAY + " "
                        + trait.Center.getBlockX() + "," + trait.Center.getBlockY() + "," + trait.Center.getBlockZ());
            } else {
                sender.sendMessage(ChatColor.GREEN + "Center Location: " + ChatColor.RED + " NOT SET");
            }
            sender.sendMessage(ChatColor.GREEN + "Maximum Distance: " + ChatColor.GRAY + " "
                    + trait.MaxDistanceFromCenter);
            sender.sendMessage(ChatColor.GREEN + "Path Finding Distance: " + ChatColor.GRAY + " "
                    + trait.PathFindingDistance);
            sender.sendMessage(ChatColor.GREEN + "Allowed Climbing Height: " + ChatColor.GRAY + " "
                    + trait.ClimbingDistance);
            sender.sendMessage(ChatColor.GREEN + "Use Path History: " + ChatColor.GRAY + " "
                    + ((trait.UsePathHistory) ? "Enabled (" + trait.PathHistoryLimit + ")" : "Disabled"));
            // Only exactly 0 is displayed as Disabled; any other value is shown as a block radius.
            sender.sendMessage(ChatColor.GREEN + "Pause on player: " + ChatColor.GRAY + " "
                    + ((trait.PausePlayerClose == 0) ? "Disabled"
                            : "Within " + trait.PausePlayerClose + " blocks of npc"));
            sender.sendMessage(ChatColor.GREEN + "Allowed Surface Blocks: ");
            if (trait.AllowedBlockTypes.size() == 0) {
                sender.sendMessage(ChatColor.YELLOW + "Any");
            } else {
                sender.sendMessage(ChatColor.YELLOW + String.join(",", trait.AllowedBlockTypes));
            }
            return true;
        }

        // The stored Location comes from the player and carries its world, which lets tpcenter
        // send the player back to that world.
        if (args[0].equalsIgnoreCase("setcenter")) {
            
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 
            
            trait.Center = player.getLocation();
            player.sendMessage(ChatColor.GREEN + " " + npc.getName() + " center location has been set to your current position.");
            return true;
        }
        
        if (args[0].equalsIgnoreCase("npcpause")) {
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            }

            // Exactly two numbers are required. The min value goes into a local first, so if
            // either parse fails, neither field changes: "npcpause 2 x" leaves both old values,
            // and "npcpause 2 5" sets minWait 2 and maxWait 5.
            if (args.length == 3) {
                try {
                    int nMinWait = Integer.parseInt(args[1]);
                    trait.maxWait = Integer.parseInt(args[2]);
                    trait.minWait = nMinWait;
                } catch (Exception err) {
                    player.sendMessage(ChatColor.RED + "Invalid arguments. Use wanderingNPC npcpause <min> <max>");
                    return true;
                }

                // The pair 0 and 0 is reported as "no pausing"; the two values are stored as
                // typed, with no ordering check between them.
                if (trait.minWait == 0 && trait.maxWait == 0) {
                    player.sendMessage(ChatColor.GREEN + "This NPC will not pause as they walk");
                } else {
                    player.sendMessage(ChatColor.GREEN + "This NPC will randomly pause from " + trait.minWait + " and "
                            + trait.maxWait + " seconds when wandering");
                }
                return true;
            }
            player.sendMessage(ChatColor.RED + "Invalid arguments. Use wanderingNPC npcpause <min> <max>");
            return true;
        }
        
        if (args[0].equalsIgnoreCase("tpcenter")) {
            
            if (!player.hasPermission("wanderingnpc.tpcenter")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 

            // tpcenter refuses to run until a center has been set with setcenter.
            if (trait.Center == null) {
                player.sendMessage(ChatColor.RED + "This NPC's center location is not set. Use wanderingNPC setcenter");
                return true;
            }
            player.teleport(trait.Center);
            player.sendMessage(ChatColor.GREEN + "You have been teleported to the NPC's center location.");
            return true;
        }

        if (args[0].equalsIgnoreCase("maxdistance")) {
            
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 
            
            try {
                // A missing or non-numeric argument leaves the previous value in place.
                trait.MaxDistanceFromCenter = Integer.parseInt(args[1]);
            } catch (Exception err) {
                player.sendMessage(ChatColor.RED + "Invalid distance argument. Use wanderingNPC maxdistance #");
                return true;
            }
            player.sendMessage(ChatColor.GREEN + "The max distance has been set to " + trait.MaxDistanceFromCenter);
            return true;
        }
        
        if (args[0].equalsIgnoreCase("pathdistance")) {
            
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 

            try {
                // As with maxdistance, a bad number keeps the old value.
                trait.PathFindingDistance = Integer.parseInt(args[1]);
            } catch (Exception err) {
                player.sendMessage(ChatColor.RED + "Invalid distance argument. Use wanderingNPC pathdistance #");
                return true;
            }
            player.sendMessage(ChatColor.GREEN + "The path finding distance has been set to " + trait.PathFindingDistance);
            return true;
        }

        if (args[0].equalsIgnoreCase("pathhistory")) {
            
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 
            
            // Given a number, the limit is set and history is switched on in one step; with no
            // number, the branch below toggles history.
            if (args.length > 1) {
                try {
                    trait.PathHistoryLimit = Integer.parseInt(args[1]);
                    player.sendMessage(ChatColor.GREEN + "Path history is now enabled. The last " + trait.PathHistoryLimit
                            + " locations wil be tracked");
                    trait.UsePathHistory = true;
                    return true;
                } catch (Exception err) {
                    player.sendMessage(ChatColor.RED + "Invalid pathhistory argument. Use wanderingNPC pathhistory #");
                    return true;
                }
            } else {
                if (trait.UsePathHistory) {
                    player.sendMessage(ChatColor.RED + "Path history is now disabled.");
                } else {
                    // Switching history on by toggle always resets the limit to 5: a limit of 12
                    // toggled off and then on again becomes 5.
                    trait.PathHistoryLimit = 5;
                    player.sendMessage(ChatColor.GREEN + "Path history is now enabled. Default of last 5 locations tracked");
                }
                // The flip happens after the message, which is chosen from the state before the
                // toggle.
                trait.UsePathHistory = !trait.UsePathHistory;
                return true;
            }
        }

        if (args[0].equalsIgnoreCase("climbingdistance")) {
            
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 
            
            try {
                // A bad number keeps the previous climbing distance.
                trait.ClimbingDistance = Integer.parseInt(args[1]);
            } catch (Exception err) {
                player.sendMessage(ChatColor.RED + "Invalid climbing argument. Use wanderingNPC climbingdistance #");
                return true;
            }
            player.sendMessage(ChatColor.GREEN + "The climbing distance has been set to " + trait.ClimbingDistance);
            return true;
        }

        if (args[0].equalsIgnoreCase("pauseplayer")) {
            
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 
            
            // A number of 0 or below is reported as "will not pause", but the value is stored
            // exactly as typed.
            if (args.length > 1) {
                try {
                    trait.PausePlayerClose = Integer.parseInt(args[1]);
                    if (trait.PausePlayerClose > 0) {
                        player.sendMessage(ChatColor.GREEN + "The NPC will pause when players are within "
                                + trait.PausePlayerClose + " blocks.");
                    } else {
                        player.sendMessage(ChatColor.GREEN + "The NPC will not pause when players are nearby.");
                    }
                    return true;
                } catch (Exception err) {
                    player.sendMessage(ChatColor.RED + "Invalid pauseplayer argument. Use wanderingNPC pauseplayer #");
                    return true;
                }
            }

            // With no number, pausing near players is turned off by setting the radius to 0.
            player.sendMessage(ChatColor.GREEN + "The NPC will not pause when players are nearby.");
            trait.PausePlayerClose = 0;
            return true;

        }

        if (args[0].equalsIgnoreCase("addblock")) {
            
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 
            
            // Echoes the name of the held item's material before the list is checked.
            player.sendMessage(ChatColor.RED + " " + player.getItemInHand().getType().toString());
            try {
                // The list holds material names as strings, taken from the held item's type, and
                // contains compares them exactly; a name already in the list is rejected, so there
                // are no duplicates.
                if (trait.AllowedBlockTypes.contains(player.getItemInHand().getType().toString())) {
                    player.sendMessage(ChatColor.RED + " " + player.getItemInHand().getType().toString()
                            + " already exists in the list");
                } else {
                    trait.AllowedBlockTypes.add(player.getItemInHand().getType().toString());
                    player.sendMessage(ChatColor.RED + "Added");
                }
            } catch (Exception err) {
                player.sendMessage(ChatColor.RED + "Invalid addblock argument. Use wanderingNPC addblock");
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("removeblock")) {
            
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 
            
            try {
                // Removal uses the same held-item key, so the player must hold an item of the
                // material they want to remove.
                if (!trait.AllowedBlockTypes.contains(player.getItemInHand().getType().toString())) {
                    player.sendMessage(ChatColor.RED + " " + player.getItemInHand().getType().toString()
                            + " does not exist in the list");
                } else {
                    trait.AllowedBlockTypes.remove(player.getItemInHand().getType().toString());
                    player.sendMessage(ChatColor.RED + "removed");
                }
            } catch (Exception err) {
                player.sendMessage(ChatColor.RED + "Invalid addblock argument. Use wanderingNPC removeblock");
            }
            return true;
        }

        // listblocks prints the same list as the info branch but is not shown in help.
        if (args[0].equalsIgnoreCase("listblocks")) {
            
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            } 
            
            try {
                // The empty-list message starts with the held item's material name.
                if (trait.AllowedBlockTypes.size() == 0) {
                    player.sendMessage(ChatColor.RED + " " + player.getItemInHand().getType().toString()
                            + " there are no blocks in the list");
                } else {
                    player.sendMessage(ChatColor.RED + String.join(",", trait.AllowedBlockTypes));
                }
            } catch (Exception err) {
                player.sendMessage(ChatColor.RED + "Invalid addblock argument. Use wanderingNPC listblock");
            }
            return true;
        }
        
        // Toggles debug output for the sending player, or sets its level.
        if (args[0].equalsIgnoreCase("debug")) {
            // Debug uses the settings permission; it is not listed in help.
            if (!player.hasPermission("wanderingnpc.settings")) {
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission");
                return true;
            }
            if (args.length > 1) {
                // The sender becomes debugPlayer before the number is parsed, so "debug x" still
                // makes them the debug player while the level stays the same.
                debugPlayer = player;
                try {
                    nDebugLevel = Integer.parseInt(args[1]);
                    if (nDebugLevel > 0) {
                        player.sendMessage(ChatColor.GREEN + "Debug is at level " + nDebugLevel);
                    } else {
                        player.sendMessage(ChatColor.GREEN + "Debug is now off.");
                    }

                    return true;
                } catch (Exception err) {
                    player.sendMessage(ChatColor.RED + "Invalid pauseplayer argument. Use wanderingNPC debug #");
                    return true;
                    
                }
            } else {
                // There is only one debug player, so a toggle by any permitted player turns debug
                // off when someone else holds it; turning it on resets the level to 1.
                if (debugPlayer == null){
                    debugPlayer = player;
                    nDebugLevel = 1;
                    player.sendMessage(ChatColor.RED + "debug has been enabled");
                } else {
                    debugPlayer = null;
                    player.sendMessage(ChatColor.RED + "debug has been disabled");
                }
                return true;
            }
             
        }
        
        // Reached when args[0] matches no subcommand, including a help word that came after an id.
        player.sendMessage(ChatColor.RED + "invalid command. try help");

        return true;
    }
}
