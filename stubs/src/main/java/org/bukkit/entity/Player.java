// Stand-in for Bukkit's Player: an online player, a sender of commands and a living entity.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public interface Player extends LivingEntity, CommandSender, OfflinePlayer {
    @Deprecated
    ItemStack getItemInHand();

    @Deprecated
    void setItemInHand(ItemStack item);

    void chat(String message);

    boolean isSneaking();

    void openInventory(Inventory inventory);

    Inventory getOpenInventory();

    void closeInventory();
}
