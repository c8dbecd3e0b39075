// Stand-in for Bukkit's Material: the blocks and items that the parts name, with their legacy ids.
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAND(12), GRAVEL(13), LOG(17), WOOL(35),
    CHEST(54), LEVER(69), IRON_FENCE(101), STAINED_GLASS_PANE(160), REDSTONE_BLOCK(152), ARROW(262),
    DIAMOND(264), SADDLE(329), EGG(344), COMPASS(345), GOLD_NUGGET(371), MAP(395), SKULL_ITEM(397),
    REDSTONE_COMPARATOR(404), IRON_BARDING(417), GOLD_BARDING(418), DIAMOND_BARDING(419), LEASH(420);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    @Deprecated
    public int getId() {
        return id;
    }

    @Deprecated
    public static Material getMaterial(int id) {
        // An id not listed here gives null even where Bukkit knows the material.
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }
}
