// Stand-in for the Citizens plug-in: the NPC registry, trait factory and selector; ticks NPCs' navigators and
// traits; turns right-clicks on them into NPCRightClickEvent; saves NPCs with their @Persist trait fields to
// saves.yml and loads them back; and a small /npc command.
package net.citizensnpcs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.trait.TraitFactory;
import net.citizensnpcs.api.trait.TraitInfo;
import net.citizensnpcs.npc.NPCSelector;
import net.citizensnpcs.trait.waypoint.Waypoints;

public class Citizens extends JavaPlugin implements Listener {
    private final NPCRegistry registry = new NPCRegistry();
    private final TraitFactory traitFactory = new TraitFactory();
    private final NPCSelector selector = new NPCSelector();

    public NPCRegistry getNPCRegistry() {
        return registry;
    }

    public TraitFactory getTraitFactory() {
        return traitFactory;
    }

    public NPCSelector getNPCSelector() {
        return selector;
    }

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        traitFactory.registerTrait(TraitInfo.create(Waypoints.class).withName("waypoints"));
        // NPCs load on the second tick, after the first tick's tasks of the plug-ins that depend on Citizens, which
        // may register their traits there.
        getServer().getScheduler().scheduleSyncDelayedTask(this, this::loadNPCs, 2);
        getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> {
            for (NPC npc : registry) {
                npc.getNavigator().tick();
                for (Trait trait : npc.getTraits()) {
                    trait.run();
                }
            }
        }, 1, 1);
    }

    /** A right-click on an NPC's entity is an NPCRightClickEvent. */
    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        for (NPC npc : registry) {
            if (npc.isSpawned() && npc.getEntity() == event.getRightClicked()) {
                getServer().getPluginManager().callEvent(new NPCRightClickEvent(npc, event.getPlayer()));
                event.setCancelled(true);
            }
        }
    }

    @Override
    public void onDisable() {
        saveNPCs();
    }

    private File savesFile() {
        return new File(getDataFolder(), "saves.yml");
    }

    public void saveNPCs() {
        YamlConfiguration saves = new YamlConfiguration();
        for (NPC npc : registry) {
            String key = "npc." + npc.getId();
            saves.set(key + ".name", npc.getName());
            saves.set(key + ".spawned", npc.isSpawned());
            saves.set(key + ".location", npc.getStoredLocation());
            for (Trait trait : npc.getTraits()) {
                String traitKey = key + ".traits." + traitFactory.getTraitName(trait);
                saves.set(traitKey + ".attached", true);
                for (Field field : persisted(trait.getClass())) {
                    try {
                        saves.set(traitKey + "." + persistKey(field), field.get(trait));
                    } catch (IllegalAccessException err) {
                        throw new IllegalStateException(err);
                    }
                }
            }
        }
        try {
            saves.save(savesFile());
        } catch (IOException err) {
            getLogger().log(Level.SEVERE, "Could not save NPCs", err);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadNPCs() {
        YamlConfiguration saves = YamlConfiguration.loadConfiguration(savesFile());
        Object npcs = saves.get("npc");
        if (!(npcs instanceof Map)) {
            return;
        }
        for (String id : ((Map<String, Object>) npcs).keySet()) {
            String key = "npc." + id;
            // Every loaded NPC is given the player type here, and saveNPCs stores no type, unlike
            // Citizens, which saves and restores each NPC's entity type.
            NPC npc = registry.createNPC(EntityType.PLAYER, Integer.parseInt(id), saves.getString(key + ".name"));
            Object traits = saves.get(key + ".traits");
            if (traits instanceof Map) {
                for (String name : ((Map<String, Object>) traits).keySet()) {
                    Class<? extends Trait> traitClass = traitFactory.getTraitClass(name);
                    if (traitClass == null) {
                        getLogger().warning("NPC " + id + " has an unknown trait " + name);
                        continue;
                    }
                    try {
                        Trait trait = traitClass.getDeclaredConstructor().newInstance();
                        for (Field field : persisted(traitClass)) {
                            Object value = saves.get(key + ".traits." + name + "." + persistKey(field));
                            if (value != null) {
                                field.set(trait, convert(value, field.getType()));
                            }
                        }
                        npc.addTrait(trait);
                    } catch (ReflectiveOperationException err) {
                        getLogger().log(Level.SEVERE, "Could not load trait " + name, err);
                    }
                }
            }
            Location location = saves.getLocation(key + ".location");
            if (saves.getBoolean(key + ".spawned") && location != null) {
                npc.spawn(location);
            }
        }
    }

    private static List<Field> persisted(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> at = type; at != null && at != Object.class; at = at.getSuperclass()) {
            for (Field field : at.getDeclaredFields()) {
                if (field.isAnnotationPresent(Persist.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String persistKey(Field field) {
        String name = field.getAnnotation(Persist.class).value();
        return name.isEmpty() ? field.getName() : name;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        if (type == String.class) {
            return value.toString();
        }
        if (List.class.isAssignableFrom(type) && value instanceof List) {
            return new ArrayList<>((List<?>) value);
        }
        if (type == Date.class && value instanceof Date) {
            return value;
        }
        return value;
    }

    /** A small /npc: create, select, rename and remove. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage("Citizens " + getDescription().getVersion() + ": /npc create|select|rename|remove");
            return true;
        }
        NPC selected = selector.getSelected(sender);
        switch (args[0].toLowerCase()) {
        case "create":
            if (args.length < 2 || !(sender instanceof Player)) {
                sender.sendMessage("Usage: /npc create <name> (players only)");
                return true;
            }
            NPC created = registry.createNPC(EntityType.PLAYER, args[1]);
            created.spawn(((Player) sender).getLocation());
            selector.select(sender, created);
            sender.sendMessage("You created " + created.getName() + " (ID " + created.getId() + ").");
            return true;
        case "select":
            NPC npc = null;
            try {
                npc = args.length > 1 ? registry.getById(Integer.parseInt(args[1])) : null;
            } catch (NumberFormatException err) {
                npc = null;
            }
            if (npc == null) {
                sender.sendMessage("No NPC with that ID.");
                return true;
            }
            selector.select(sender, npc);
            sender.sendMessage("Selected " + npc.getName() + ".");
            return true;
        case "rename":
        case "remove":
            if (selected == null) {
                sender.sendMessage("You must have an NPC selected.");
                return true;
            }
            if (args[0].equalsIgnoreCase("remove")) {
                registry.deregister(selected);
                selector.select(sender, null);
                sender.sendMessage("You permanently removed " + selected.getName() + ".");
            } else if (args.length > 1) {
                sender.sendMessage("You renamed " + selected.getName() + " to " + args[1] + ".");
                selected.setName(args[1]);
            }
            return true;
        default:
            sender.sendMessage("Unknown command: /npc " + args[0]);
            return true;
        }
    }
}
