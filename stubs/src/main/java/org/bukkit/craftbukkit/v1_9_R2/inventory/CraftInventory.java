// The stand-in server's inventory: a fixed number of slots with a title and a holder.
package org.bukkit.craftbukkit.v1_9_R2.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public CraftInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        // Keeps the caller's ItemStack itself, so later changes to it show here; CraftBukkit
        // stores a copy.
        slots[slot] = item;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    public InventoryHolder getHolder() {
        return holder;
    }
}
