// Stand-in for NMS v1_9_R2's EntityInsentient: a mob that finds its way with a navigation.
package net.minecraft.server.v1_9_R2;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftEntity;

public class EntityInsentient extends EntityLiving {
    private final NavigationAbstract navigation = new NavigationAbstract(this);

    public EntityInsentient(CraftEntity bukkitEntity) {
        super(bukkitEntity);
    }

    public NavigationAbstract getNavigation() {
        return navigation;
    }
}
