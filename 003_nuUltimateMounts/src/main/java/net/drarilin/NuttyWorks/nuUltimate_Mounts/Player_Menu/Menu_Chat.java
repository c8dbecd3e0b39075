/*
 * Captures one player's chat as the asking price for a mount. The constructor registers this
 * listener and sends the sale prompt. onChat then consumes that player's messages until they type
 * "cancel" or a whole number. Both exits remove the player from the player menus' playerChats map,
 * unregister this listener and reopen the mount menu. Any other text is cancelled with a parse
 * message and the listener stays registered.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Player_Menu;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Menu_Chat implements Listener {
    private Player player;
    private Mount_Configuration mountConfig;

    public Menu_Chat(String name, Mount_Configuration mountConfig, NuUltimateMounts plugin, Player player) {
        this.player = player;
        this.mountConfig = mountConfig;

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getMessagesManager().sendMessage(player, Messages_Manager.PlayerMenu_Text.mount_cht_sale, mountConfig);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Compares by reference, so chat from every other player passes through untouched.
        if (event.getPlayer() != player)
            return;

        // The "cancel" check runs first and ignores case, so "CANCEL" also leaves without setting
        // a price.
        if (event.getMessage().equalsIgnoreCase("cancel")) {

            NuUltimateMounts.Instance.getPlayerMenus().playerChats.remove(event.getPlayer());
            event.setCancelled(true);
            NuUltimateMounts.Instance.getMessagesManager().sendMessage(player, Messages_Manager.PlayerMenu_Text.mount_cht_salecan, mountConfig);
            HandlerList.unregisterAll(this);
            NuUltimateMounts.Instance.getPlayerMenus().Mount_Menu(event.getPlayer(), mountConfig);
            return;
        }

        // Only whole numbers are accepted as a sale amount; anything else gets a parse message.
        if (event.getMessage().matches("\\d+") == true) {
            // The digits-only regex means "250" becomes 250.0, while "-5", "2.5" and "1,000" fall
            // through to the parse message.
            Double nAmount = Double.parseDouble(event.getMessage());
            // Looks the mount up again by owner and configUUID, and the price is set on the object
            // that lookup returns.
            mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMountUUID(mountConfig.getOwnerUUID(), mountConfig.configUUID);
            mountConfig.mountSaleAmount = nAmount;
            NuUltimateMounts.Instance.getPlayerMenus().playerChats.remove(player);
            NuUltimateMounts.Instance.getMessagesManager().sendMessage(player, Messages_Manager.General.mount_selling, mountConfig);
            // Cancelling keeps the typed price out of public chat.
            event.setCancelled(true);
            HandlerList.unregisterAll(this);
            NuUltimateMounts.Instance.getPlayerMenus().Mount_Menu(player, mountConfig);
            return;
        }

        NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), Messages_Manager.PlayerMenu_Text.mount_cht_saleparse, mountConfig);
        // The listener stays registered here, so the player can try again or type cancel.
        event.setCancelled(true);
    }
}
