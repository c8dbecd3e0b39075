/*
 * Version-specific operations that set an entity's movement speed and send it walking toward a
 * location.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public interface CustomEntity_Interface {
    void SetSpeed(Entity entity, double speed);
    void SetTarget(Entity entity, Location location);
}
