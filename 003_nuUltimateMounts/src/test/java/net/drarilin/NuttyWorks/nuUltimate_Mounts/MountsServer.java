package net.drarilin.NuttyWorks.nuUltimate_Mounts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftHorse;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.API.MountAdded;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

/** The stand-in server with NuUltimateMounts and the stand-ins that the tests ask for, as a server loads them. */
class MountsServer implements Listener {
    final CraftServer server;
    final CraftWorld world;
    final MemoryEconomy economy = new MemoryEconomy();
    NuUltimateMounts plugin;
    final List<MountAdded> added = new ArrayList<>();

    MountsServer(File folder, String... standIns) {
        server = new CraftServer(folder);
        world = server.addWorld("world");
        for (String name : standIns) {
            server.loadPlugin(name);
            if (name.equals("Vault")) {
                server.getServicesManager().register(Economy.class, economy, server.getPluginManager().getPlugin("Vault"),
                        ServicePriority.Normal);
            }
        }
        start();
    }

    void start() {
        plugin = (NuUltimateMounts) server.loadPlugin("NuUltimateMounts");
        server.getPluginManager().registerEvents(this, plugin);
        server.tick(1);
    }

    /** Disables the plug-in and loads it again on the running server, as a reload does. */
    void restart() {
        server.getPluginManager().disablePlugin(plugin);
        start();
    }

    @EventHandler
    public void onAdded(MountAdded event) {
        added.add(event);
    }

    CraftPlayer player(String name, String... permissions) {
        CraftPlayer player = server.addPlayer(name);
        for (String permission : permissions) {
            player.setPermission(permission, true);
        }
        return player;
    }

    /** A player with money and permissions who bought the shop's first mount. */
    CraftPlayer buyer(String name, double money, String... permissions) {
        CraftPlayer rider = player(name, permissions);
        economy.depositPlayer(rider, money);
        buy(rider, 0);
        told(rider);
        return rider;
    }

    /** Opens the shop, which takes its permission, and clicks the mount in that slot. */
    void buy(CraftPlayer player, int slot) {
        player.setPermission("numounts.shop", true);
        player.chat("/um shop");
        server.tick(3);
        player.click(slot);
    }

    Mount_Configuration mountOf(CraftPlayer player) {
        return plugin.getMountManager().mountStorage.get(player.getUniqueId()).get(0);
    }

    /** Opens /um, then the first mount's menu. */
    void openMountMenu(CraftPlayer rider) {
        rider.chat("/um");
        server.tick(3);
        rider.click(0);
        server.tick(5);
    }

    /** Calls the player's first mount to where the player stands. */
    CraftHorse call(CraftPlayer rider) {
        openMountMenu(rider);
        rider.click(0);
        return (CraftHorse) mountOf(rider).getMountReference();
    }

    /** The names of the items in the player's open menu, by slot ("" for an empty slot). */
    static List<String> menu(CraftPlayer player) {
        List<String> names = new ArrayList<>();
        Inventory open = player.getOpenInventory();
        for (ItemStack item : open.getContents()) {
            names.add(item == null ? "" : ChatColor.stripColor(item.getItemMeta().getDisplayName()));
        }
        return names;
    }

    static List<String> told(CraftPlayer player) {
        List<String> lines = new ArrayList<>();
        for (String line : player.getMessages()) {
            lines.add(ChatColor.stripColor(line));
        }
        player.clearMessages();
        return lines;
    }
}
