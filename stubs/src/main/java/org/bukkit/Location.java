// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit;

public interface Location {

    Location add(double x, double y, double z);
}
