// Stand-in for Bukkit's CommandSender: whoever types a command and reads the answers.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    void sendMessage(String[] messages);

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();

    Server getServer();
}
