// The stand-in server's player: op, permissions, the item in hand, and every message it is sent.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;

public class CraftPlayer extends CraftLivingEntity implements Player {
    private final CraftServer server;
    private final String name;
    private boolean op;
    private boolean online = true;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private ItemStack itemInHand = new ItemStack(Material.AIR);

    public CraftPlayer(CraftServer server, String name, UUID uuid, Location location) {
        super(uuid, EntityType.PLAYER, location);
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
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

    public void sendMessage(String[] lines) {
        for (String line : lines) {
            sendMessage(line);
        }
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
            server.broadcastChat(this, message);
        }
    }

    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    public void closeInventory() {
    }

    /** A player's move goes through PlayerMoveEvent, which a listener may cancel. */
    @Override
    public boolean teleport(Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        return super.teleport(to);
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
