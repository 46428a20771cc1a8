// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration(Map<?, ?> values) {
        super(values);
    }

    public FileConfiguration options() {
        return this;
    }

    /** Copying defaults matters only when a configuration is saved, and no plug-in here saves one. */
    public FileConfiguration copyDefaults(boolean value) {
        return this;
    }
}
