// Stand-in for Bukkit's Horse (1.9): a tameable, rideable animal with a look, a jump and an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.InventoryHolder;

public interface Horse extends LivingEntity, Tameable, Vehicle, InventoryHolder {
    enum Variant {
        HORSE, DONKEY, MULE, UNDEAD_HORSE, SKELETON_HORSE
    }

    enum Color {
        WHITE, CREAMY, CHESTNUT, BROWN, BLACK, GRAY, DARK_BROWN
    }

    enum Style {
        NONE, WHITE, WHITEFIELD, WHITE_DOTS, BLACK_DOTS
    }

    Variant getVariant();

    void setVariant(Variant variant);

    Color getColor();

    void setColor(Color color);

    Style getStyle();

    void setStyle(Style style);

    double getJumpStrength();

    void setJumpStrength(double strength);

    HorseInventory getInventory();
}
