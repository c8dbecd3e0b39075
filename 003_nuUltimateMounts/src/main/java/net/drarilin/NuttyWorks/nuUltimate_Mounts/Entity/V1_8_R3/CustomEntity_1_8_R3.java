/*
 * Implementation for version 1.8 R3 that reaches through CraftBukkit to the server's own entity to
 * change a horse's speed and path. Entities of any other type are left unchanged.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Entity.V1_8_R3;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.Entity.CustomEntity_Interface;
import net.minecraft.server.v1_8_R3.EntityInsentient;
import net.minecraft.server.v1_8_R3.EntityLiving;
import net.minecraft.server.v1_8_R3.GenericAttributes;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.entity.Entity;

public class CustomEntity_1_8_R3 implements CustomEntity_Interface{

    public void SetSpeed(Entity entity, double speed) {
        switch (entity.getType()) {
            case HORSE:
                // getHandle exposes the underlying server entity, so its generic movement-speed
                // attribute can be set directly to the given value.
                EntityLiving horseEntity = (EntityLiving) ((CraftEntity) entity).getHandle();
                horseEntity.getAttributeInstance(GenericAttributes.MOVEMENT_SPEED).setValue(speed);
                break;
        }
    }

    public void SetTarget(Entity entity, Location location) {
    switch (entity.getType()) {
        case HORSE:
            // Cast to EntityInsentient because the navigation used here belongs to that entity
            // class.
            EntityInsentient horseEntity = (EntityInsentient) ((CraftEntity) entity).getHandle();
            // Path the horse to the location at speed 2
            horseEntity.getNavigation().a(location.getX(), location.getY(), location.getZ(), 2d);
            break;
        }
    }
}
