// Stand-in for zQuest's Gerekli helpers: names and lores an item, with & colour codes.
package me.Zindev.zquest;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Gerekli {
    private Gerekli() {
    }

    public static ItemStack yapEsya(ItemStack item, String name, List<String> lore, short data) {
        ItemStack made = item.clone();
        made.setDurability(data);
        ItemMeta meta = made.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        List<String> lines = new ArrayList<>();
        for (String line : lore) {
            lines.add(ChatColor.translateAlternateColorCodes('&', line));
        }
        meta.setLore(lines);
        made.setItemMeta(meta);
        return made;
    }
}
