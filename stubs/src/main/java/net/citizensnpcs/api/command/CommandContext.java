// Stand-in for Citizens' CommandContext: the sender and the words of a command.
package net.citizensnpcs.api.command;

import org.bukkit.command.CommandSender;

public class CommandContext {
    private final CommandSender sender;
    private final String[] args;

    public CommandContext(CommandSender sender, String[] args) {
        this.sender = sender;
        this.args = args;
    }

    public CommandSender getSender() {
        return sender;
    }

    public String[] getArgs() {
        return args;
    }
}
