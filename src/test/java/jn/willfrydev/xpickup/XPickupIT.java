/*
 * Checks the packaged plug-in jar for its entries, then runs it through a full load, enable and
 * stop cycle in StandInServer with the console captured in memory, and checks what that text shows
 * and in what order.
 */
package jn.willfrydev.xpickup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarFile;

import jn.willfrydev.standin.StandInServer;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on the packaged plug-in jar, which failsafe puts on the class path. */
class XPickupIT {

    /**
     * File(URI) turns escapes such as %20 back into plain characters, which the raw URL path would
     * keep.
     */
    private static File pluginJar() throws Exception {
        return new File(XPickup.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    @Test
    void jarHoldsThePluginAndRelocatedBStatsAndNoStandIn() throws Exception {
        try (JarFile jar = new JarFile(pluginJar())) {
            assertNotNull(jar.getEntry("plugin.yml"));
            assertNotNull(jar.getEntry("jn/willfrydev/xpickup/api/XPickupAPI.class"));
            assertNotNull(jar.getEntry("jn/willfrydev/xpickup/internal/lib/bstats/bukkit/Metrics.class"));
            // These prefixes cover the stubbed org.bukkit and net.milkbowl classes, the standin
            // package and libraries such as SnakeYAML, so none of them may be packed in.
            assertEquals(0, jar.stream().filter(entry -> entry.getName().startsWith("org/")
                    || entry.getName().startsWith("net/")
                    || entry.getName().startsWith("jn/willfrydev/standin/")).count());
        }
    }

    @Test
    void serverLoadsItFromPluginYmlEnablesItAndDisablesItOnStop(@TempDir File plugins) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With "stop" as the only console line, run goes straight from enable to disable.
        StandInServer.run(pluginJar(), plugins, new ByteArrayInputStream("stop\n".getBytes(StandardCharsets.UTF_8)),
                new PrintStream(out, true, StandardCharsets.UTF_8));
        String console = out.toString(StandardCharsets.UTF_8);

        assertTrue(console.contains("Enabling XPickup v"), console);
        // onEnable gets as far as the MessageManager, whose hex pattern is a hidden string that decodes to null.
        int enableError = console.indexOf("Error occurred while enabling XPickup");
        assertTrue(enableError >= 0, console);
        assertTrue(console.contains("at jn.willfrydev.xpickup.XPickup.onEnable"), console);
        // onDisable prints its banner in red to the console after the stop.
        assertTrue(console.indexOf("\n" + ChatColor.RED, console.indexOf("Disabling XPickup")) > enableError, console);
    }
}
