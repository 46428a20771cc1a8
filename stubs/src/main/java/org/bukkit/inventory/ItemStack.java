// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public interface ItemStack {

    Material getType();
}
