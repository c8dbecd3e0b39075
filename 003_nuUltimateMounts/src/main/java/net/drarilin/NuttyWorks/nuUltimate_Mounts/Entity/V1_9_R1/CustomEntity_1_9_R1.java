/*
 * Adjusts horse entities on the 1.9 R1 server by reaching through the Bukkit wrapper to the
 * underlying server entity. Both methods switch on the entity type and act only on horses. Any
 * other type falls through the switch with no effect, so callers need not check the type first.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Entity.V1_9_R1;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.Entity.CustomEntity_Interface;
import net.minecraft.server.v1_9_R1.EntityInsentient;
import net.minecraft.server.v1_9_R1.EntityLiving;
import net.minecraft.server.v1_9_R1.GenericAttributes;

import org.bukkit.craftbukkit.v1_9_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_9_R1.entity.CraftHorse;

public class CustomEntity_1_9_R1 implements CustomEntity_Interface {

    @Override
    public void SetSpeed(org.bukkit.entity.Entity EntityHandle, double NewSpeed) {
        switch (EntityHandle.getType()) {
            case HORSE:
                CraftHorse EntityCraftHorse = (CraftHorse) EntityHandle;
                EntityLiving phorse = ((EntityLiving) EntityCraftHorse.getHandle());
                // NewSpeed is written straight into the movement-speed attribute, with no range
                // check or scaling here.
                phorse.getAttributeInstance(GenericAttributes.MOVEMENT_SPEED).setValue(NewSpeed);
                break;
        }
    }

    @Override
    public void SetTarget(org.bukkit.entity.Entity EntityHandle, org.bukkit.Location TargetLoc) {
        switch (EntityHandle.getType()) {
            case HORSE:
                // The plain CraftEntity cast is enough because the handle is then cast to
                // EntityInsentient, which is the type that exposes getNavigation.
                CraftEntity EntityCraftHorse = (CraftEntity) EntityHandle;
                ((EntityInsentient) EntityCraftHorse.getHandle()).getNavigation().a(TargetLoc.getX(), TargetLoc.getY(), TargetLoc.getZ(), .25);
                break;
        }
    }
}
