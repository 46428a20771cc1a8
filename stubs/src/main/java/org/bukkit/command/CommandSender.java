// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.command;

public interface CommandSender {

    boolean hasPermission(String name);

    void sendMessage(String message);
}
