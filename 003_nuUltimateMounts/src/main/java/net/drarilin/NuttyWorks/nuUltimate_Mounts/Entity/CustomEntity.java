/*
 * Picks the mount-control implementation that matches the running server version and passes speed
 * and pathing calls on to it. The choice is made on first use and cached in a field, so later
 * calls reuse the same instance.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Entity;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.Entity.V1_8_R3.CustomEntity_1_8_R3;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Entity.V1_9_R1.CustomEntity_1_9_R1;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Entity.V1_9_R2.CustomEntity_1_9_R2;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class CustomEntity {
    private CustomEntity_Interface customEntity = null;

    private CustomEntity_Interface getInterface() {
        // CraftBukkit's server class sits in a package ending in its version tag; for example,
        // org.bukkit.craftbukkit.v1_9_R1 selects the 1.9 R1 implementation.
        if (Bukkit.getServer().getClass().getPackage().getName().endsWith("v1_8_R3")) {
            return new CustomEntity_1_8_R3();
        } else if (Bukkit.getServer().getClass().getPackage().getName().endsWith("v1_9_R1")) {
            return new CustomEntity_1_9_R1();
        }else if (Bukkit.getServer().getClass().getPackage().getName().endsWith("v1_9_R2")) {
            return new CustomEntity_1_9_R2();
        }

        return null;
    }

    public void SetSpeed(Entity entity, double speed){
        // The version check runs only on the first call made on each CustomEntity instance.
        if (customEntity == null){
            customEntity = getInterface();
        }
        customEntity.SetSpeed(entity, speed);
    }

    public void SetTarget(Entity entity, Location location){
        if (customEntity == null){
            customEntity = getInterface();
        }
        customEntity.SetTarget(entity, location);
    }
}
