/*
 * Runs a scripted NuUltimateMounts session on a CraftServer rooted in a new temporary directory.
 * An in-memory economy is registered under Vault before NuUltimateMounts loads. A player holding
 * the two numounts permissions and 500 in money then opens the shop, buys, opens /um, picks the
 * horse and calls it. Each action goes through step, which lets five ticks pass and prints what
 * the player was told and what the open menu holds. At the end each Horse in the first world is
 * printed with its name and block position.
 */
package examples;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

/** NuUltimateMounts on the stand-in server: a player buys a horse in the shop and calls it from /um. */
public class NuUltimateMountsExample {
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(Files.createTempDirectory("nuultimatemounts").toFile());
        server.addWorld("world");
        MemoryEconomy economy = new MemoryEconomy();
        // The economy is registered before NuUltimateMounts loads, so it is already in place if
        // the plug-in looks up an Economy service as it starts; Vault's loaded plugin is given as
        // the service's owner.
        server.getServicesManager().register(Economy.class, economy, server.loadPlugin("Vault"), ServicePriority.Normal);
        server.loadPlugin("NuUltimateMounts");
        server.tick(1);

        CraftPlayer rider = server.addPlayer("Rider");
        rider.setPermission("numounts.use", true);
        rider.setPermission("numounts.shop", true);
        economy.depositPlayer(rider, 500);
        rider.teleport(server.at(12.5, 64, -4.5));

        // A slot of -1 makes step send the text as chat; a slot of 0 or more clicks that slot of
        // the open menu.
        step(server, rider, "/um shop", -1);
        step(server, rider, "click slot 0 (buy)", 0);
        System.out.println("Balance: " + economy.getBalance(rider));
        step(server, rider, "/um", -1);
        step(server, rider, "click slot 0 (the horse)", 0);
        step(server, rider, "click slot 0 (call)", 0);
        for (Entity entity : server.getWorlds().get(0).getEntities()) {
            if (entity instanceof Horse) {
                System.out.println(entity.getCustomName() + " stands at " + entity.getLocation().getBlockX() + ","
                        + entity.getLocation().getBlockY() + "," + entity.getLocation().getBlockZ());
            }
        }
        server.shutdown();
    }

    /**
     * A negative slot sends what as chat; otherwise what is only the printed label and the slot is
     * clicked. Messages are cleared after printing, so each step lists only what that action
     * produced.
     */
    static void step(CraftServer server, CraftPlayer player, String what, int slot) {
        if (slot < 0) {
            player.chat(what);
        } else {
            player.click(slot);
        }
        server.tick(5);
        System.out.println(what + ":");
        for (String message : player.getMessages()) {
            System.out.println("  told: " + ChatColor.stripColor(message));
        }
        player.clearMessages();
        if (player.getOpenInventory() != null) {
            List<String> names = new ArrayList<>();
            for (ItemStack item : player.getOpenInventory().getContents()) {
                // An empty slot prints as -; any other item prints as its display name with colour
                // codes stripped.
                names.add(item == null ? "-" : ChatColor.stripColor(item.getItemMeta().getDisplayName()));
            }
            System.out.println("  menu '" + player.getOpenInventory().getTitle() + "': " + names);
        }
    }
}
