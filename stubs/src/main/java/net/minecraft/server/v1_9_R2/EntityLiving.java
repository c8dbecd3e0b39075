// Stand-in for NMS v1_9_R2's EntityLiving: a living entity's attributes.
package net.minecraft.server.v1_9_R2;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftEntity;

public class EntityLiving extends Entity {
    private final Map<IAttribute, AttributeInstance> attributes = new HashMap<>();

    public EntityLiving(CraftEntity bukkitEntity) {
        super(bukkitEntity);
    }

    public AttributeInstance getAttributeInstance(IAttribute attribute) {
        // Made on demand here, whereas the server's method gives null for an attribute its mob
        // lacks.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }
}
