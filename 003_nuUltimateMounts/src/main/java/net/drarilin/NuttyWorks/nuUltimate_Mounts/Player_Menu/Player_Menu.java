/*
 * Drives each player's chest-style mount menus: a main menu listing the player's mounts, a menu
 * for one mount, and an access menu for letting other players use that mount. Main_Menu,
 * Mount_Menu and Access_Menu each create a Menu_GUI with its own ID (100, 101, 102), store it in
 * playerMenus, fill it with the matching Build_ method and open it two ticks later. Clicks go
 * through MenuClick, which switches on the Menu_Item stored with the clicked slot; moving between
 * menus closes the current inventory and builds the next menu on a later tick. The Build_ methods
 * reschedule themselves every 25 ticks while the same Menu_GUI is still the player's stored menu,
 * and onInventoryClose removes and destroys it, which ends that loop. playerChats holds chat
 * prompts, which are listeners that onDisable and ClosePlayerMenu unregister.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Player_Menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.drarilin.NuttyWorks.nuUltimate_Mounts.NuUltimateMounts;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Messages_Manager;
import net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage.Mount_Configuration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.SkullType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Implements Listener so that onInventoryClose can receive inventory close events once this object
 * is registered.
 */
public class Player_Menu implements Listener {

    /**
     * Holds the menu most recently built for each player; rebuild tasks compare their own Menu_GUI
     * against this entry by identity to tell whether they are still current.
     */
    public HashMap<Player, Menu_GUI> playerMenus = new HashMap<>();
    /**
     * Filled only by the put-for-sale action, one chat prompt per player; a later prompt for the
     * same player replaces the earlier entry.
     */
    public HashMap<Player, Menu_Chat> playerChats = new HashMap<>();

    public Player_Menu() {

    }

    /**
     * Closes each player's open menu and unregisters every chat prompt listener, so nothing from
     * this class keeps handling input after shutdown.
     */
    public void onDisable() {
        for (Player playerMenu : playerMenus.keySet()) {
            playerMenu.closeInventory();
        }
        for (Menu_Chat playerChat : playerChats.values()) {
            HandlerList.unregisterAll(playerChat);
        }
    }

    /**
     * Closes only the given player's menu, which goes through onInventoryClose, and unregisters
     * that player's chat prompt listener.
     */
    public void ClosePlayerMenu(Player player) {
        // A copy, as closing the menu drops it from the map.
        for (Player playerMenu : new ArrayList<>(playerMenus.keySet())) {
            if (playerMenu.equals(player)) {
                playerMenu.closeInventory();
            }
        }
        // No entry is removed inside this loop, so the entry set can be walked directly without a
        // copy.
        for (Map.Entry<Player, Menu_Chat> playerChat : playerChats.entrySet()) {
            if (playerChat.getKey().equals(player)) {
                HandlerList.unregisterAll(playerChat.getValue());
            }
        }
    }

