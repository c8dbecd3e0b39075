// Stand-in for Bukkit's InventoryClickEvent: fired by the stand-in server as the game would.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;

/**
 * Only the raw slot is kept, without the click type, action, view or items of Bukkit's event.
 */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;

    public InventoryClickEvent(Player player, Inventory inventory, int rawSlot) {
        super(player, inventory);
        this.rawSlot = rawSlot;
    }

    public Player getWhoClicked() {
        return getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
