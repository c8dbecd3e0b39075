// Stand-in for Bukkit's HandlerList: events may name one; the plug-in manager keeps the handlers itself.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregisterEvents(listener);
    }
}
