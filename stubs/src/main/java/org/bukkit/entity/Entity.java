// Stand-in for Bukkit's Entity (1.9): something in a world with a UUID, a location and a name; a command sender.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    List<Entity> getNearbyEntities(double x, double y, double z);

    void remove();

    boolean isValid();

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);

    boolean hasMetadata(String key);
}
