// Stand-in for Citizens' NPC: an id, a name, its traits, a navigator, and an entity while spawned.
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftLivingEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.HandlerList;

import net.citizensnpcs.api.ai.Navigator;
import net.citizensnpcs.api.trait.Trait;

public class NPC {
    private final int id;
    private String name;
    private final EntityType type;
    private final Map<Class<? extends Trait>, Trait> traits = new LinkedHashMap<>();
    private final Navigator navigator = new Navigator(this);
    private CraftLivingEntity entity;
    private Location storedLocation;

    public NPC(int id, EntityType type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSpawned() {
        return entity != null && entity.isValid();
    }

    /**
     * No spawn event is fired here, unlike Citizens, where a cancelled NPCSpawnEvent stops the
     * spawn.
     */
    public boolean spawn(Location location) {
        if (isSpawned()) {
            return false;
        }
        entity = new CraftLivingEntity(UUID.randomUUID(), type, location);
        entity.addMetadata("NPC");
        storedLocation = location.clone();
        for (Trait trait : getTraits()) {
            trait.onSpawn();
        }
        return true;
    }

    /**
     * No despawn event is fired here, unlike Citizens, which fires NPCDespawnEvent first.
     */
    public boolean despawn() {
        if (!isSpawned()) {
            return false;
        }
        navigator.cancelNavigation();
        storedLocation = entity.getLocation();
        entity.remove();
        entity = null;
        for (Trait trait : getTraits()) {
            trait.onDespawn();
        }
        return true;
    }

    public Entity getEntity() {
        return isSpawned() ? entity : null;
    }

    public Location getStoredLocation() {
        return isSpawned() ? entity.getLocation() : storedLocation;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public boolean hasTrait(Class<? extends Trait> traitClass) {
        return traits.containsKey(traitClass);
    }

    /** The NPC's trait of that class, added first when the NPC has none. */
    public <T extends Trait> T getTrait(Class<T> traitClass) {
        if (!traits.containsKey(traitClass)) {
            try {
                addTrait(traitClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException err) {
                throw new IllegalArgumentException("Cannot create trait " + traitClass, err);
            }
        }
        return traitClass.cast(traits.get(traitClass));
    }

    public void addTrait(Trait trait) {
        removeTrait(trait.getClass());
        trait.linkToNPC(this);
        traits.put(trait.getClass(), trait);
        Bukkit.getPluginManager().registerEvents(trait, Bukkit.getPluginManager().getPlugin("Citizens"));
        trait.onAttach();
        if (isSpawned()) {
            trait.onSpawn();
        }
    }

    public void removeTrait(Class<? extends Trait> traitClass) {
        Trait trait = traits.remove(traitClass);
        if (trait != null) {
            HandlerList.unregisterAll(trait);
            trait.onRemove();
        }
    }

    public Collection<Trait> getTraits() {
        return new ArrayList<>(traits.values());
    }
}
