// The stand-in server (the host): loads plug-ins from their plugin.yml, keeps worlds and players, runs typed
// commands and ticks the scheduler. It does the host's part and no more.
package org.bukkit.craftbukkit.v1_9_R2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftOfflinePlayer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftInventory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {
    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final CraftScheduler scheduler = new CraftScheduler();
    private final CraftConsoleSender console = new CraftConsoleSender();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, CraftPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> loadOrder = new ArrayList<>();
    private final ServicesManager services = new ServicesManager();

    /** Starts a server whose plug-ins keep their data folders under the given folder. */
    public CraftServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public CraftWorld addWorld(String name) {
        CraftWorld world = new CraftWorld(name);
        worlds.put(name, world);
        return world;
    }

    /**
     * Loads the plug-in of that name as a server does: its plugin.yml (a project part's, or a stand-in's under
     * standin/), its main class, data folder and commands; then enables it when its dependencies are loaded.
     */
    public JavaPlugin loadPlugin(String name) {
        try {
            URL yml = findDescription(name);
            if (yml == null) {
                throw new IllegalArgumentException("No plugin.yml names " + name);
            }
            PluginDescriptionFile description;
            try (InputStream in = yml.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor()
                    .newInstance();
            plugin.init(this, description, new File(pluginsFolder, description.getName()), yml);
            pluginManager.addPlugin(plugin);
            for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
                PluginCommand command = plugin.getCommand(entry.getKey());
                registerLabel(entry.getKey(), command);
                Object aliases = entry.getValue().get("aliases");
                if (aliases instanceof List) {
                    for (Object alias : (List<?>) aliases) {
                        registerLabel(String.valueOf(alias), command);
                    }
                }
                if (entry.getValue().get("usage") != null) {
                    command.setUsage(String.valueOf(entry.getValue().get("usage")));
                }
                commands.put(description.getName().toLowerCase() + ":" + entry.getKey().toLowerCase(), command);
            }
            loadOrder.add(plugin);
            // A dependency must already be loaded when this runs: a missing one leaves the plug-in
            // loaded but never enabled, whereas Bukkit loads every plug-in first and orders them
            // so dependencies enable ahead; softdepend and loadbefore are not read here.
            for (String depend : description.getDepend()) {
                if (pluginManager.getPlugin(depend) == null) {
                    logger.severe("Could not enable '" + name + "': unknown dependency " + depend);
                    return plugin;
                }
            }
            pluginManager.enablePlugin(plugin);
            return plugin;
        } catch (IOException | ReflectiveOperationException err) {
            throw new IllegalStateException("Could not load plugin " + name, err);
        }
    }

    private URL findDescription(String name) throws IOException {
        ClassLoader loader = getClass().getClassLoader();
        Enumeration<URL> found = loader.getResources("plugin.yml");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            try (InputStream in = url.openStream()) {
                if (name.equals(new PluginDescriptionFile(in).getName())) {
                    return url;
                }
            }
        }
        return loader.getResource("standin/" + name + ".yml");
    }

    /** A label goes to the first plug-in that names it, or to the same plug-in loaded again. */
    private void registerLabel(String label, PluginCommand command) {
        PluginCommand existing = commands.get(label.toLowerCase());
        if (existing == null || existing.getPlugin().getName().equals(command.getPlugin().getName())) {
            commands.put(label.toLowerCase(), command);
        }
    }

    /** A permission's default from the plugin.yml files (true, false, op, not op); op when none names it. */
    public boolean defaultPermission(String permission, boolean op) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            Map<String, Object> settings = plugin.getDescription().getPermissions().get(permission);
            if (settings != null && settings.get("default") != null) {
                String value = String.valueOf(settings.get("default")).toLowerCase();
                if (value.equals("true")) {
                    return true;
                }
                if (value.equals("false")) {
                    return false;
                }
                // Only "not op" and "!op" count as not op; Bukkit strips spaces and also takes
                // forms such as "notop" or "!operator", and rejects an unknown value where this
                // code returns op.
                return value.equals("not op") || value.equals("!op") ? !op : op;
            }
        }
        return op;
    }

    /** A player joins at the first world's spawn. */
    public CraftPlayer addPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        CraftPlayer player = new CraftPlayer(this, name, uuid, worlds.values().iterator().next().getSpawnLocation());
        online.put(uuid, player);
        knownNames.put(uuid, name);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** A player quits; an inventory left open is closed first, as the game does. */
    public void removePlayer(CraftPlayer player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        player.setOnline(false);
        ((CraftWorld) player.getWorld()).removeEntity(player);
    }

    /** Runs a typed command line; a player's goes through PlayerCommandPreprocessEvent first. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Bukkit's dispatchCommand fires no PlayerCommandPreprocessEvent; the game fires it when a
        // player types a command.
        if (sender instanceof Player) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent((Player) sender, "/" + commandLine);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
            commandLine = event.getMessage().substring(1);
        }
        String[] parts = commandLine.split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        try {
            return command.execute(sender, parts[0], args);
        } catch (RuntimeException err) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", err);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    public void broadcastChat(Player from, String message) {
        for (CraftPlayer player : online.values()) {
            // No chat event is fired; in the game chat passes through AsyncPlayerChatEvent, which
            // plug-ins may cancel or rewrite, and is logged to the console.
            player.sendMessage("<" + from.getName() + "> " + message);
        }
    }

    /** Ticks the server: scheduled tasks, then mobs walking toward their navigation targets. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            for (World world : worlds.values()) {
                for (Entity entity : world.getEntities()) {
                    Object handle = ((CraftEntity) entity).getHandle();
                    if (handle instanceof net.minecraft.server.v1_9_R2.EntityInsentient) {
                        ((net.minecraft.server.v1_9_R2.EntityInsentient) handle).getNavigation().tick();
                    }
                }
            }
        }
    }

    /** Disables the plug-ins in the reverse of their load order. */
    public void shutdown() {
        List<JavaPlugin> reversed = new ArrayList<>(loadOrder);
        Collections.reverse(reversed);
        for (JavaPlugin plugin : reversed) {
            pluginManager.disablePlugin(plugin);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CraftScheduler getScheduler() {
        return scheduler;
    }

    public Logger getLogger() {
        return logger;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    public Player getPlayer(String name) {
        // Only a whole name matches here, ignoring case; Bukkit's getPlayer(String) also takes the
        // closest online name that starts with the given text.
        for (CraftPlayer player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = online.get(id);
        return player != null ? player : new CraftOfflinePlayer(id, knownNames.get(id));
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public PluginCommand getPluginCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    public ServicesManager getServicesManager() {
        return services;
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new CraftInventory(owner, size, title);
    }

    public CraftConsoleSender getConsoleSender() {
        return console;
    }

    /** A location in the first world. */
    public Location at(double x, double y, double z) {
        return new Location(worlds.values().iterator().next(), x, y, z);
    }
}
