// Stand-in for Bukkit's SkullType: the kinds of head item, by damage value.
package org.bukkit;

public enum SkullType {
    SKELETON, WITHER, ZOMBIE, PLAYER, CREEPER
}
