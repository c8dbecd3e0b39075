/*
 * Builds and runs the mount purchase shop. OpenGui clears any shop menu the player already has,
 * then records the package and title. Main_Menu fills a Menu_GUI with a head icon for each
 * unhidden mount in that package that the player has permission for, plus a close icon in the last
 * slot. Clicks return through MenuClick, which closes the inventory or calls purchaseMount. A
 * purchase checks the Vault balance when Vault is loaded, assigns the owner, stores the mount,
 * withdraws the price and fires MountAdded. selectedPackage and shopName are single fields shared
 * by all players' shops.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Shop_Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.API.MountAdded;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Player_Menu.Menu_GUI;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class Shop_Menu implements Listener {
    /**
     * Within this class, entries are added in Main_Menu and removed only when the same player
     * reopens a shop.
     */
    public HashMap<Player, Menu_GUI> playerMenus = new HashMap<Player, Menu_GUI>();  // Player Menus
    private String selectedPackage;
    private String shopName;

    // When this Plugin Disables, close all the player menus.
    public void onDisable() {
        // Closes each open inventory but leaves the map entries in place.
        for (Player playerMenu : playerMenus.keySet())
            playerMenu.closeInventory();
    }

    public void MenuClick(Menu_GUI.OptionClickEvent event) {
        // The custom value is the Menu_Item passed to setOption in Main_Menu.
        Menu_Item menuData = (Menu_Item) event.getCustom();

        // Get the menuAction.
        switch (menuData.getMenuAction()) {
            case Menu_Close:
                event.getPlayer().closeInventory();
                break;
            case Menu_Purchase:
                // Index 0 holds the Mount_Configuration placed there when the icon was built.
                Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];

                // The menu closes only on success, so after a failed balance check it stays open.
                if (purchaseMount(mountConfig, event.getPlayer()) == true) {
                    event.getPlayer().closeInventory();
                }
                break;
        }
    }

    // Open the players shop menu
    public void OpenGui(Player player, String mountPackage) {
        OpenGui(player, mountPackage, "Generic Mounts");
    }

    public void OpenGui(Player player, String mountPackage, String shopName) {
        this.shopName = shopName;

        // Slip hanlding. This will close the menu if its open, and destroy the menu, before the shop opens anew.
        if (this.playerMenus.containsKey(player)) {
            // The order is close, destroy, then remove, so the old menu is torn down before a new
            // one replaces its map entry.
            player.closeInventory();
            this.playerMenus.get(player).destroy();
            this.playerMenus.remove(player);
        }
        // Must be set before Main_Menu, which reads it instead of taking a parameter.
        selectedPackage = mountPackage;
        Main_Menu(player);
    }

    // The first Shop menu
    private void Main_Menu(final Player player) {
        int nSlots = 9;

        // For an unknown package this only logs at CONFIG level. The player gets no message and no
        // menu.
        if (!NuUltimateMounts.Instance.getMountManager().configPackages.containsKey(selectedPackage)) {
            NuUltimateMounts.Instance.getMessagesManager().debugMessage(Level.CONFIG, "Shop_Menu.Main_Menu()|MissingPackage(" + selectedPackage + ")");
            return;
        }

        // Get a listing of the mounts and create if as needed
        Set<String> packageList = NuUltimateMounts.Instance.getMountManager().configPackages.get(selectedPackage).getConfigurationSection("MountConfigs").getKeys(false);
        // Rows are floor(n/9)+1, so 8 mounts give 9 slots, 9 give 18 and 0 give 9. The size always
        // exceeds the mount count, which keeps the last slot free for the close icon.
        nSlots = (1 + (packageList.size() / 9)) * 9;

        // Create the menu
        Menu_GUI playerMenu = new Menu_GUI("UltMounts [" + shopName + "]", nSlots, 100, new Menu_GUI.OptionClickEventHandler() {
            @Override
            public void onOptionClick(Menu_GUI.OptionClickEvent event) {
                MenuClick(event);
                // keep the menu open
                event.setWillClose(false);
                event.setWillDestroy(false);
            }
        }, NuUltimateMounts.Instance, player);

        playerMenus.put(player, playerMenu);
        // From here on nSlots is the next free icon index. It counts only the shown mounts, so
        // hidden ones leave no gaps.
        nSlots = 0;

        for (String mountName : packageList) {
            Mount_Configuration mountConfig = new Mount_Configuration();
            // Each key gets its own fresh Mount_Configuration, so every purchase icon carries a
            // separate object.
            mountConfig.loadConfig(NuUltimateMounts.Instance.getMountManager().configPackages.get(selectedPackage), "MountConfigs." + mountName);

            // If the mount is not hidden and the player has permission to access it.
            if (!mountConfig.mountFlags.contains(Mount_Configuration.StatusFlag.Flags_HideFromShop) && mountConfig.hasPermission(player)) {
                // The name comes from the section key and the package from selectedPackage,
                // because loadConfig is given only the section path.
                mountConfig.mountName = mountName;
                mountConfig.mountPackage = selectedPackage;

                // Copied into an ArrayList because the fixed-size list from Arrays.asList rejects
                // remove. The first line becomes the display name and the rest become the lore.
                List<String> menuDisplay = new ArrayList<String>(Arrays.asList(NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.ShopMenu_Text.main_menu_purchase, mountConfig)));
                String displayName = menuDisplay.get(0);
                menuDisplay.remove(0); // Remove the item from the list, so the display is correct.

                playerMenu.setOption(nSlots, 1, NuUltimateMounts.Instance.getMountManager().getMountHead(mountConfig), displayName, new Menu_Item(Menu_Item.Action.Menu_Purchase, new Object[]{mountConfig}), menuDisplay);
                nSlots++;
            }
        }

        // Close option, in the last slot after the mounts
        playerMenu.setOption(playerMenu.getSize() - 1, new ItemStack(Material.REDSTONE_BLOCK, 1),
                new Menu_Item(Menu_Item.Action.Menu_Close),
                new String[]{"Close the menu"});


        // Done editing the menu.
        playerMenu.refreshMenu();

        // Opens two ticks later and looks the menu up in the map at that moment rather than using
        // the local variable.
        Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
            @Override
            public void run() {
                playerMenus.get(player).openMenu(player);
            }
        }, 2L);

    }

    // Handle the purchase of a mount.
    private boolean purchaseMount(Mount_Configuration mountConfig, Player player) {

        // Without Vault there is neither a balance check nor a withdrawal. With Vault, the price
        // is mountSaleAmount, so a balance of 50 against a price of 75 is refused.
        if (NuUltimateMounts.Instance.vaultPlugin != null && NuUltimateMounts.Instance.vaultPlugin.vaultEconomy.getBalance(player) < mountConfig.mountSaleAmount) {
            NuUltimateMounts.Instance.getMessagesManager().sendMessage(player, Messages_Manager.ShopMenu_Text.main_menu_nomoney, mountConfig);
            return false;
        }

        // The price moves into mountPurchasedAmount before mountSaleAmount is zeroed. That is why
        // the withdrawal below reads mountPurchasedAmount.
        mountConfig.setOwnerUUID(player.getUniqueId());
        mountConfig.mountPurchasedAmount = mountConfig.mountSaleAmount;
        mountConfig.mountSaleAmount = 0.0;

        // The mount is stored and the purchase message sent before any money is withdrawn.
        NuUltimateMounts.Instance.getMountManager().addPlayerMount(mountConfig, player);
        NuUltimateMounts.Instance.getMessagesManager().sendMessage(player, Messages_Manager.ShopMenu_Text.main_menu_purchased, mountConfig);

        if (NuUltimateMounts.Instance.vaultPlugin != null)
            NuUltimateMounts.Instance.vaultPlugin.vaultEconomy.withdrawPlayer(player, mountConfig.mountPurchasedAmount);

        // Fired only after the mount has been stored and paid for, with SHOP as the obtain method.
        MountAdded newMountEvent = new MountAdded(mountConfig, player, MountAdded.ObtainMethod.SHOP);

        Bukkit.getServer().getPluginManager().callEvent(newMountEvent);

        return true;
    }
}
