// The stand-in server's player: op, permissions, the item in hand, the open inventory, and every message it is
// sent; the host acts through it as a player would (chat, clicks, right-clicks).
package org.bukkit.craftbukkit.v1_9_R2.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftPlayer extends CraftLivingEntity implements Player {
    private final CraftServer server;
    private final String name;
    private boolean op;
    private boolean online = true;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private ItemStack itemInHand = new ItemStack(Material.AIR);
    private boolean sneaking;
    private Inventory openInventory;

    public CraftPlayer(CraftServer server, String name, UUID uuid, Location location) {
        super(uuid, EntityType.PLAYER, location);
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** The host's part: grants (true) or denies (false) a permission, as a permissions plug-in would. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(), value);
    }

    public boolean hasPermission(String permission) {
        Boolean explicit = permissions.get(permission.toLowerCase());
        return explicit != null ? explicit : server.defaultPermission(permission, op);
    }

    public synchronized void sendMessage(String message) {
        messages.add(message);
    }

    /** Every message this player was sent, oldest first. */
    public synchronized List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void clearMessages() {
        messages.clear();
    }

    public boolean isOnline() {
        return online && Bukkit.getPlayer(getUniqueId()) == this;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack item) {
        itemInHand = item == null ? new ItemStack(Material.AIR) : item;
    }

    /** A typed line: a command when it starts with a slash. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            server.dispatchCommand(this, message.substring(1));
        } else {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                server.broadcastChat(this, message);
            }
        }
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        InventoryOpenEvent event = new InventoryOpenEvent(this, inventory);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            openInventory = inventory;
        }
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        Inventory closing = openInventory;
        if (closing != null) {
            openInventory = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
        }
    }

    /** The player clicks a slot of the open inventory; a cancelled click leaves the items where they are. */
    public void click(int slot) {
        if (openInventory != null) {
            server.getPluginManager().callEvent(new InventoryClickEvent(this, openInventory, slot));
        }
    }

    /**
     * The player right-clicks an entity: unless a plug-in cancels it, a tamed horse is mounted, or when
     * sneaking its inventory opens.
     */
    public void rightClick(Entity entity) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(this, entity);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !(entity instanceof Horse) || !((Horse) entity).isTamed()) {
            return;
        }
        if (sneaking) {
            openInventory(((InventoryHolder) entity).getInventory());
        } else {
            server.getPluginManager().callEvent(new VehicleEnterEvent((Vehicle) entity, this));
        }
    }

    /** A player's move goes through PlayerMoveEvent. */
    @Override
    public boolean teleport(Location to) {
        server.getPluginManager().callEvent(new PlayerMoveEvent(this, getLocation(), to.clone()));
        return super.teleport(to);
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
