/*
 * Runs the plugin's chat command. The first argument picks a subcommand, and each branch checks
 * permissions, replies to the sender and returns true. help, debug and allstatus work without a
 * selected NPC. Every later subcommand first turns the sender's Citizens selection into a registry
 * NPC that carries NPCDestinations_Trait, then reads or edits that trait's public fields directly.
 * Shared state lives in the static fields of DestinationsPlugin (Instance, debugPlayer,
 * citizensPlugin) and in the trait instance, so edits made here land on the live trait object with
 * no save or notify call in this code.
 */
package net.drarilin.NuttyWorks.NPC_Destinations.Listeners;

import java.util.Date;
import java.util.Iterator;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.drarilin.NuttyWorks.NPC_Destinations.Citizens.NPCDestinations_Trait;
import net.drarilin.NuttyWorks.NPC_Destinations.DestinationsPlugin;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Holds no fields of its own, so everything it changes belongs to the plugin class or to the
 * selected NPC's trait.
 */
public class CommandListener implements CommandExecutor {
	  /**
	   * Branch order matters. The help check must come first because every later branch reads
	   * inargs[0], which would throw on an empty array. The NPC-selection lookup sits between the
	   * global branches and the per-NPC branches, so an unknown word still needs a selected NPC
	   * with the trait before it reaches the final "invalid command" reply.
	   */
	  public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] inargs)
	  {
		// The short-circuit || means inargs[0] is read only when at least one argument exists, so
		// an empty argument list safely shows help.
		if ((inargs.length == 0) || inargs[0].equalsIgnoreCase("help"))
		{
			sender.sendMessage(ChatColor.GOLD + "----- " + DestinationsPlugin.Instance.getDescription().getName() + " Help ----- V " + DestinationsPlugin.Instance.getDescription().getVersion());


			// Help lines are filtered by permission so a sender sees only what they can run. Being
			// an op counts the same as holding the permission.
			if ( sender.hasPermission("npcdestinations.info") | sender.isOp() ) { 
					sender.sendMessage(ChatColor.GREEN + "debug " + ChatColor.GRAY + " -- Provides some debugging information to help find issues");
					sender.sendMessage(ChatColor.GREEN + "allstatus " + ChatColor.GRAY + " -- Shows status of all NPCs with NPC Destinations attached");
			}

			if ( sender.hasPermission("npcdestinations.info") | sender.isOp() ) { 
					sender.sendMessage(ChatColor.GREEN + "info "  +  ChatColor.GRAY + " -- Display settings on the selected NPC");
			}
			
			if (sender.hasPermission("npcdestinations.settings") | sender.isOp()) {	
				// addlocation, addblock and removeblock use the sender's own position or held
				// item, so their help lines appear only for players, not the console.
				if (sender instanceof Player) { sender.sendMessage(ChatColor.GREEN + "addlocation " + ChatColor.WHITE + " <sunrise/sunset/time#> " + ChatColor.GRAY + " -- Add a location to the NPC"); }
				sender.sendMessage(ChatColor.GREEN + "removelocation " + ChatColor.WHITE + " <#> " + ChatColor.GRAY  + " -- Pauses the NPC if a player is within # of blocks to the npc");
				sender.sendMessage(ChatColor.GREEN + "maxdistance " + ChatColor.WHITE + " <#> " + ChatColor.GRAY  + " -- Set the maximum path finding distance");
				sender.sendMessage(ChatColor.GREEN + "pauseplayer " + ChatColor.WHITE + " <#> " + ChatColor.GRAY  + " -- pause the NPC when a player is within X distance");
				if (sender instanceof Player) {
					sender.sendMessage(ChatColor.GREEN + "addblock " +  ChatColor.GRAY  + " -- Add the block in hand to the allowed list");
					sender.sendMessage(ChatColor.GREEN + "removeblock "  +  ChatColor.GRAY  + " -- Remove the block in hand from the allowed list");
				}
				sender.sendMessage(ChatColor.GREEN + "oneblockdown "  +  ChatColor.GRAY  + " -- Toggle looking below the surface for a path");
				sender.sendMessage(ChatColor.GREEN + "opengates "  +  ChatColor.GRAY  + " -- NPC can open/close fence gates");
				sender.sendMessage(ChatColor.GREEN + "openwooddoors "  +  ChatColor.GRAY  + " -- NPC can open/close wood doors & trapdoors");
				sender.sendMessage(ChatColor.GREEN + "openmetaldoors "  +  ChatColor.GRAY  + " -- NPC can open/close wood doors & trapdoors");
				sender.sendMessage(ChatColor.GREEN + "openwooddoors "  +  ChatColor.GRAY  + " -- NPC can open/close wood doors & trapdoors");
			}
			return true;
		}
		
		if ( inargs[0].equalsIgnoreCase("debug") ) {
			if ( (!sender.hasPermission("npcdestinations.info") && (!sender.isOp()))) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
			
			// debugPlayer is a single shared slot. If anyone is already set, this clears it no
			// matter who asks. A second sender running debug therefore turns debugging off instead
			// of taking it over.
			if (DestinationsPlugin.debugPlayer != null ) {
				sender.sendMessage(ChatColor.GREEN + " Debugging off");
				DestinationsPlugin.debugPlayer = null;
			} else {
				sender.sendMessage(ChatColor.GREEN + " Debugging on");
				DestinationsPlugin.debugPlayer = sender;
			}
			return true;
		}

		
		
		if ( inargs[0].equalsIgnoreCase("allstatus")) {
			if ( (!sender.hasPermission("npcdestinations.info") && (!sender.isOp()))) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
			
			sender.sendMessage(ChatColor.GOLD + "----- " + DestinationsPlugin.Instance.getDescription().getName() + " ----- V " + DestinationsPlugin.Instance.getDescription().getVersion());

			// Walks every NPC in the Citizens registry but reports only those that carry the
			// trait. Null entries are skipped.
			Iterator<NPC> npcIter = CitizensAPI.getNPCRegistry().iterator();
			while (npcIter.hasNext()) {
				NPC npcItem = npcIter.next();
				if ( npcItem != null ) {
					if (npcItem.hasTrait(NPCDestinations_Trait.class)) {
					
						// Unspawned NPCs get a one-line report and are skipped before their
						// trait's path state is read.
						if( !npcItem.isSpawned() ) {
							sender.sendMessage(ChatColor.GREEN + "NPC: " + ChatColor.WHITE + npcItem.getName() + ChatColor.GOLD + "[" + ChatColor.WHITE + npcItem.getId() + ChatColor.GOLD + "] " + ChatColor.WHITE + " Currently not spawned" );
							continue;
						}

					NPCDestinations_Trait oCurTrait = npcItem.getTrait(NPCDestinations_Trait.class);

						// Status priority is path hunt, then pending destinations, then idle. Each
						// branch continues to the next NPC, so each NPC prints exactly one line. A
						// hunt flag with no timestamp shows as Idle here. Unlike info, this loop
						// never resets the flag.
						if ( oCurTrait.bFindingPath ) {
							if ( oCurTrait.lastPathCalc != null ) {
								// Elapsed whole seconds: 75,000 ms since lastPathCalc is shown as 75.
								long nSeconds = (((new Date()).getTime() - oCurTrait.lastPathCalc.getTime()) / 1000);
								sender.sendMessage(ChatColor.GREEN + "NPC: " + ChatColor.WHITE + npcItem.getName() + ChatColor.GOLD + "[" + ChatColor.WHITE + npcItem.getId() + ChatColor.GOLD + "] " + ChatColor.WHITE + " Hunting path (" + nSeconds + ")");
							} else {
								sender.sendMessage(ChatColor.GREEN + "NPC: " + ChatColor.WHITE + npcItem.getName() + ChatColor.GOLD + "[" + ChatColor.WHITE + npcItem.getId() + ChatColor.GOLD + "] " + ChatColor.WHITE + " Idle");
							}
							continue;
						}
						
						if (oCurTrait.PendingDestinations.size() > 0 ) {
							sender.sendMessage(ChatColor.GREEN + "NPC: " + ChatColor.WHITE + npcItem.getName() + ChatColor.GOLD + "[" + ChatColor.WHITE + npcItem.getId() + ChatColor.GOLD + "] " + ChatColor.WHITE + " Walking to destination " + ChatColor.GOLD + "[" +ChatColor.GREEN +  "Locations:" + ChatColor.WHITE + oCurTrait.PendingDestinations.size() +  ChatColor.GOLD + "]");
							continue;
						}
						
						sender.sendMessage(ChatColor.GREEN + "NPC: " + ChatColor.WHITE + npcItem.getName() + ChatColor.GOLD + "[" + ChatColor.WHITE + npcItem.getId() + ChatColor.GOLD + "] " + ChatColor.WHITE + " Idle");
					}
				}
			}
			
			return true;
		}

		
		int npcid = -1;
		// The selection comes from the Citizens selector and is then fetched again by id from the
		// registry. A null from either lookup ends the command with a message, so every branch
		// below works on a non-null NPC.
		NPC npc = DestinationsPlugin.citizensPlugin.getNPCSelector().getSelected(sender);
		if (npc == null) {
			sender.sendMessage(ChatColor.RED + "You must have a NPC selected to use this command");
			return true;
		}
		npcid = npc.getId();
		npc = CitizensAPI.getNPCRegistry().getById(npcid);
		if (npc == null)
		{
		  sender.sendMessage(ChatColor.RED + "NPC with id " + npcid + " not found");
		  return true;
		}
		NPCDestinations_Trait trait = null;
		// From here on, trait is non-null for every per-NPC subcommand.
		if (!npc.hasTrait(NPCDestinations_Trait.class)) {
		  sender.sendMessage(ChatColor.RED + "That command must be performed on a npc with trait: NPCDestinations_Trait");
		  return true;
		  
		}
		trait = npc.getTrait(NPCDestinations_Trait.class);
		
		/* Commands on the selected NPC */
		
		if ( (inargs.length == 0) | inargs[0].equalsIgnoreCase("info")) {
			if ( (!sender.hasPermission("npcdestinations.info") )) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
			
			sender.sendMessage(ChatColor.GOLD + "----- " + DestinationsPlugin.Instance.getDescription().getName() + " ----- V " + DestinationsPlugin.Instance.getDescription().getVersion());

			// Reading info also changes state. A path hunt whose elapsed time exceeds 15 s
			// is cleared and its timestamp reset to now. A hunt with no timestamp is cleared at
			// once.
			if ( trait.bFindingPath ) {
				if ( trait.lastPathCalc != null ) {
					long nSeconds = (((new Date()).getTime() - trait.lastPathCalc.getTime()) / 1000);
					sender.sendMessage(ChatColor.GREEN + "Status: " +ChatColor.WHITE + " Hunting path (" + nSeconds + ")");
					// Example: lastPathCalc set 20 s ago prints "Hunting path (20)", clears
					// bFindingPath and restamps lastPathCalc to now. At exactly 15 s the hunt is
					// left running, because the test is strictly greater.
					if ( nSeconds > 15 ) { 
						trait.bFindingPath = false; 
						trait.lastPathCalc = new Date(); 
					}
				} else {
					trait.bFindingPath = false;
					trait.lastPathCalc = null;
					sender.sendMessage(ChatColor.GREEN + "Status: " + ChatColor.WHITE + " Idle");
				}
			}  else {
				if (trait.PendingDestinations.size() > 0 ) {
					sender.sendMessage(ChatColor.GREEN + "Status: " +ChatColor.WHITE + " Walking to destination " + ChatColor.GOLD + "[" +ChatColor.GREEN +  "Locations:" + ChatColor.WHITE + trait.PendingDestinations.size() +  ChatColor.GOLD + "]");
				}
			}

			// Prints Last Result only when it holds something other than whitespace.
			if ( !trait.lastResult.trim().isEmpty() ) {
				sender.sendMessage(ChatColor.GREEN + "Last Result: " +ChatColor.WHITE + trait.lastResult);
			}
			sender.sendMessage(ChatColor.GREEN + "Opens Gates: " + ChatColor.GRAY + " " + trait.OpensGates);
			sender.sendMessage(ChatColor.GREEN + "Opens wood doors: " + ChatColor.GRAY + " " + trait.OpensWoodDoors);
			sender.sendMessage(ChatColor.GREEN + "Opens metal doors: " + ChatColor.GRAY + " " + trait.OpensMetalDoors);
			// For both PauseForPlayers and MaxDistFromDestination, the stored value 0 is shown as
			// Disabled. Any other value is shown as a block radius.
			sender.sendMessage(ChatColor.GREEN + "Pause on player: " + ChatColor.GRAY + " " +  (trait.PauseForPlayers == 0 ? "Disabled" : "Within " + trait.PauseForPlayers + " blocks of npc"));
			sender.sendMessage(ChatColor.GREEN + "Max distance: " + ChatColor.GRAY + " " +  (trait.MaxDistFromDestination == 0 ? "Disabled" : "Within " + trait.MaxDistFromDestination + " blocks of destination"));
			sender.sendMessage(ChatColor.GREEN + "Path under surface: " + ChatColor.GRAY + " " +  trait.LookOneBlockDown);
			sender.sendMessage(ChatColor.GREEN + "Allowed Surface Blocks: ");
			
			// An empty AllowedPathBlocks list is shown as "Any". Otherwise each stored numeric id
			// is turned into its Material name through the numeric-id lookup and joined with
			// commas, leaving a trailing comma.
			if (trait.AllowedPathBlocks.size() != 0) { 
				String sBlocks = "";
				for ( Integer id: trait.AllowedPathBlocks) {
					sBlocks = sBlocks + Material.getMaterial(id.intValue()).name() + ",";
				}
				sender.sendMessage(ChatColor.YELLOW + sBlocks);
			} else {
				sender.sendMessage(ChatColor.YELLOW + "Any");
			}
			
			if ( trait.Locations.size() > 0) {
				int nCnt = 0;
				sender.sendMessage(ChatColor.GREEN + "Configured Locations: ");
				
				// Each location string has the form "x:y:z:time". The entry whose block
				// coordinates equal the trait's current location is tagged [CURRENT]. nCnt is the
				// list index, which is the number removelocation accepts.
				Location oCurLoc = trait.GetCurrentLocation();

				// If the trait reports no current location, none of the configured locations are
				// listed, only the error line.
				if ( oCurLoc != null ) {
					for (String sLoc: trait.Locations) {
						String[] sParts = sLoc.split(":");
						if ((oCurLoc.getBlockX() == Integer.parseInt(sParts[0])) && (oCurLoc.getBlockY() == Integer.parseInt(sParts[1])) && (oCurLoc.getBlockZ() == Integer.parseInt(sParts[2]))) 
							sender.sendMessage(ChatColor.GOLD + "[" + ChatColor.WHITE + nCnt + ChatColor.GOLD + "] " + ChatColor.GREEN + "Time: " + ChatColor.WHITE + sParts[3] + ChatColor.GREEN + " Loc: " + ChatColor.WHITE +  sParts[0] + "," +  sParts[1] + "," +  sParts[2] + ChatColor.YELLOW + " [CURRENT]");
						else
							sender.sendMessage(ChatColor.GOLD + "[" + ChatColor.WHITE + nCnt + ChatColor.GOLD + "] " + ChatColor.GREEN + "Time: " + ChatColor.WHITE + sParts[3] + ChatColor.GREEN + " Loc: " + ChatColor.WHITE +  sParts[0] + "," +  sParts[1] + "," +  sParts[2]);
						nCnt++; //Yes we need to increment
					} 
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + " This NPC has no current location");
				}
			}
			
			return true;
		}

		if ( inargs[0].equalsIgnoreCase("addlocation") ) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("The command you used is not available from the console.");
				return true;
			}
			if ( (!sender.hasPermission("npcdestinations.settings") )  && (!sender.isOp())) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
			  // The argument can be sunrise (stored as 22500), sunset (stored as 13000) or a
			  // number. Each form appends a "x:y:z:time" string taken from the block below the
			  // player's feet. Example: a player standing at 10,65,-3 who types "6000" stores
			  // "10:64:-3:6000".
			  Player player = (Player)sender;
			  if (inargs.length > 1) {
				  int nTimeOfDay = 0;
				  if (inargs[1].equalsIgnoreCase("sunrise")) {
					  nTimeOfDay = 22500;
					  sender.sendMessage(ChatColor.GREEN + "Destination added with sunrise as the trigger");
					  trait.Locations.add(player.getLocation().getBlockX() + ":" + (player.getLocation().getBlockY() - 1) + ":" + player.getLocation().getBlockZ() + ":" + nTimeOfDay);
					  return true;
				  }
				  if (inargs[1].equalsIgnoreCase("sunset")) {
					  nTimeOfDay = 13000;
					  player.sendMessage(ChatColor.GREEN + "Destination added with sunset as the trigger");
					  trait.Locations.add(player.getLocation().getBlockX() + ":" + (player.getLocation().getBlockY() - 1) + ":" + player.getLocation().getBlockZ() + ":" + nTimeOfDay);
					  return true;
				  }
				  
				  try{
					  nTimeOfDay = Integer.parseInt(inargs[1]);
					  // The range check is inclusive: 0 and 24000 are accepted, while -1 and 24001
					  // are rejected. A non-numeric value throws in parseInt and is answered by
					  // the catch below with the same usage message.
					  if ((nTimeOfDay < 0 ) || (nTimeOfDay > 24000)) {
						  player.sendMessage(ChatColor.RED + "Invalid arguments. Use npcdest addlocation <time/sunrise/sunset>");
						  return true;
					  }
					  player.sendMessage(ChatColor.GREEN + "Destination added with " + inargs[1] + " as the trigger time");
					  trait.Locations.add(player.getLocation().getBlockX() + ":" + (player.getLocation().getBlockY() - 1) + ":" + player.getLocation().getBlockZ() + ":" + nTimeOfDay);
					  return true;
				  } catch ( Exception err ) {
					  player.sendMessage(ChatColor.RED + "Invalid arguments. Use npcdest addlocation <time/sunrise/sunset>");
					  return true;
				  }
			  }
			  
			  
			  // Reached only when no second argument was given.
			  player.sendMessage(ChatColor.RED + "Invalid arguments. Use npcdest addlocation <time/sunrise/sunset>");
			  return true;
		}


		if ( inargs[0].equalsIgnoreCase("removelocation")) {
			if (( (!sender.hasPermission("npcdestinations.settings") ) &&  (!sender.isOp())) ) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
		  
			if (inargs.length > 1) {
				// The regex allows only 1 to 9 digits, so parseInt can't overflow or see a sign,
				// and "-1" fails before parsing. Because parseInt returns a primitive int,
				// remove(int) deletes by position. Example: with 3 locations, "2" removes the
				// third entry. Later entries then shift down, so their indexes renumber.
				if (inargs[1].matches("\\d{1,9}") && (Integer.parseInt(inargs[1]) > -1) && (Integer.parseInt(inargs[1]) < trait.Locations.size())) {
					trait.Locations.remove(Integer.parseInt(inargs[1]));
					sender.sendMessage(ChatColor.GREEN + " location removed.");
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + "Invalid location ID. Use npcdest removelocation ");
					return true;
				}
			}
		  
			// With no index given, this lists every location with its index so the user can pick
			// one to remove.
			int nCnt=0;
			sender.sendMessage(ChatColor.GOLD + "----- NPC Destinations ----- V " + DestinationsPlugin.Instance.getDescription().getVersion());
			
			for (String sLoc: trait.Locations) {
				String[] sParts = sLoc.split(":");
				sender.sendMessage(ChatColor.GOLD + "[" + ChatColor.WHITE + nCnt + ChatColor.GOLD + "] " + ChatColor.GREEN + "Loc: " + ChatColor.WHITE +  sParts[0] + "," +  sParts[1] + "," +  sParts[2] + ChatColor.GREEN + " Time: " + sParts[3]);
				nCnt++; //Yes we need to increment
			}
		  
			return true;
		}

	    if ( inargs[0].equalsIgnoreCase("maxdistance") ) {
			if ( ((!sender.hasPermission("npcdestinations.settings") ) && (!sender.isOp())) ) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
			
			try {
				// A missing second argument throws ArrayIndexOutOfBoundsException inside this try,
				// and the catch handles it just like a non-numeric value. In both cases the old
				// value stays and the confirmation below still prints it.
				trait.MaxDistFromDestination = Integer.parseInt(inargs[1]);
			}
			catch( Exception err) {
				sender.sendMessage(ChatColor.RED + "Invalid distance. Use npcdest maxdistance # ");
			}
			
			sender.sendMessage(ChatColor.GREEN + "The max distance has been set to " + trait.MaxDistFromDestination);
			return true;
		}

		if ( inargs[0].equalsIgnoreCase("pauseplayer") ) {
			
			if ( (!sender.hasPermission("npcdestinations.settings") )) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
			
			// With no argument, pausing is reset to 0 (disabled). A value of 0 or below is
			// reported as not pausing. A non-numeric value keeps the previous setting.
			if (inargs.length > 1)
			{
				try {
					trait.PauseForPlayers = Integer.parseInt(inargs[1]);	
					if (trait.PauseForPlayers > 0) {
						sender.sendMessage(ChatColor.GREEN + "The NPC will pause when players are within " + trait.PauseForPlayers + " blocks.");
					} else {
						sender.sendMessage(ChatColor.GREEN + "The NPC will not pause when players are nearby.");
					}
				} 
				catch( Exception err) {
					sender.sendMessage(ChatColor.RED + "Invalid pauseplayer argument. Use npcdest pauseplayer #");
				}
			
			}  else {
				sender.sendMessage(ChatColor.GREEN + "The NPC will not pause when players are nearby.");
				trait.PauseForPlayers = 0;
			}
			return true;
		}

		if ( inargs[0].equalsIgnoreCase("addblock") ) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("The command you used is not available from the console.");
				return true;
			}
			
			if ( (!sender.hasPermission("npcdestinations.settings") ) && (!sender.isOp()) ) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}

			Player player = (Player)sender;
			// Echoes the held item's type before the list is checked, so the user sees which block
			// was read.
			player.sendMessage(ChatColor.RED + " " + player.getItemInHand().getType().toString());
			
			try {
				// AllowedPathBlocks holds Integer type ids; the int from getTypeId is autoboxed
				// for contains. Ids already present are refused, so this command never adds a
				// duplicate.
				if ( trait.AllowedPathBlocks.contains(player.getItemInHand().getTypeId())) {
						player.sendMessage(ChatColor.RED + " " + player.getItemInHand().getType().toString() + " already exists in the list");
				}   else {
					trait.AllowedPathBlocks.add(Integer.valueOf(player.getItemInHand().getTypeId()));
					player.sendMessage(ChatColor.GREEN + "Added");
				}
			} catch( Exception err) {
				player.sendMessage(ChatColor.RED + "Invalid addblock argument. Use npcdest addblock");
			}
			
			return true;
		}

		if ( inargs[0].equalsIgnoreCase("removeblock") ) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("The command you used is not available from the console.");
				return true;
			}
			
			if  ( (!sender.hasPermission("npcdestinations.settings") ) && (!sender.isOp()) ) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}

			Player player = (Player)sender;
			try {
				if ( !trait.AllowedPathBlocks.contains(player.getItemInHand().getTypeId())) {
					player.sendMessage(ChatColor.RED + " " + player.getItemInHand().getType().toString()  + " does not exist in the list");
				} else {
					// indexOf is passed a boxed Integer and its int result goes to remove(int), so
					// exactly the first matching position is removed. The contains check above
					// guarantees indexOf does not return -1.
					trait.AllowedPathBlocks.remove(trait.AllowedPathBlocks.indexOf(Integer.valueOf(player.getItemInHand().getTypeId())));
					player.sendMessage(ChatColor.RED + "removed");
				}
			} catch( Exception err) {
				player.sendMessage(ChatColor.RED + "Invalid removeblock argument. Use npcdest removeblock");
				err.printStackTrace();
			}
			
			return true;
		}

		
		if ( inargs[0].equalsIgnoreCase("opengates") ) {
			if ( (!sender.hasPermission("npcdestinations.settings") ) && (!sender.isOp()) ) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
			
			// Each call flips the stored flag, so running the command twice restores the original
			// setting.
			trait.OpensGates = !trait.OpensGates;
			sender.sendMessage(ChatColor.GREEN + "The NPC will " + (trait.OpensGates ? "open" : "not open") + " gates.");
			return true;
		}
		

		if ( inargs[0].equalsIgnoreCase("openwooddoors") ) {
			if ( (!sender.hasPermission("npcdestinations.settings") ) && (!sender.isOp()) ) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
			
			// Toggles the wood-door flag the same way. The reply reads the new value back from the
			// trait.
			trait.OpensWoodDoors = !trait.OpensWoodDoors;
			sender.sendMessage(ChatColor.GREEN + "The NPC will " + (trait.OpensWoodDoors ? "open" : "not open") + " wooden doors.");
			return true;
		}

		if ( inargs[0].equalsIgnoreCase("openmetaldoors") ) {
			if ( (!sender.hasPermission("npcdestinations.settings") )) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
			
			// Toggles the metal-door flag and reports the new value.
			trait.OpensMetalDoors = !trait.OpensMetalDoors;
			sender.sendMessage(ChatColor.GREEN + "The NPC will " + (trait.OpensMetalDoors ? "open" : "not open") + " metal doors.");
			return true;
		}


		if ( inargs[0].equalsIgnoreCase("oneblockdown")) {
			if ( (!sender.hasPermission("npcdestinations.settings") )) {
				sender.sendMessage(ChatColor.DARK_RED + "You do not have permission");
				return true;
			}
			
			// Flips whether the path search looks one block below the surface. The reply states
			// the new value.
			trait.LookOneBlockDown = !trait.LookOneBlockDown;
			sender.sendMessage(ChatColor.GREEN + "The NPC will " + (trait.LookOneBlockDown ? "look below" : "look at") + " the surface." );
			return true;
		}
	
		// Reached for any unrecognised subcommand, but only after the selected-NPC and trait
		// checks above have passed.
		sender.sendMessage(ChatColor.RED + "invalid command. try help");
		
		return true;
	  }	
}
