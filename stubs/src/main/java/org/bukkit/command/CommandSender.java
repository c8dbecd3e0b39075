// Stand-in for Bukkit's CommandSender: whoever types a command and reads the answers.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();
}
