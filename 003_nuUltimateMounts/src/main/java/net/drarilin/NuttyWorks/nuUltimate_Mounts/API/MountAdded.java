/*
 * Bukkit event announcing that a player gained a mount configuration, tagged with how it was
 * obtained. The constructor fixes all three values, which listeners only read back, and the shared
 * static handler list is how Bukkit dispatches it.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.API;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MountAdded extends Event {
   
    public enum ObtainMethod {
        REGION_PURCHASE,
        SHOP,
        TRADE,
        BETONQUEST,
        PLAYERPURCHASE
    }
    
    private static final HandlerList handlers = new HandlerList();
    private Player responsiblePlayer;
    private Mount_Configuration purchasedMountConfig;
    private ObtainMethod purchaseMethod;
    
    public MountAdded(Mount_Configuration mountConfig, Player player, ObtainMethod methodObtained) {
        this.purchasedMountConfig = mountConfig;
        this.responsiblePlayer = player;
        this.purchaseMethod = methodObtained;
    }
    
    public Player getPlayer(){
        return this.responsiblePlayer;
    }
    
    public Mount_Configuration getMount(){
        return this.purchasedMountConfig;
    }
    
    public ObtainMethod getReason(){
        return this.purchaseMethod;
    }
    
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
   
    /**
     * Bukkit requires this static accessor on a concrete event class; it returns the same list as
     * getHandlers, so registration and dispatch share one handler set.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
