// Stand-in for Bukkit's Tameable: an animal that can be tamed and owned.
package org.bukkit.entity;

public interface Tameable {
    boolean isTamed();

    void setTamed(boolean tame);

    AnimalTamer getOwner();

    void setOwner(AnimalTamer tamer);
}
