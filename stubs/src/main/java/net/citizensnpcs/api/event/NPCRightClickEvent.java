// Stand-in for Citizens' NPCRightClickEvent: fired by the Citizens stand-in when a player right-clicks an NPC.
package net.citizensnpcs.api.event;

import org.bukkit.entity.Player;

import net.citizensnpcs.api.npc.NPC;

public class NPCRightClickEvent extends NPCClickEvent {
    public NPCRightClickEvent(NPC npc, Player clicker) {
        super(npc, clicker);
    }
}
