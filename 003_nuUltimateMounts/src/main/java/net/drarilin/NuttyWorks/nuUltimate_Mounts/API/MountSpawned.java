/*
 * Cancellable Bukkit event raised when a mount configuration spawns on behalf of a player who may
 * be offline. Listeners read the mount and player and can call setCancelled; the flag only has an
 * effect if the code firing the event checks isCancelled afterwards.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.API;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MountSpawned extends Event implements Cancellable {
   
    private static final HandlerList handlers = new HandlerList();
    private OfflinePlayer responsiblePlayer;
    private Mount_Configuration spawnedMountConfig;
    /**
     * Starts as false, so the spawn stands unless some listener cancels it.
     */
    private boolean wasCanceled;
   
    public MountSpawned(Mount_Configuration mountConfig, OfflinePlayer player) {
        this.spawnedMountConfig = mountConfig;
        this.responsiblePlayer = player;
    }
    
    public OfflinePlayer getPlayer(){
        return this.responsiblePlayer;
    }
    
    public Mount_Configuration getMount(){
        return this.spawnedMountConfig;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
   
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public boolean isCancelled() {
        return this.wasCanceled;
    }

    @Override
    public void setCancelled(boolean canceled) {
        this.wasCanceled = canceled;
    }
}
