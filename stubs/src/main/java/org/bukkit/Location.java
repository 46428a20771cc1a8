// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit;

import org.bukkit.block.Block;

public interface Location {

    Block getBlock();

    Location add(double x, double y, double z);
}
