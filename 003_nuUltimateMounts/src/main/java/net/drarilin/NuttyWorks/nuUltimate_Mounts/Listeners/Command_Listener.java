/*
 * Handles the plugin command. With no arguments it either shows help or opens the player's mount
 * menu. Otherwise the first argument, matched without regard to case, selects shop, debug, reload,
 * languages or packages, and anything else falls back to help. Each branch returns true, so Bukkit
 * never prints the command's usage text. Access combines the permissionBase + "use" and "shop"
 * nodes with operator status. Debug, reload, languages and packages do nothing for non-operators
 * and send them no message.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Listeners;

import java.util.logging.Level;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Command_Listener implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Logs the sender and the arguments joined by "|". With no arguments the Args[] brackets
        // are empty.
        NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.FINEST, "Command_Listener.onCommand()|Player[" + sender.getName() + "]|Args[" + String.join("|", args) + "]");

        // No arguments: show help text or open the mount menu
        if (args.length == 0) {


            // The console has no menu to open, so it gets the help too.
            if (!(sender instanceof Player) || (!sender.hasPermission(NuUltimateMounts.Instance.permissionBase + "use") && !sender.hasPermission(NuUltimateMounts.Instance.permissionBase + "shop") && !sender.isOp())) {
                // Reached by the console and by players who hold neither the use nor the shop node
                // and are not operators.
                sender.sendMessage(ChatColor.GOLD + "----- " + NuUltimateMounts.Instance.getDescription().getName() +
                        " Help ----- V" + NuUltimateMounts.Instance.getDescription().getVersion());

                NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.General.help_menu, null);
                return true;
            }

            // Only a Player gets this far, because the console always takes the help branch above,
            // so the cast below holds.
            if (sender.hasPermission(NuUltimateMounts.Instance.permissionBase + "use") || sender.isOp()) {
                // Are we allowed to use the mounts?
                // Open a Mount information screen
                Player player = (Player) sender;
                NuUltimateMounts.Instance.getPlayerMenus().OpenGui(player);
                return true;
            }

            // Reached by a player holding only the shop node, who gets neither the menu nor the
            // help.
            return true;
        }
        // Open the mount shop
        if (args[0].equalsIgnoreCase("shop")) {
            // The cast on the next lines depends on this check, since the console cannot open an
            // inventory menu.
            if (!(sender instanceof Player) || (!sender.hasPermission(NuUltimateMounts.Instance.permissionBase + "shop") && !sender.isOp())) {
                NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Errors.no_permissions, null);
                return true;
            }
            Player player = (Player) sender;
            // Uses the plugin's defaultPackage and, through the two-argument OpenGui, the shop
            // title "Generic Mounts".
            NuUltimateMounts.Instance.getShopMenus().OpenGui(player, NuUltimateMounts.Instance.defaultPackage);
            return true;
        }

        // Change the debuglevel
        if (args[0].equalsIgnoreCase("debug")) {

            if (sender.isOp()) {
                try {
                    // A missing level argument throws ArrayIndexOutOfBoundsException, which is
                    // caught below. Uppercasing lets "finest" parse as FINEST, and Level.parse
                    // also accepts numeric values.
                    NuUltimateMounts.Instance.debugLogLevel = Level.parse(args[1].toUpperCase());
                    NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Errors.debug_level, null);
                } catch (Exception err) {
                    NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Errors.debug_failed, null);
                }
            }
            return true;
        }

        // Reload the configs
        if (args[0].equalsIgnoreCase("reload")) {
            if (sender.isOp()) {
                // Languages reload before packages. No confirmation is sent to the sender.
                NuUltimateMounts.Instance.getLanguageManager().loadLanguages();
                NuUltimateMounts.Instance.getMountManager().loadPackages();
            }
            return true;
        }

        // Show Languages
        if (args[0].equalsIgnoreCase("languages")) {
            if (sender.isOp()) {
                NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Errors.languages, null);
            }
            return true;
        }

        // Show Packages
        if (args[0].equalsIgnoreCase("packages")) {
            if (sender.isOp()) {
                NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.Errors.packages, null);
            }
            return true;
        }
        // Unrecognized Command! - Display help

        sender.sendMessage(ChatColor.GOLD + "----- " + NuUltimateMounts.Instance.getDescription().getName() +
                " Help ----- V" + NuUltimateMounts.Instance.getDescription().getVersion());

        // Fallback for an unmatched first argument such as "foo"; it sends the same header and
        // help as the no-argument branch.
        NuUltimateMounts.Instance.getMessagesManager().sendMessage(sender, Messages_Manager.General.help_menu, null);
        return true;
    }
}
