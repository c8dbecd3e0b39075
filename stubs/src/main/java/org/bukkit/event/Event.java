// Stand-in for Bukkit's Event: the base of everything that the plug-in manager hands to listeners.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }

    public abstract HandlerList getHandlers();
}
