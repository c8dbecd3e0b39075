/*
 * Builds a chest-style menu of clickable options for one player and reports clicks back to a
 * callback. Each option is kept in two parallel arrays, one for icons and one for custom objects,
 * both sized once in the constructor; setOption only edits those arrays, and openMenu or
 * refreshMenu copies them into the inventory. The constructor registers the instance as a Bukkit
 * listener, so every instance sees every click until destroy unregisters it. A click by the owning
 * player in this exact inventory is cancelled, and a click on a filled slot becomes an
 * OptionClickEvent; the handler's close and destroy flags on that event then decide what happens
 * next.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Player_Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * A chest menu of options for one player. Clicks inside it are cancelled, and the clicked option
 * with its custom object goes to the handler.
 */
public class Menu_GUI implements Listener {

    public interface OptionClickEventHandler {
        void onOptionClick(OptionClickEvent event);
    }

    /**
     * One is built for each click; the handler may change close (default true) and destroy
     * (default false) to steer what onInventoryClick does after the handler returns.
     */
    public class OptionClickEvent {
        private Player player;
        private int position;
        private Object custom;
        private boolean close = true;
        private boolean destroy = false;

        public OptionClickEvent(Player player, int position, Object custom) {
            this.player = player;
            this.position = position;
            this.custom = custom;
        }

        public Player getPlayer() {
            return player;
        }

        public int getPosition() {
            return position;
        }

        public Object getCustom() {
            return custom;
        }

        public boolean willClose() {
            return close;
        }

        public boolean willDestroy() {
            return destroy;
        }

        public void setWillClose(boolean close) {
            this.close = close;
        }

        public void setWillDestroy(boolean destroy) {
            this.destroy = destroy;
        }
    }

    private String name;
    private int menuID;
    private OptionClickEventHandler handler;
    private Plugin plugin;
    private Player player;
    private ItemStack[] optionIcons;
    private Object[] optionCustom;
    private Inventory inventory;

    /**
     * size sets the length of both option arrays and of the inventory, and Bukkit chest
     * inventories need a multiple of nine, such as 18 for two rows. The listener is live from here
     * on, before openMenu is ever called.
     */
    public Menu_GUI(String name, int size, int menuID, OptionClickEventHandler handler, Plugin plugin, Player player) {
        this.name = name;
        this.menuID = menuID;
        this.handler = handler;
        this.plugin = plugin;
        this.player = player;
        this.optionIcons = new ItemStack[size];
        this.optionCustom = new Object[size];
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public int getMenuID() {
        return menuID;
    }

    public int getSize() {
        return optionIcons.length;
    }

    // The inventory of the open menu, null before it opens and once it is destroyed.
    public Inventory getInventory() {
        return inventory;
    }

    // Empties a slot.
    public Menu_GUI setOption(int position) {
        optionIcons[position] = null;
        optionCustom[position] = null;
        return this;
    }

    // The first line is the item's name, the rest its lore.
    public Menu_GUI setOption(int position, ItemStack icon, Object custom, String[] info) {
        // For example {"&aCall", "a", "b"} gives the name "&aCall" and two lore lines, and an
        // empty array gives an empty name and no lore.
        return setOption(position, icon, custom, info.length > 0 ? info[0] : "",
                info.length > 1 ? Arrays.copyOfRange(info, 1, info.length) : new String[0]);
    }

    public Menu_GUI setOption(int position, ItemStack icon, Object custom, String name, String[] info) {
        // The given ItemStack itself gets the new meta and is stored as is, so one stack passed to
        // two slots shows whichever name was set last.
        optionIcons[position] = setItemNameAndLore(icon, name, Arrays.asList(info));
        optionCustom[position] = custom;
        return this;
    }

    // A player head; the texture is art only, so a plain player head stands in for it.
    public Menu_GUI setOption(int position, int amount, String headTexture, String name, Object custom, List<String> lore) {
        // The skull type's ordinal is passed as the damage value, which selects the player-head
        // variant of the skull item.
        ItemStack head = new ItemStack(Material.SKULL_ITEM, amount, (short) SkullType.PLAYER.ordinal());
        optionIcons[position] = setItemNameAndLore(head, name, lore);
        optionCustom[position] = custom;
        return this;
    }

    // Puts the current options into the open menu.
    public void refreshMenu() {
        // Before openMenu there is no inventory to fill; the options stay in the arrays and are
        // copied when the menu opens.
        if (inventory == null)
            return;
        // Null entries clear their slot, so options emptied by setOption(position) disappear on
        // refresh.
        for (int nSlot = 0; nSlot < optionIcons.length; nSlot++)
            inventory.setItem(nSlot, optionIcons[nSlot]);
    }

    public void openMenu(Player player) {
        this.player = player;
        // A fresh inventory replaces any earlier one, so clicks in an older inventory fail the
        // identity check in onInventoryClick.
        inventory = Bukkit.createInventory(null, optionIcons.length, name);
        refreshMenu();
        player.openInventory(inventory);
    }

    public void destroy() {
        // With the listener gone and the inventory null, later clicks are not seen, refreshMenu
        // does nothing, and getInventory returns null.
        HandlerList.unregisterAll(this);
        handler = null;
        plugin = null;
        inventory = null;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Every instance receives every click, so the check uses reference identity to leave other
        // menus and other players alone.
        if (inventory == null || event.getInventory() != inventory || event.getWhoClicked() != player)
            return;
        // The click is cancelled before the slot checks, so clicks on empty slots or in the
        // player's own inventory below move nothing either.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Raw slots from 0 to size-1 are the menu itself; with size 9, raw slot 9 is the first
        // slot of the player's inventory and is ignored, and clicks outside the window give a
        // negative slot.
        if (slot < 0 || slot >= optionIcons.length || optionIcons[slot] == null || handler == null)
            return;

        OptionClickEvent clickEvent = new OptionClickEvent(player, slot, optionCustom[slot]);
        handler.onOptionClick(clickEvent);
        // Closing runs before destroy, while the listener is still registered.
        if (clickEvent.willClose())
            player.closeInventory();
        if (clickEvent.willDestroy())
            destroy();
    }

    private ItemStack setItemNameAndLore(ItemStack item, String name, List<String> lore) {
        ItemMeta meta = item.getItemMeta();
        // '&' colour codes become section-sign codes, so "&aCall" shows as green "Call".
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        List<String> lines = new ArrayList<String>();
        for (String line : lore)
            lines.add(ChatColor.translateAlternateColorCodes('&', line));
        meta.setLore(lines);
        item.setItemMeta(meta);
        return item;
    }
}
