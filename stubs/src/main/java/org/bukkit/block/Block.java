// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public interface Block {

    Collection<ItemStack> getDrops(ItemStack tool);

    Location getLocation();
}
