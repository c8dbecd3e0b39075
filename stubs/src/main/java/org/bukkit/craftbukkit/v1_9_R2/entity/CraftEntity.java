// The stand-in server's entity: a UUID, a type, a location in one of its worlds, a custom name, and its NMS
// handle; as a command sender it keeps what it is told.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
    private String customName;
    private boolean customNameVisible;
    private final Set<String> metadata = new HashSet<>();
    protected net.minecraft.server.v1_9_R2.Entity handle;

    public CraftEntity(UUID uuid, EntityType type, Location location) {
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
        this.handle = new net.minecraft.server.v1_9_R2.Entity(this);
        ((CraftWorld) location.getWorld()).addEntity(this);
    }

    public net.minecraft.server.v1_9_R2.Entity getHandle() {
        return handle;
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

    /**
     * True even after remove(); Bukkit returns false for a dead entity or one carrying passengers.
     */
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

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public boolean hasMetadata(String key) {
        return metadata.contains(key);
    }

    /** Marks the entity, as a plug-in's metadata would (Citizens marks its NPCs "NPC"). */
    public void addMetadata(String key) {
        metadata.add(key);
    }

    public String getName() {
        // Falls back to the type's constant name, such as HORSE; Bukkit gives the entity's display
        // name instead.
        return customName != null ? customName : type.name();
    }

    public void sendMessage(String message) {
    }

    /**
     * Always false; Bukkit gives a non-op entity the permissions whose default is true or not op.
     */
    public boolean hasPermission(String permission) {
        return false;
    }

    public boolean isOp() {
        return false;
    }
}
