// Stand-in for Bukkit's InventoryHolder: something that has an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
