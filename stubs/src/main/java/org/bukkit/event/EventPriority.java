// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    HIGHEST,
    MONITOR
}
