// Stand-in for CraftBukkit v1_9_R1's CraftHorse: only what the parts compile against; the stand-in server is v1_9_R2.
package org.bukkit.craftbukkit.v1_9_R1.entity;

public interface CraftHorse extends CraftEntity, org.bukkit.entity.Horse {
}
