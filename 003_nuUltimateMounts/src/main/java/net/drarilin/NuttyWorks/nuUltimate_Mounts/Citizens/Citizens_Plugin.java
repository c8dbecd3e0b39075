/*
 * Adds Citizens NPC support: at the next server tick it registers the numounts trait and binds the
 * umnpc command. The command removes any "--npc <id>" pair from its arguments and resolves the
 * target NPC from that id or from the sender's Citizens selection. It then hands the remaining
 * words to the packagename or shopname handlers, which write into the NPC's Citizens_Trait. That
 * trait reads the values later, when a player right-clicks the NPC.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Citizens;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.TraitInfo;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

public class Citizens_Plugin implements CommandExecutor {
    /**
     * Looked up once, when the object is built, so Citizens must already be loaded; onCommand uses
     * it to read the sender's NPC selection, and onDisable clears it.
     */
    private Citizens citizensPlugin = (Citizens) NuUltimateMounts.Instance.getServer().getPluginManager().getPlugin("Citizens");

    public Citizens_Plugin() {
        // A delayed task given no delay runs on the main thread at the next server tick, so trait
        // registration and the command binding wait until the server is ticking.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new BukkitRunnable() {
            @Override
            public void run() {
                onStart();
            }
        });
    }

    public void onDisable() {
        citizensPlugin = null;
    }

    private void onStart() {

        // register the trait class
        CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(Citizens_Trait.class).withName("numounts"));
        // Until this runs, umnpc is not routed to this class.
        NuUltimateMounts.Instance.getCommand("umnpc").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] inargs) {

        // Logged before any parsing, so the raw arguments, including any --npc pair, appear in the
        // debug output.
        NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINEST,"Citizens_Plugin.onCommand()|" + "Player[" + sender.getName() + "]|" + "Args[" + String.join("|",inargs) + "]");
        // Base command launched here.
        if (inargs.length == 0) {
            // With no arguments at all, the help menu is shown without needing any NPC.
            sender.sendMessage(ChatColor.GOLD + "----- " + NuUltimateMounts.Instance.getDescription().getName() + " Help ----- V" + NuUltimateMounts.Instance.getDescription().getVersion());
            NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Citizens_Plugin.help_menu, "");
            return true;
        }

        /*
         * Handle NPC SubCommands
         */
        int npcid = -1;
        // Collects every argument except the --npc flag and its value; these remaining words form
        // the subcommand.
        List<String> sList = new ArrayList<String>();
        // Example: "--npc 5 packagename Basic Horses" leaves npcid 5 and sList [packagename,
        // Basic, Horses]; if the flag appears twice, the last id parsed wins.
        for (int nCnt = 0; nCnt < inargs.length; nCnt++) {
            if (inargs[nCnt].equalsIgnoreCase("--npc")) {
                // The flag takes a value only when another argument follows it; a trailing "--npc"
                // is dropped and npcid stays unchanged.
                if (inargs.length >= nCnt + 2) {
                    try {
                        // An id of -1 parses but equals the "no id" marker, so it falls back to
                        // the sender's selection below.
                        npcid = Integer.parseInt(inargs[nCnt + 1]);
                    } catch (NumberFormatException err) {
                        // A non-numeric id is reported as not found and ends the command.
                        sender.sendMessage(ChatColor.RED + "NPC with id " + inargs[nCnt + 1] + " not found");
                        return true;
                    }
                    // Skips the id so it is not added to sList as a subcommand word.
                    nCnt++;
                }
            } else {
                sList.add(inargs[nCnt]);
            }
        }

        // Replaces the arguments so the subcommand checks below see only the words left after the
        // --npc pair is removed.
        inargs = sList.toArray(new String[sList.size()]);

        // Check if the code has the NPC id in it, so we can auto-select it. if it exists, we'll switch to it.
        NPC npc = null;
        if (npcid == -1) {
            // With no explicit id, the NPC the sender selected through Citizens is used, and that
            // may be none.
            npc = citizensPlugin.getNPCSelector().getSelected(sender);
            if (npc != null) {
                npcid = npc.getId();
            }
        } else {
            // An explicit id is looked up in the global registry; an unknown id stops here with
            // its own message rather than the no-selection one.
            npc = CitizensAPI.getNPCRegistry().getById(npcid);

            if (npc == null) {
                sender.sendMessage(ChatColor.RED + "NPC with id " + npcid + " not found");
                return true;
            }
        }

        // Check if we have an NPC to work with
        if (npc == null) {
            sender.sendMessage(ChatColor.RED + "You need to have an NPC selected to perform this command");
            return true;
        }

        if (inargs.length > 0 && inargs[0].equalsIgnoreCase("packagename")) {
            // The sender needs both the npc.settings permission under the plugin's permission base
            // and operator status; either one alone gives the no-permission message.
            if (sender.hasPermission(NuUltimateMounts.Instance.permissionBase + "npc.settings") && sender.isOp()) {
                // Joins the remaining words with spaces and removes the leading keyword, ignoring
                // case, so a name may contain spaces: [packagename, Basic, Horses] becomes "Basic
                // Horses".
                String newPackageName = String.join(" ",inargs).replaceFirst("(?i)packagename ", "");

                // Only names that are keys in the mount manager's configPackages are accepted,
                // matched exactly as typed.
                if (!NuUltimateMounts.Instance.getMountManager().configPackages.containsKey(newPackageName)) {
                    // The requested package does not exist.
                    NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.CONFIG, "Citizens_Trait.onRightClick()|" + "Invalid config package(" + newPackageName + ")");
                    NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Citizens_Plugin.package_missing, newPackageName);
                    return true;
                }

                Citizens_Trait npcTrait = npc.getTrait(Citizens_Trait.class);
                // The field is marked @Persist on the trait, so Citizens saves the value with the
                // NPC.
                npcTrait.packageName = newPackageName;

                NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINE,"Citizens_Trait.onRightClick()|" + "package name set on npc [" + npc.getId() + "] (" + newPackageName + ")");
                NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Citizens_Plugin.package_set, newPackageName);

                return true;
            }
            // The sender has no access, let them know.
            NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINER,"Citizens_Plugin.onCommand()|" + "CommandWithoutAccess");
            NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Errors.no_permissions, null);
            return true;
        }

        if (inargs.length > 0 && inargs[0].equalsIgnoreCase("shopname")) {
            if (sender.hasPermission(NuUltimateMounts.Instance.permissionBase + "npc.settings") && sender.isOp()) {
                // Built the same way as the package name, so the title may contain spaces.
                String newShopName = String.join(" ", inargs).replaceFirst("(?i)shopname ", "");

                // A 19-character title is stored; a 20-character one is rejected with
                // shopname_tolong.
                if (newShopName.length() > 19) {
                    // Let them know the shop name is too long
                    NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.CONFIG, "Citizens_Trait.onRightClick()|" + "ShopNameToLong(" + newShopName + ")");
                    NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Citizens_Plugin.shopname_tolong, newShopName);
                    return true;
                }

                Citizens_Trait npcTrait = npc.getTrait(Citizens_Trait.class);
                // No other check is made: any text within the length limit becomes the shop title.
                npcTrait.shopName = newShopName;

                NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINE,"Citizens_Trait.onRightClick()|" + "package name set on npc [" + npc.getId() + "] (" + newShopName + ")");
                NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Citizens_Plugin.shopname_set, newShopName);

                return true;
            }
            // The sender has no access, let them know.
            NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINER,"Citizens_Plugin.onCommand()|" + "CommandWithoutAccess");
            NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Errors.no_permissions, null);
            return true;
        }

        // Only NPC selection arguments were given.
        if (inargs.length == 0) {
            // Reached when only the --npc pair was given, after the NPC has been checked to exist.
            sender.sendMessage(ChatColor.GOLD + "----- " + NuUltimateMounts.Instance.getDescription().getName() + " Help ----- V" + NuUltimateMounts.Instance.getDescription().getVersion());
            NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Citizens_Plugin.help_menu, "");
            return true;
        }

        // Any other subcommand word is accepted silently, without a message.
        return true;
    }
}
