/*
 * Bukkit event announcing that a spawned mount has left the world, carrying its configuration, an
 * entity tied to the removal and a reason code. The constructor sets the values once, the getters
 * expose them read-only, and the static handler list lets Bukkit route the event to registered
 * listeners.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.API;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MountDespawned extends Event {
   
    public enum DespawnedReason {
        ENTITY_DEATH,
        PLAYER_DEATH,
        ENVIROMENT_DEATH,
        CHUNK_UNLOADED,
        REMOVED    
    }
    
    private static final HandlerList handlers = new HandlerList();
    private Entity killingEntity;
    private Mount_Configuration spawnedMountConfig;
    private DespawnedReason removalReason;
    
    /**
     * No argument is checked, so any of the three may be null if the firing code passes null, and
     * listeners can't assume killingEntity is set.
     */
    public MountDespawned(Mount_Configuration mountConfig, Entity killingEntity, DespawnedReason removalReason) {
        this.spawnedMountConfig = mountConfig;
        this.killingEntity = killingEntity;
        this.removalReason = removalReason;
        
    }
    
    public Entity getKillingEntity(){
        return this.killingEntity;
    }
    
    public Mount_Configuration getMount(){
        return this.spawnedMountConfig;
    }
    
    public DespawnedReason getReason(){
        return this.removalReason;
    }
    
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
   
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
