// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit;

/** The plug-in names no particle: it only looks one up with valueOf. */
public enum Particle {
}
