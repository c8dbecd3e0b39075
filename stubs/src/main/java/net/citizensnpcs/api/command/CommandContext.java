// Stand-in for Citizens' CommandContext: a command's sender and words, handed to an editor (which reads neither).
package net.citizensnpcs.api.command;

import org.bukkit.command.CommandSender;

public class CommandContext {
    public CommandContext(CommandSender sender, String[] args) {
    }
}
