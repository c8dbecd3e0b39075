// Stand-in for Bukkit's Event: the base of everything that the plug-in manager hands to listeners, which it
// finds by their parameter type, so an event's own handler list is optional.
package org.bukkit.event;

public abstract class Event {
    private static final HandlerList handlers = new HandlerList();

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public HandlerList getHandlers() {
        return handlers;
    }
}
