// Stand-in for CraftBukkit v1_9_R1's CraftEntity: only what the parts compile against; the stand-in server is v1_9_R2.
package org.bukkit.craftbukkit.v1_9_R1.entity;

public interface CraftEntity extends org.bukkit.entity.Entity {
    Object getHandle();
}
