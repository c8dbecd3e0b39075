// Stand-in for Citizens' static API: the running Citizens stand-in's NPC registry and trait factory.
package net.citizensnpcs.api;

import org.bukkit.Bukkit;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.TraitFactory;

public final class CitizensAPI {
    private CitizensAPI() {
    }

    private static Citizens citizens() {
        return (Citizens) Bukkit.getPluginManager().getPlugin("Citizens");
    }

    public static NPCRegistry getNPCRegistry() {
        return citizens().getNPCRegistry();
    }

    public static TraitFactory getTraitFactory() {
        return citizens().getTraitFactory();
    }
}
