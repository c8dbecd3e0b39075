// Stand-in for Bukkit's HorseInventory: a horse's saddle, armour and chest slots.
package org.bukkit.inventory;

public interface HorseInventory extends Inventory {
}
