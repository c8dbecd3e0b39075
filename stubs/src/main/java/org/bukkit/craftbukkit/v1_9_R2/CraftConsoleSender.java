// The stand-in server's console: an operator sender that keeps what it is told.
package org.bukkit.craftbukkit.v1_9_R2;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class CraftConsoleSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    public synchronized void sendMessage(String message) {
        messages.add(message);
    }

    public synchronized List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    public String getName() {
        return "CONSOLE";
    }

    /**
     * Grants all, even permissions Bukkit defaults to false or not op.
     */
    public boolean hasPermission(String permission) {
        return true;
    }

    public boolean isOp() {
        return true;
    }
}
