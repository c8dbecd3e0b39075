/*
 * Single-method contract for switching a chest at a location between open and closed.
 */
package net.drarilin.nuttyworks.npc_destinations.animations;

import org.bukkit.Location;

public interface ChestAssistant {
    void changeChestState(Location chestLocation, Boolean chestOpen);
}