    // A menu that its player closes, or leaves open on quitting, is dropped, so its rebuilds stop.
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // The stored menu is opened two ticks after it is stored, so the player may close some
        // other inventory first; the identity check keeps that close from dropping a menu that has
        // not been shown yet.
        Menu_GUI menuGUI = playerMenus.get(event.getPlayer());
        if (menuGUI != null && menuGUI.getInventory() == event.getInventory()) {
            playerMenus.remove(event.getPlayer());
            menuGUI.destroy();
        }
    }

    /**
     * getObject()[0] holds the Mount_Configuration for every mount and access action, and
     * getObject()[1] holds the target player's UUID for the two access actions. Actions that
     * switch menus close the inventory first, which drops the current menu, and the next menu is
     * built two ticks later.
     */
    public void MenuClick(final Menu_GUI.OptionClickEvent event) {
        Menu_Item menuData = (Menu_Item) event.getCustom();
        switch (menuData.getMenuAction()) {
            case Menu_Main:
                event.getPlayer().closeInventory();
                // Runs the rebuild on a later tick, after the close caused by the line above has
                // been handled.
                Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
                    @Override
                    public void run() {
                        Main_Menu(event.getPlayer());
                    }
                }, 2l);
                break;

            case Menu_Mounts: {
                event.getPlayer().closeInventory();
                final Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];
                Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
                    @Override
                    public void run() {
                        Mount_Menu(event.getPlayer(), mountConfig);
                    }
                }, 2l);
            }
            break;

            case Menu_Allowed: {
                event.getPlayer().closeInventory();
                final Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];
                Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
                    @Override
                    public void run() {
                        Access_Menu(event.getPlayer(), mountConfig);
                    }
                }, 2l);
            }
            break;

            case Menu_Close:
                event.getPlayer().closeInventory();
                break;

            // SpawnMount acts only when the mount has neither an entity UUID nor a removal marker;
            // the menu closes in either case.
            case Mount_Spawn: {
                Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];
                SpawnMount(mountConfig, event.getPlayer());
                event.getPlayer().closeInventory();
            }
            break;

            case Mount_Despawn: {
                Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];
                DespawnMount(mountConfig, event.getPlayer());
                event.getPlayer().closeInventory();
            }
            break;

            // Follow is flipped only while the mount has an entity UUID; the menu closes in either
            // case.
            case Mount_ToggleFollow: {
                Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];
                toggleFollow(mountConfig, event.getPlayer());
                event.getPlayer().closeInventory();
            }
            break;

            // Flips the flag and redraws only slot 3 in place, matching Build_MountMenu: pane 14
            // with the allow text while others are denied, pane 13 with the deny text while they
            // are allowed. For example, false becomes true and the slot shows pane 13 with
            // mount_mnu_toggledeny. The click came from the stored menu, so the lookup finds it.
            case Mount_ToggleAccess: {
                Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];
                mountConfig.mountAllowOthers = !mountConfig.mountAllowOthers;
                if (!mountConfig.mountAllowOthers) {
                    playerMenus.get(event.getPlayer()).setOption(3,
                            new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14),
                            new Menu_Item(Menu_Item.Action.Mount_ToggleAccess, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager()
                                    .getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_toggleallow, mountConfig));
                } else {
                    playerMenus.get(event.getPlayer()).setOption(3,
                            new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 13),
                            new Menu_Item(Menu_Item.Action.Mount_ToggleAccess, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager()
                                    .getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_toggledeny, mountConfig));
                }
                playerMenus.get(event.getPlayer()).refreshMenu();
            }
            break;

            // A mount on sale (amount above 0.0, such as 150.0) is taken off sale at once by
            // setting 0.0 and redrawing slot 6 as put-for-sale. A null or zero amount starts a
            // chat prompt for the price instead.
            case Mount_PutForSale: {
                Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];
                if ((mountConfig.mountSaleAmount != null) && (mountConfig.mountSaleAmount > 0.0)) {
                    mountConfig.mountSaleAmount = 0.0;
                    playerMenus.get(event.getPlayer()).setOption(6,
                            new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 13),
                            new Menu_Item(Menu_Item.Action.Mount_PutForSale, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager()
                                    .getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_putforsale, mountConfig));
                    playerMenus.get(event.getPlayer()).refreshMenu();
                } else {
                    // Ask for the sale price in chat
                    event.getPlayer().closeInventory();
                    // Replaces any earlier prompt stored for this player.
                    playerChats.put(event.getPlayer(), new Menu_Chat("sale", mountConfig, NuUltimateMounts.Instance, event.getPlayer()));
                }
            }
            break;

            // Sends the location message for the mount and closes the menu; it opens no other
            // menu.
            case Mount_LastLocation: {
                Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];
                NuUltimateMounts.Instance.getMessagesManager().sendMessage(event.getPlayer(), Messages_Manager.General.mount_call_location, mountConfig);
                event.getPlayer().closeInventory();
            }
            break;

            // Rebuilds with startTask false because the rebuild loop already running for this menu
            // keeps going, and a second loop would double the rebuilds.
            case Access_RemoveUser: {
                Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];
                if (mountConfig.mountUsers.contains((UUID) menuData.getObject()[1])) {
                    mountConfig.mountUsers.remove((UUID) menuData.getObject()[1]);
                }
                Build_AccessMenu(event.getPlayer(), mountConfig, false);
            }
            break;

            // The contains check keeps the user list free of duplicates if the same head is
            // clicked twice before a rebuild.
            case Access_AddUser: {
                Mount_Configuration mountConfig = (Mount_Configuration) menuData.getObject()[0];
                if (!mountConfig.mountUsers.contains((UUID) menuData.getObject()[1])) {
                    mountConfig.mountUsers.add((UUID) menuData.getObject()[1]);
                }
                Build_AccessMenu(event.getPlayer(), mountConfig, false);
            }
            break;

            // Actions without a case, such as the Menu_NoAction separator panes, do nothing.
            default:
                break;
        }
    }

    public void OpenGui(final Player player) {
        // A menu left from before is closed and destroyed, then the menu opens anew. Closing an
        // open menu drops it already.
        if (playerMenus.containsKey(player)) {
            player.closeInventory();
            if (playerMenus.containsKey(player))
                playerMenus.get(player).destroy();
            playerMenus.remove(player);
        }
        // Builds a fresh main menu whether or not an old one existed.
        Main_Menu(player);
    }

    /**
     * Loads the player's mounts, sizes the menu by their count, stores the new menu, fills it and
     * opens it two ticks later.
     */
    public void Main_Menu(final Player player) {

        int nSlots = 9;
        // Loaded first, so the menu has room for every mount.
        NuUltimateMounts.Instance.getMountManager().loadPlayerMounts(player.getUniqueId());
        if (NuUltimateMounts.Instance.getMountManager().mountStorage.get(player.getUniqueId()) != null) {
            // Rounds up to whole rows and always leaves at least one free slot for the close
            // button: 0 to 8 mounts give 9 slots, 9 mounts give 18, and 17 mounts give 27.
            nSlots = ((NuUltimateMounts.Instance.getMountManager().mountStorage.get(player.getUniqueId()).size() / 9) + 1) * 9;
        }

        // The handler runs MenuClick and then sets the event's will-close and will-destroy flags
        // to false, so each action's own calls decide whether the inventory closes.
        final Menu_GUI playerMenu = new Menu_GUI("nuUltimate Mounts", nSlots, 100, new Menu_GUI.OptionClickEventHandler() {
            @Override
            public void onOptionClick(Menu_GUI.OptionClickEvent event) {
                MenuClick(event);
                event.setWillClose(false);
                event.setWillDestroy(false);
            }
        }, NuUltimateMounts.Instance, player);
        // Must be stored before Build_MainMenu, which finds the menu through this map and checks
        // its ID.
        playerMenus.put(player, playerMenu);

        Build_MainMenu(player);

        Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
            @Override
            public void run() {
                // Looks the menu up again when the task runs and opens whatever entry is stored at
                // that moment.
                playerMenus.get(player).openMenu(player);
            }
        }, 2l);

    }

    public void Mount_Menu(final Player player, final Mount_Configuration mountConfig) {
        // A single row, titled with the mount's display name, with ID 101 so that only
        // Build_MountMenu fills it.
        final Menu_GUI playerMenu = new Menu_GUI(mountConfig.mountDisplayName, 9, 101, new Menu_GUI.OptionClickEventHandler() {
            @Override
            public void onOptionClick(Menu_GUI.OptionClickEvent event) {
                MenuClick(event);
                event.setWillClose(false);
                event.setWillDestroy(false);
            }
        }, NuUltimateMounts.Instance, player);
        playerMenus.put(player, playerMenu);
        Build_MountMenu(player, mountConfig);
        Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
            @Override
            public void run() {
                playerMenus.get(player).openMenu(player);
            }
        }, 2l);
    }

    public void Access_Menu(final Player player, final Mount_Configuration mountConfig) {
        // Six rows (54 slots) with ID 102, matching the slot layout that Build_AccessMenu draws.
        final Menu_GUI playerMenu = new Menu_GUI(mountConfig.mountDisplayName, 54, 102, new Menu_GUI.OptionClickEventHandler() {
            @Override
            public void onOptionClick(Menu_GUI.OptionClickEvent event) {
                MenuClick(event);
                event.setWillClose(false);
                event.setWillDestroy(false);
            }
        }, NuUltimateMounts.Instance, player);
        playerMenus.put(player, playerMenu);
        Build_AccessMenu(player, mountConfig);
        Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
            @Override
            public void run() {
                playerMenus.get(player).openMenu(player);
            }
        }, 2l);
    }

    /**
     * Does nothing unless the player's stored menu is a main menu (ID 100), so a rebuild can never
     * draw into another menu type.
     */
    private void Build_MainMenu(final Player player) {
        if (playerMenus.containsKey(player)) {
            final Menu_GUI menuGUI = playerMenus.get(player);
            if (menuGUI.getMenuID() != 100) {
                return;
            }

            int nSlot = 0;

            // Loads the player's mounts if they are not cached yet, so a periodic rebuild still
            // works after the storage has been cleared.
            if (NuUltimateMounts.Instance.getMountManager().mountStorage.get(player.getUniqueId()) == null) {
                NuUltimateMounts.Instance.getMountManager().loadPlayerMounts(player.getUniqueId());
            }

            if (NuUltimateMounts.Instance.getMountManager().mountStorage.get(player.getUniqueId()) != null) {

                for (final Mount_Configuration mountConfig : NuUltimateMounts.Instance.getMountManager().mountStorage.get(player.getUniqueId())) {
                    // Puts one head per mount in storage order starting at slot 0; clicking a head
                    // opens that mount's menu.
                    menuGUI.setOption(nSlot, 1, NuUltimateMounts.Instance.getMountManager().getMountHead(mountConfig), mountConfig.mountDisplayName, new Menu_Item(Menu_Item.Action.Menu_Mounts, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMountManager().getMountDesc(mountConfig.mountPackage, mountConfig.mountName));
                    nSlot++;
                }
            }

            // The last slot, after the mounts
            menuGUI.setOption(menuGUI.getSize() - 1, new ItemStack(Material.REDSTONE_BLOCK, 1), new Menu_Item(Menu_Item.Action.Menu_Close),
                    new String[]{"Close the menu"});

            // Applies the slots set above to the menu.
            menuGUI.refreshMenu();
            // Rebuild periodically while this menu stays open
            Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
                @Override
                public void run() {
                    // A menu opened since has its own rebuild.
                    if (playerMenus.get(player) == menuGUI)
                        Build_MainMenu(player);
                }
            }, 25l);
        }
    }

    /**
     * Looks the mount up again by owner and config UUID on every rebuild so the buttons follow its
     * current state; the later rebuild is handed that fresh object. Slot layout: 0 spawn or
     * despawn, 1 follow or location, 3 access toggle, 4 access menu, 6 sale, 8 return.
     */
    private void Build_MountMenu(final Player player, final Mount_Configuration mountConfigRef) {

        if (playerMenus.containsKey(player)) {
            Menu_GUI menuGUI = playerMenus.get(player);
            if (menuGUI.getMenuID() != 101) {
                return;
            }

            // Without a mount there is nothing to show, so the menu closes and its rebuild loop
            // ends.
            if (mountConfigRef == null) {
                player.closeInventory();
                return;
            }

            // Returns before scheduling the next rebuild, so the loop ends while the menu stays
            // open.
            if ((mountConfigRef.getOwnerUUID() == null) || (mountConfigRef.configUUID == null)) {
                return;
            }

            final Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMountUUID(mountConfigRef.getOwnerUUID(), mountConfigRef.configUUID);

            // The manager no longer has this mount, so the menu closes.
            if (mountConfig == null) {
                player.closeInventory();
                return;
            }

            // The mount buttons are drawn only while the viewing player's mount list is loaded;
            // the return button in slot 8 is drawn either way.
            if (NuUltimateMounts.Instance.getMountManager().mountStorage.get(player.getUniqueId()) != null) {

                // With no live entity reference, slot 0 offers to call the mount (leash);
                // otherwise it offers to despawn it (egg).
                if (mountConfig.getMountReference() == null) {
                    menuGUI.setOption(0, new ItemStack(Material.LEASH, 1), new Menu_Item(Menu_Item.Action.Mount_Spawn, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_callmount, mountConfig));
                } else {
                    menuGUI.setOption(0, new ItemStack(Material.EGG, 1), new Menu_Item(Menu_Item.Action.Mount_Despawn, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_despawnmount, mountConfig));
                }

                // A mount last seen in the player's current world gets the follow toggle (arrow);
                // otherwise, or with no last location, the slot sends its last location (map).
                if ((mountConfig.lastLocation != null) && (mountConfig.lastLocation.getWorld().equals(player.getWorld()))) {
                    menuGUI.setOption(1, new ItemStack(Material.ARROW, 1),
                            new Menu_Item(Menu_Item.Action.Mount_ToggleFollow, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_lastlocation, mountConfig));
                } else {
                    menuGUI.setOption(1, new ItemStack(Material.MAP, 1),
                            new Menu_Item(Menu_Item.Action.Mount_LastLocation, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_lastlocation, mountConfig));
                }

                if (!mountConfig.mountAllowOthers) {
                    menuGUI.setOption(3,
                            new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14),
                            new Menu_Item(Menu_Item.Action.Mount_ToggleAccess, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager()
                                    .getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_toggleallow, mountConfig));
                } else {
                    menuGUI.setOption(3,
                            new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 13),
                            new Menu_Item(Menu_Item.Action.Mount_ToggleAccess, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager()
                                    .getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_toggledeny, mountConfig));
                }

                menuGUI.setOption(4, new ItemStack(Material.CHEST, 1),
                        new Menu_Item(Menu_Item.Action.Menu_Allowed, new Object[]{mountConfig}),
                        NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_access, mountConfig));

                // Both panes lead to Mount_PutForSale, which again decides by the amount: pane 14
                // with the stop-selling text while the amount is above 0.0, and pane 13 with the
                // put-for-sale text otherwise.
                if ((mountConfig.mountSaleAmount != null) && (mountConfig.mountSaleAmount > 0.0)) {
                    menuGUI.setOption(6, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14),
                            new Menu_Item(Menu_Item.Action.Mount_PutForSale, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_stopselling, mountConfig));
                } else {
                    menuGUI.setOption(6, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 13),
                            new Menu_Item(Menu_Item.Action.Mount_PutForSale, new Object[]{mountConfig}),
                            NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_putforsale, mountConfig));
                }

            }
            // Returns to the main menu, which is rebuilt from the mount storage.
            menuGUI.setOption(8, new ItemStack(Material.REDSTONE_BLOCK, 1), new Menu_Item(Menu_Item.Action.Menu_Main),
                    NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_return, null));

            menuGUI.refreshMenu();
            // Rebuild periodically while this menu stays open
            Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
                @Override
                public void run() {
                    // A menu opened since has its own rebuild.
                    if (playerMenus.get(player) == menuGUI)
                        Build_MountMenu(player, mountConfig);
                }
            }, 25l);
        }
    }

    /**
     * Used for the first build and by the rebuild task; each of these calls schedules the next
     * rebuild.
     */
    private void Build_AccessMenu(final Player player, final Mount_Configuration mountConfigRef) {
        Build_AccessMenu(player, mountConfigRef, true);
    }

    /**
     * Click actions pass startTask false so that each access menu has only one rebuild loop.
     */
    private void Build_AccessMenu(final Player player, final Mount_Configuration mountConfigRef, boolean startTask) {

        if (playerMenus.containsKey(player)) {
            // Guards against a player key that is stored with a null menu.
            if (playerMenus.get(player) == null) {
                return;
            }
            Menu_GUI menuGUI = playerMenus.get(player);
            if (menuGUI.getMenuID() != 102) {
                return;
            }

            // Gets the current mount object so user changes made elsewhere are shown.
            final Mount_Configuration mountConfig = NuUltimateMounts.Instance.getMountManager().getPlayerMountUUID(mountConfigRef.getOwnerUUID(), mountConfigRef.configUUID);

            // The mount is gone (sold or dead), as the mount menu checks.
            if (mountConfig == null) {
                player.closeInventory();
                return;
            }

            // Resets slots 0 to 52 before redrawing, so heads of removed users or of players who
            // moved away do not stay; slot 53 is set again below.
            for (int nCnt = 0; nCnt < 53; nCnt++) {
                playerMenus.get(player).setOption(nCnt);
            }

            // First row: current users (at most 9), second row: separator, rest: nearby players
            List<UUID> addedUsers = new ArrayList<>();
            int nSlot = 0;
            if (mountConfig.mountUsers != null) {
                // Current users fill slots 0 to 8, and the loop stops after the ninth. For
                // example, 12 users show 9 heads; the other 3 are not in addedUsers, so any of
                // them who are nearby also appear in the lower rows.
                for (UUID mountUserID : mountConfig.mountUsers) {
                    OfflinePlayer playerObj = Bukkit.getServer().getOfflinePlayer(mountUserID);
                    menuGUI.setOption(nSlot, new ItemStack(Material.SKULL_ITEM, 1, (byte) SkullType.PLAYER.ordinal()),
                            new Menu_Item(Menu_Item.Action.Access_RemoveUser, new Object[]{mountConfig, mountUserID}),
                            playerObj.getName(), NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.access_mnu_remove, null));
                    nSlot++;
                    addedUsers.add(mountUserID);
                    if (nSlot > 8) {
                        break;
                    }
                }
            }

            // Row two (slots 9 to 17) is a divider of iron fences whose click does nothing.
            for (int nCnt = 9; nCnt < 18; nCnt++) {
                menuGUI.setOption(nCnt, new ItemStack(Material.IRON_FENCE, 1), new Menu_Item(Menu_Item.Action.Menu_NoAction), new String[]{""});
            }

            nSlot = 18;
            // Searches 25 blocks on each axis around the viewer. Only players count, and entities
            // with the NPC metadata, the viewer and users already listed above are skipped;
            // matches go from slot 18 onward in the order returned.
            List<Entity> closePlayers = player.getNearbyEntities(25d, 25d, 25d);
            for (Entity entity : closePlayers) {
                if (entity instanceof Player) {
                    if (!entity.hasMetadata("NPC")) {
                        if (!entity.getUniqueId().equals(player.getUniqueId())) {
                            if (!addedUsers.contains(entity.getUniqueId())) {
                                final Player nearPlayer = (Player) entity;
                                menuGUI.setOption(nSlot, new ItemStack(Material.SKULL_ITEM, 1, (byte) SkullType.PLAYER.ordinal()),
                                        new Menu_Item(Menu_Item.Action.Access_AddUser, new Object[]{mountConfig, nearPlayer.getUniqueId()}),
                                        nearPlayer.getName(), NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.access_mnu_allow, null));

                                nSlot++;
                            }
                        }
                    }
                }
            }

            // The bottom-right slot returns to this mount's menu through the Menu_Mounts action.
            menuGUI.setOption(53, new ItemStack(Material.REDSTONE_BLOCK, 1), new Menu_Item(Menu_Item.Action.Menu_Mounts, new Object[]{mountConfig}),
                    NuUltimateMounts.Instance.getMessagesManager().getMenuText(Messages_Manager.PlayerMenu_Text.mount_mnu_return, null));
            menuGUI.refreshMenu();

            // The rebuild runs only while this exact menu is still stored for the player.
            if (startTask) {
                Bukkit.getScheduler().scheduleSyncDelayedTask(NuUltimateMounts.Instance, new Runnable() {
                    @Override
                    public void run() {
                        if (playerMenus.get(player) == menuGUI)
                            Build_AccessMenu(player, mountConfig);
                    }
                }, 25l);
            }
        }

    }

    /**
     * Does nothing unless the mount has an entity UUID. When the UUID is null, both the early
     * return and the second check fall through without any change.
     */
    private void toggleFollow(Mount_Configuration mountConfig, Player player) {
        if ((mountConfig.getMountUUID() == null) && (mountConfig.mountRemoved == null)) {
            return;
        }
        if (mountConfig.getMountUUID() != null) {
            mountConfig.setFollowing(!mountConfig.isFollowing());
        }
    }

    /**
     * Spawns the mount at the player's location only when it has no entity UUID and no removal
     * marker. In every other case nothing changes, including a live mount with or without the
     * deny-despawn flag.
     */
    private void SpawnMount(Mount_Configuration mountConfig, Player player) {
        if ((mountConfig.getMountUUID() == null) && (mountConfig.mountRemoved == null)) {
            mountConfig.SpawnMount(player.getLocation());
            return;
        } else if (mountConfig.getMountUUID() != null) {
            if (mountConfig.mountFlags.contains(Mount_Configuration.StatusFlag.Flags_Denydespawn)) {
                return;
            }
        }
    }

    /**
     * Needs a live entity UUID and no deny-despawn flag. A mount with no UUID, with or without a
     * removal marker, is left unchanged.
     */
    private void DespawnMount(Mount_Configuration mountConfig, Player player) {
        if ((mountConfig.getMountUUID() == null) && (mountConfig.mountRemoved == null)) {
            return;
        } else if (mountConfig.getMountUUID() != null) {
            if (mountConfig.mountFlags.contains(Mount_Configuration.StatusFlag.Flags_Denydespawn)) {
                return;
            }
            if (mountConfig.getMountReference() == null) {
                // Entity not loaded: load its chunk and despawn once it appears
                mountConfig.despawnOnLoad = true;
                mountConfig.lastLocation.getChunk().load();
            } else {
                // The entity is loaded, so it is despawned at once.
                mountConfig.despawnMount();
            }
        }
    }

}
