// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit;

public enum GameMode {
    CREATIVE,
    SPECTATOR
}
