// Stand-in for NMS v1_9_R2's navigation: walks its mob toward a target, a step each server tick.
package net.minecraft.server.v1_9_R2;

import org.bukkit.Location;

public class NavigationAbstract {
    private final EntityInsentient entity;
    private Location target;
    private double speed;

    public NavigationAbstract(EntityInsentient entity) {
        this.entity = entity;
    }

    /** Sets a target to walk to at a speed in blocks a tick. */
    public boolean a(double x, double y, double z, double speed) {
        target = new Location(entity.getBukkitEntity().getWorld(), x, y, z);
        this.speed = speed;
        return true;
    }

    /** The server's part, each tick: one step toward the target. */
    public void tick() {
        if (target != null && entity.getBukkitEntity().isValid() && step(entity.getBukkitEntity(), target, speed)) {
            target = null;
        }
    }

    /**
     * Moves an entity one step of the given length toward a target (straight there from another world);
     * true when it has arrived.
     */
    public static boolean step(org.bukkit.entity.Entity walker, Location target, double speed) {
        Location at = walker.getLocation();
        if (at.getWorld() != target.getWorld() || at.distance(target) <= speed) {
            walker.teleport(target);
            return true;
        }
        double scale = speed / at.distance(target);
        walker.teleport(at.add((target.getX() - at.getX()) * scale, (target.getY() - at.getY()) * scale,
                (target.getZ() - at.getZ()) * scale));
        return false;
    }
}
