// Stand-in for Citizens' NPCClickEvent: a player clicked an NPC.
package net.citizensnpcs.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import net.citizensnpcs.api.npc.NPC;

/**
 * This event cannot be cancelled here, unlike Citizens' click events, which can.
 */
public class NPCClickEvent extends Event {
    private final NPC npc;
    private final Player clicker;

    public NPCClickEvent(NPC npc, Player clicker) {
        this.npc = npc;
        this.clicker = clicker;
    }

    public NPC getNPC() {
        return npc;
    }

    public Player getClicker() {
        return clicker;
    }
}
