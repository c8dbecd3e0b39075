// The stand-in server's horse inventory: slot 0 the saddle, slot 1 the armour.
package org.bukkit.craftbukkit.v1_9_R2.inventory;

import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.InventoryHolder;

public class CraftInventoryHorse extends CraftInventory implements HorseInventory {
    public CraftInventoryHorse(InventoryHolder horse) {
        super(horse, 2, "Horse");
    }
}
