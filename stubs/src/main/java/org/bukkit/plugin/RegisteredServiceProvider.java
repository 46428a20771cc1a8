// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.plugin;

public interface RegisteredServiceProvider<T> {

    T getProvider();
}
