// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit;

public enum Material {
    PLAYER_HEAD,
    SKELETON_SKULL,
    WITHER_SKELETON_SKULL,
    ZOMBIE_HEAD,
    CREEPER_HEAD,
    DRAGON_HEAD
}
