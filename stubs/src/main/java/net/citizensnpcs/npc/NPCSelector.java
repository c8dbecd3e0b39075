// Stand-in for Citizens' NPC selector: the NPC that each sender has selected.
package net.citizensnpcs.npc;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;

import net.citizensnpcs.api.npc.NPC;

public class NPCSelector {
    private final Map<CommandSender, NPC> selected = new HashMap<>();

    public NPC getSelected(CommandSender sender) {
        return selected.get(sender);
    }

    public void select(CommandSender sender, NPC npc) {
        selected.put(sender, npc);
    }
}
