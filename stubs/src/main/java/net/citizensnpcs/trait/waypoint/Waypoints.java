// Stand-in for Citizens' Waypoints trait: the NPC's chosen waypoint provider, from those registered by name.
package net.citizensnpcs.trait.waypoint;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;

import net.citizensnpcs.api.command.CommandContext;
import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.editor.Editor;

public class Waypoints extends Trait {
    private static final Map<String, Class<? extends WaypointProvider>> providers = new HashMap<>();

    static {
        providers.put("linear", LinearWaypointProvider.class);
    }

    /**
     * Only the provider's name is saved here; Citizens' Waypoints trait also saves and loads the
     * chosen provider's own data, such as a linear provider's waypoints.
     */
    @Persist
    public String providerName = "linear";
    private WaypointProvider provider;

    public Waypoints() {
        super("waypoints");
    }

    public static void registerWaypointProvider(Class<? extends WaypointProvider> clazz, String name) {
        providers.put(name, clazz);
    }

    public WaypointProvider getCurrentProvider() {
        if (provider == null) {
            setWaypointProvider(providerName);
        }
        return provider;
    }

    /** Chooses a registered provider for this NPC, as /waypoints provider does; false when none has that name. */
    public boolean setWaypointProvider(String name) {
        Class<? extends WaypointProvider> clazz = providers.get(name);
        if (clazz == null) {
            return false;
        }
        if (provider != null) {
            provider.onRemove();
        }
        try {
            provider = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException err) {
            throw new IllegalStateException("Cannot create waypoint provider " + name, err);
        }
        providerName = name;
        if (npc.isSpawned()) {
            provider.onSpawn(npc);
        }
        return true;
    }

    public Editor getEditor(CommandSender sender, CommandContext args) {
        return getCurrentProvider().createEditor(sender, args);
    }

    @Override
    public void onSpawn() {
        if (provider == null) {
            setWaypointProvider(providerName);
        } else {
            provider.onSpawn(npc);
        }
    }

    @Override
    public void onRemove() {
        if (provider != null) {
            provider.onRemove();
        }
    }
}
