// Stand-in for Citizens' NPC registry: every NPC by id.
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.entity.EntityType;

import net.citizensnpcs.api.trait.Trait;

public class NPCRegistry implements Iterable<NPC> {
    private final Map<Integer, NPC> npcs = new TreeMap<>();
    private int nextId;

    public NPC createNPC(EntityType type, String name) {
        return createNPC(type, nextId, name);
    }

    public NPC createNPC(EntityType type, int id, String name) {
        NPC npc = new NPC(id, type, name);
        npcs.put(id, npc);
        nextId = Math.max(nextId, id + 1);
        return npc;
    }

    public NPC getById(int id) {
        return npcs.get(id);
    }

    public void deregister(NPC npc) {
        npc.despawn();
        for (Trait trait : npc.getTraits()) {
            npc.removeTrait(trait.getClass());
        }
        npcs.remove(npc.getId());
    }

    public Iterator<NPC> iterator() {
        return new ArrayList<>(npcs.values()).iterator();
    }
}
