// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.entity;

import org.bukkit.Location;

public interface LivingEntity {

    Player getKiller();

    Location getLocation();
}
