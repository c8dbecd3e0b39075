// The stand-in server's horse: its look, jump, owner and inventory, with an NMS handle that walks it.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftInventoryHorse;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.ItemStack;

import net.minecraft.server.v1_9_R2.EntityInsentient;

/**
 * Fields here are plain values, unlike Bukkit's CraftHorse, which reads and writes the game
 * entity; this stub also accepts a negative jump strength that Bukkit rejects, and setOwner leaves
 * the tamed flag as it is, where Bukkit marks the horse tamed.
 */
public class CraftHorse extends CraftLivingEntity implements Horse {
    private Variant variant = Variant.HORSE;
    private Color color = Color.BROWN;
    private Style style = Style.NONE;
    private double jumpStrength = 0.7;
    private boolean tamed;
    private AnimalTamer owner;
    private final HorseInventory inventory = new CraftInventoryHorse(this);

    public CraftHorse(UUID uuid, Location location) {
        super(uuid, EntityType.HORSE, location);
        handle = new EntityInsentient(this);
    }

    public Variant getVariant() {
        return variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public double getJumpStrength() {
        return jumpStrength;
    }

    public void setJumpStrength(double strength) {
        jumpStrength = strength;
    }

    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tame) {
        tamed = tame;
    }

    public AnimalTamer getOwner() {
        return owner;
    }

    public void setOwner(AnimalTamer tamer) {
        owner = tamer;
    }

    public HorseInventory getInventory() {
        return inventory;
    }

    @Override
    protected List<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        return drops;
    }
}
