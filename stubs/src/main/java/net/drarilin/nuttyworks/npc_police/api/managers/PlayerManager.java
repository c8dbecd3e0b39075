// Stand-in for NPC Police's PlayerManager: one player's record (statuses, bounty, arrest and escape times, a
// locked inventory), set by the host part as NPC Police would keep it.
package net.drarilin.nuttyworks.npc_police.api.managers;

import java.util.Date;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import net.drarilin.nuttyworks.npc_police.Managers;
import net.drarilin.nuttyworks.npc_police.api.Enumerations.CURRENT_STATUS;

public class PlayerManager {
    private final Player player;
    private CURRENT_STATUS currentStatus = CURRENT_STATUS.FREE;
    private CURRENT_STATUS priorStatus = CURRENT_STATUS.FREE;
    private double currentBounty;
    private Date lastArrest = new Date(0);
    private Date lastEscape = new Date(0);
    private boolean lockedInventory;

    public PlayerManager(Player player) {
        this.player = player;
    }

    public double getCurrentBounty() {
        return currentBounty;
    }

    public void setCurrentBounty(double bounty) {
        currentBounty = bounty;
    }

    /** The squared distance from the player to the nearest jail of its world; MAX_VALUE when there is none. */
    public double distanceToJail() {
        double nearest = Double.MAX_VALUE;
        for (Location jail : Managers.getJails()) {
            if (jail.getWorld() == player.getWorld()) {
                nearest = Math.min(nearest, jail.distanceSquared(player.getLocation()));
            }
        }
        return nearest;
    }

    public boolean hasLockedInventory() {
        return lockedInventory;
    }

    public void setLockedInventory(boolean locked) {
        lockedInventory = locked;
    }

    public CURRENT_STATUS getCurrentStatus() {
        return currentStatus;
    }

    /** A new status; the one it replaces becomes the prior status. */
    public void setCurrentStatus(CURRENT_STATUS status) {
        priorStatus = currentStatus;
        currentStatus = status;
    }

    public CURRENT_STATUS getPriorStatus() {
        return priorStatus;
    }

    public Date getLastArrest() {
        return lastArrest;
    }

    public void setLastArrest(Date date) {
        lastArrest = date;
    }

    public Date getLastEscape() {
        return lastEscape;
    }

    public void setLastEscape(Date date) {
        lastEscape = date;
    }
}
