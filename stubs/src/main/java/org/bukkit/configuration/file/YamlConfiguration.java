// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<?, ?> values) {
        super(values);
    }

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        Object values = null;
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            values = new Yaml().load(reader);
        } catch (FileNotFoundException e) {
            // no file yet: nothing set
        } catch (Exception e) {
            Logger.getLogger("").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return new YamlConfiguration(values instanceof Map<?, ?> map ? map : Map.of());
    }
}
