// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.command;

/** A command that a plug-in's plugin.yml declares. */
public class PluginCommand {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }
}
