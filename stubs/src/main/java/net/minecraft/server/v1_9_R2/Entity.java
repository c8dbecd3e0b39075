// Stand-in for the server's internal (NMS) entity of v1_9_R2: the handle behind a CraftBukkit entity.
package net.minecraft.server.v1_9_R2;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftEntity;

public class Entity {
    protected final CraftEntity bukkitEntity;

    public Entity(CraftEntity bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }

    public CraftEntity getBukkitEntity() {
        return bukkitEntity;
    }
}
