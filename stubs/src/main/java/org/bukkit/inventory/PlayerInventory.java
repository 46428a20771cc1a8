// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {

    ItemStack getItemInMainHand();

    /** Gives back, by their index in items, what did not fit. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
