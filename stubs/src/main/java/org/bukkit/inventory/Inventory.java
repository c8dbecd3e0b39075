// Stand-in for Bukkit's Inventory: numbered slots of items, with a title and a holder.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    String getTitle();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    ItemStack[] getContents();

    void clear();

    InventoryHolder getHolder();
}
