// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {

    void registerEvents(Listener listener, JavaPlugin plugin);

    /** The loaded plug-in of that name, or null. */
    JavaPlugin getPlugin(String name);
}
