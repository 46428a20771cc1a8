// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.inventory;

public interface ItemStack {
}
