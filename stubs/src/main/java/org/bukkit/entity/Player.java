// Stand-in for the Bukkit API: only what XPickup calls.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * Bukkit's Player declares many more methods than this stub.
 */
public interface Player extends CommandSender {

    UUID getUniqueId();

    PlayerInventory getInventory();

    GameMode getGameMode();

    World getWorld();

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    Spigot spigot();

    /**
     * Spigot's real Player.Spigot is a class, not an interface.
     */
    interface Spigot {

        void sendMessage(BaseComponent... components);

        void sendMessage(ChatMessageType position, BaseComponent component);
    }
}
