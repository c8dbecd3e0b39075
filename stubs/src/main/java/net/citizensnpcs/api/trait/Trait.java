// Stand-in for Citizens' Trait: a named part of an NPC, ticked by Citizens and a listener while attached.
package net.citizensnpcs.api.trait;

import org.bukkit.event.Listener;

import net.citizensnpcs.api.npc.NPC;

public abstract class Trait implements Listener, Runnable {
    private final String name;
    protected NPC npc;

    protected Trait(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public void linkToNPC(NPC npc) {
        this.npc = npc;
    }

    public void onAttach() {
    }

    public void onSpawn() {
    }

    public void onDespawn() {
    }

    public void onRemove() {
    }

    public void run() {
    }
}
