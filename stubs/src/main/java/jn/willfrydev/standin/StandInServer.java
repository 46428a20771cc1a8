// Stand-in for a Bukkit server: loads one plug-in from its jar, enables it, and disables it on "stop".
// It has no world, no players and no console command but stop.
package jn.willfrydev.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler, CommandSender {

    private final PrintStream out;
    private final Logger logger = Logger.getLogger("Server");
    private final Map<String, JavaPlugin> plugins = new HashMap<>();
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService asyncThreads = Executors.newCachedThreadPool();

    private StandInServer(PrintStream out) {
        this.out = out;
    }

    /** Usage: java -jar xpickup-stubs-1.0-server.jar PLUGIN.jar; data folders go under ./plugins. */
    public static void main(String[] args) throws Exception {
        run(new File(args[0]), new File("plugins"), System.in, System.out);
    }

    /** Loads the plug-in in pluginJar, enables it, reads console lines until "stop" or their end, then disables it. */
    public static void run(File pluginJar, File pluginsFolder, InputStream console, PrintStream out) throws Exception {
        StandInServer server = new StandInServer(out);
        server.printLog();
        Bukkit.setServer(server);
        try (URLClassLoader loader = new URLClassLoader(new URL[] {pluginJar.toURI().toURL()}, StandInServer.class.getClassLoader())) {
            PluginDescriptionFile description;
            try (InputStream yaml = loader.findResource("plugin.yml").openStream()) {
                description = new PluginDescriptionFile(yaml);
            }
            String name = description.getName() + " v" + description.getVersion();
            server.logger.info("Loading " + name);
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(server, description, new File(pluginsFolder, description.getName()));
            server.plugins.put(description.getName(), plugin);

            server.logger.info("Enabling " + name);
            try {
                plugin.onEnable();
            } catch (Throwable t) {
                server.logger.log(Level.SEVERE, "Error occurred while enabling " + name, t);
            }
            server.logger.info("Done. Type \"stop\" to stop the server.");
            BufferedReader reader = new BufferedReader(new InputStreamReader(console, StandardCharsets.UTF_8));
            // Unlike a real server, every console line other than stop only gets the
            // unknown-command notice, and the end of input stops the server just as stop does.
            for (String line = reader.readLine(); line != null && !line.trim().equals("stop"); line = reader.readLine()) {
                server.logger.info("Unknown command. The stand-in server knows only \"stop\".");
            }

            server.logger.info("Disabling " + name);
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                server.logger.log(Level.SEVERE, "Error occurred while disabling " + name, t);
            }
        } finally {
            server.mainThread.shutdownNow();
            server.asyncThreads.shutdown();
            server.asyncThreads.awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    /** Log lines of the server and of its plug-ins, as "[LEVEL] [logger] message". */
    private void printLog() {
        LogManager.getLogManager().reset();
        Logger.getLogger("").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public CommandSender getConsoleSender() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // No player ever joins here, so plug-in code that loops over online players does nothing.
        return List.of();
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // No world and no players here: no event is ever fired.
    }

    @Override
    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return null; // only one plug-in runs here, so none registers a service
    }

    @Override
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        // Ticks become wall-clock time on one scheduled thread rather than a tick loop: a delay of
        // 20 waits 1000 ms, and tasks still waiting when run ends are dropped by shutdownNow.
        mainThread.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
    }

    @Override
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        // Async tasks get a cached pool; run waits at most five seconds for them after disable.
        asyncThreads.execute(task);
    }

    /** The console holds every permission. */
    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }
}
