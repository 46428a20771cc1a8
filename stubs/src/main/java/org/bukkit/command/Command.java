// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.command;

public interface Command {
}
