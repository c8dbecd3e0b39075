// The stand-in server's entity: a UUID, a type and a location in one of its worlds.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class CraftEntity implements Entity {
    private final UUID uuid;
    private final EntityType type;
    protected Location location;
    private boolean valid = true;

    public CraftEntity(UUID uuid, EntityType type, Location location) {
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
        ((CraftWorld) location.getWorld()).addEntity(this);
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        if (to.getWorld() != location.getWorld()) {
            ((CraftWorld) location.getWorld()).removeEntity(this);
            ((CraftWorld) to.getWorld()).addEntity(this);
        }
        location = to.clone();
        return true;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : location.getWorld().getEntities()) {
            Location at = other.getLocation();
            if (other != this && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(other);
            }
        }
        return nearby;
    }

    public void remove() {
        valid = false;
        ((CraftWorld) location.getWorld()).removeEntity(this);
    }

    public boolean isValid() {
        return valid;
    }
}
