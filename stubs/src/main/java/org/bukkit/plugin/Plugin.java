// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.plugin;

/** A plug-in, as bStats' Metrics takes it. */
public interface Plugin {
}
