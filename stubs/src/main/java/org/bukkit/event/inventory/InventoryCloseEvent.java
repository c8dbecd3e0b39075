// Stand-in for Bukkit's InventoryCloseEvent: fired by the stand-in server as the game would.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(Player player, Inventory inventory) {
        super(player, inventory);
    }
}
