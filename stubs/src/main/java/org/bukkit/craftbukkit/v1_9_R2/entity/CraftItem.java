// The stand-in server's dropped item: an item stack lying at a location.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private final ItemStack item;

    public CraftItem(Location location, ItemStack item) {
        super(UUID.randomUUID(), EntityType.DROPPED_ITEM, location);
        this.item = item;
    }

    public ItemStack getItemStack() {
        return item;
    }
}
