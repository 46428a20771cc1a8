// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.plugin;

public interface ServicesManager {

    /** The provider that a plug-in registered for the service, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
