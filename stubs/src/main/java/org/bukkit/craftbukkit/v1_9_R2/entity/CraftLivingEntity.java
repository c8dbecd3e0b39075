// The stand-in server's living entity: health, potion effects, and damage and death as the game deals them.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import net.minecraft.server.v1_9_R2.EntityLiving;

/**
 * Health is a plain field, and setHealth in this stub takes any value, unlike Bukkit, which throws
 * for health below zero or above the maximum; setMaxHealth likewise checks nothing and leaves the
 * current health above a lowered maximum.
 */
public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20;
    private double maxHealth = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public CraftLivingEntity(UUID uuid, EntityType type, Location location) {
        super(uuid, type, location);
        handle = new EntityLiving(this);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double health) {
        maxHealth = health;
    }

    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        if (effects.containsKey(effect.getType()) && !force) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** The game's part: damage from a cause (and an entity), through the damage event; death at no health. */
    public void damage(double amount, DamageCause cause, Entity damager) {
        EntityDamageEvent event = damager == null ? new EntityDamageEvent(this, cause, amount)
                : new EntityDamageByEntityEvent(damager, this, cause, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || !isValid()) {
            return;
        }
        health -= event.getDamage();
        if (health <= 0) {
            health = 0;
            EntityDeathEvent death = new EntityDeathEvent(this, getDrops(), 1);
            Bukkit.getPluginManager().callEvent(death);
            for (ItemStack drop : death.getDrops()) {
                getWorld().dropItemNaturally(getLocation(), drop);
            }
            remove();
        }
    }

    /** What the entity drops when it dies. */
    protected List<ItemStack> getDrops() {
        return new ArrayList<>();
    }
}
