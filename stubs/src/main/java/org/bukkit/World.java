// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {

    String getName();

    void dropItemNaturally(Location location, ItemStack item);
}
