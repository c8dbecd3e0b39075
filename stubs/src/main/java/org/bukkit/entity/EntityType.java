// Stand-in for Bukkit's EntityType: the kinds of entity that the parts name.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, HORSE, OCELOT, WOLF, VILLAGER, DROPPED_ITEM
}
