/*
 * Moves drops straight into a player's inventory instead of the world. Block-break drops are
 * collected at HIGHEST priority with world drops turned off, while mob heads from player kills are
 * pulled out of the death event at MONITOR and handed over two ticks later. Every path passes
 * through shouldAutoPickup, which checks the plugin's shared set of disabled player IDs, a
 * permission, the game mode and an optional world list. It then goes through giveItems, which may
 * charge a per-item economy cost, fills the inventory and drops leftovers at the source location.
 * Permission names, message keys and other text come from a static string table filled by the
 * decoder helpers when the class loads.
 */
package jn.willfrydev.xpickup.listeners;

import jn.willfrydev.xpickup.XPickup;
import jn.willfrydev.xpickup.managers.ConfigManager;
import jn.willfrydev.xpickup.managers.MessageManager;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class PickupListener implements Listener {
    private final XPickup plugin;
    private final ConfigManager configManager;
    private final MessageManager messageManager;

    public PickupListener(XPickup plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.messageManager = plugin.getMessageManager();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        // Only deaths credited to a player killer are handled; environmental deaths keep their
        // normal drops.
        if (event.getEntity().getKiller() == null) return;

        final Player killer = event.getEntity().getKiller();
        if (!shouldAutoPickup(killer)) return;
        final Location location = event.getEntity().getLocation();
        final java.util.List<ItemStack> drops = new java.util.ArrayList<>();
        // The && means drops.add runs only for mob heads, and because add returns true each head
        // is both captured and removed from the world drops, while every other drop stays with the
        // event.
        event.getDrops().removeIf(item -> isMobHead(item.getType()) && drops.add(item));
        // The location is captured now at death, and the captured heads are given two ticks after
        // the event; the giveItems result is ignored here.
        new BukkitRunnable() {
            @Override
            public void run() {
                giveItems(killer, drops, location);
            }
        }.runTaskLater(plugin, 2L);
    }

    /**
     * Decides which drops the death handler takes; any material not listed here falls to the
     * default and stays in the world.
     */
    private boolean isMobHead(org.bukkit.Material material) {
        switch (material) {
            case PLAYER_HEAD:
            case SKELETON_SKULL:
            case WITHER_SKELETON_SKULL:
            case ZOMBIE_HEAD:
            case CREEPER_HEAD:
            case DRAGON_HEAD:
                return true;
            default:
                return false;
        }
    }

    /**
     * ignoreCancelled skips breaks other plugins already cancelled, and the drop switch-off is
     * passed as a callback so handleBlockBreak does not depend on the event type.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        handleBlockBreak(
                event.getPlayer(),
                event.getBlock(),
                () -> event.setDropItems(false));
    }

    /**
     * Public entry for other callers; returns true only when at least one item actually reached
     * the inventory.
     */
    public boolean handleItemCollection(Player player, java.util.Collection<ItemStack> items, Location location) {
        if (!shouldAutoPickup(player)) return false;
        if (items == null || items.isEmpty()) return false;
        return giveItems(player, items, location);
    }

    public void handleBlockBreak(Player player, org.bukkit.block.Block block, Runnable cancelEvent) {
        if (!shouldAutoPickup(player)) return;

        // Drops are computed for the tool in the main hand, so they match what this break would
        // normally produce.
        java.util.Collection<ItemStack> drops =
                block.getDrops(player.getInventory().getItemInMainHand());
        // With no drops the event is left untouched.
        if (drops.isEmpty()) return;

        // World drops are switched off before giving, which is safe because giveItems drops back
        // at the block anything it cannot pay for or fit.
        cancelEvent.run();
        giveItems(player, drops, block.getLocation());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // The clickable update notice is sent 40 ticks after join.
        if (player.hasPermission(STRINGS[0]) && plugin.isUpdateAvailable()) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                String message =
                        messageManager.getPrefixedMessage(STRINGS[11]);
                String colorizedMessage = messageManager.colorize(message);
                BaseComponent[] components = TextComponent.fromLegacyText(colorizedMessage);

                ClickEvent clickEvent =
                        new ClickEvent(ClickEvent.Action.OPEN_URL, STRINGS[12]);

                // fromLegacyText splits colored text into several components, so each one gets the
                // click event to make the whole line clickable.
                for (BaseComponent component : components) {
                    component.setClickEvent(clickEvent);
                }

                player.spigot().sendMessage(components);
            }, 40L);
        }

        // The toggle is reset from the configured default on every join, so a per-player choice
        // held in the shared set does not survive a rejoin here.
        if (configManager.isAutoPickupOnByDefault()) {
            plugin.getAutoPickupDisabled().remove(player.getUniqueId());
        } else {
            plugin.getAutoPickupDisabled().add(player.getUniqueId());
        }
    }

    /**
     * Checks run in order and the first failure refuses pickup: disabled set, permission, then
     * creative or spectator mode.
     */
    private boolean shouldAutoPickup(Player player) {
        if (plugin.getAutoPickupDisabled().contains(player.getUniqueId())) return false;
        if (!player.hasPermission(STRINGS[4])) return false;
        if (player.getGameMode() == org.bukkit.GameMode.CREATIVE
                || player.getGameMode() == org.bukkit.GameMode.SPECTATOR) return false;

        if (configManager.isWorldControlEnabled()) {
            String currentWorld = player.getWorld().getName();
            java.util.List<String> worldList = configManager.getWorldsList();
            String controlMode = configManager.getWorldsControlMode();

            // One control mode allows only listed worlds and the other excludes listed worlds; any
            // other mode value leaves every world allowed.
            if (STRINGS[5].equals(controlMode)) {

                if (!worldList.contains(currentWorld)) return false;
            } else if (STRINGS[6].equals(controlMode)) {

                if (worldList.contains(currentWorld)) return false;
            }
        }

        return true;
    }

    private boolean giveItems(Player player, java.util.Collection<ItemStack> items, Location location) {
        if (items == null || items.isEmpty()) return false;

        // Stays 0 when the economy is off or missing, which later skips the withdrawal.
        double costPerItem = 0;
        if (configManager.isVaultEnabled() && plugin.getEconomy() != null) {
            costPerItem = configManager.getVaultCostPerItem();
            // Cost counts stacks, not item amounts: three stacks at 0.5 each need a balance of
            // 1.5.
            double totalCost = costPerItem * items.size();

            if (totalCost > 0) {
                // A player who cannot afford the whole batch gets nothing, and every item is
                // dropped at the source location.
                if (!plugin.getEconomy().has(player, totalCost)) {
                    String formattedCost = String.format(STRINGS[1], totalCost);
                    String noMoneyMsg =
                            messageManager.getPrefixedMessage(STRINGS[2])
                                    .replace(STRINGS[3], formattedCost);
                    player.sendMessage(messageManager.colorize(noMoneyMsg));
                    for (ItemStack item : items) {
                        player.getWorld().dropItemNaturally(location, item);
                    }
                    return false;
                }
            }
        }

        // addItem returns the stacks it could not fit, including the leftover part of a stack that
        // only partly fit.
        java.util.HashMap<Integer, ItemStack> remaining =
                player.getInventory().addItem(
                        items.toArray(new ItemStack[0]));

        // Only stacks that fit completely are charged: four stacks with one left over cost three
        // times costPerItem.
        boolean itemsTransferred = items.size() > remaining.size();
        if (itemsTransferred) {
            if (costPerItem > 0) {
                plugin.getEconomy().withdrawPlayer(player, costPerItem * (items.size() - remaining.size()));
            }
            playEffects(player);
        }
        // Leftovers land at the source location, not at the player.
        if (!remaining.isEmpty()) {
            for (ItemStack remainingItem : remaining.values()) {
                player.getWorld().dropItemNaturally(location, remainingItem);
            }
            messageManager.handleFullInventoryMessages(player);
        }

        return itemsTransferred;
    }

    /**
     * Config names are upper-cased to match the enum constants; an unknown name logs a warning on
     * each pickup instead of throwing.
     */
    private void playEffects(Player player) {
        if (configManager.isSoundEnabled()) {
            try {
                Sound sound =
                        Sound.valueOf(configManager.getSoundName().toUpperCase());
                player.playSound(
                        player.getLocation(),
                        sound,
                        configManager.getSoundVolume(),
                        configManager.getSoundPitch());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning(
                        STRINGS[7] + configManager.getSoundName() + STRINGS[8]);
            }
        }
        if (configManager.isParticlesEnabled()) {
            try {
                Particle particle =
                        Particle.valueOf(configManager.getParticleName().toUpperCase());
                // Particles spawn one block above the player's feet with a 0.3 spread on each axis
                // and zero speed.
                player.spawnParticle(
                        particle,
                        player.getLocation().add(0, 1, 0),
                        configManager.getParticleCount(),
                        0.3,
                        0.3,
                        0.3,
                        0);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning(
                        STRINGS[9] + configManager.getParticleName() + STRINGS[10]);
            }
        }
    }

    // Index values used by the string table and the decoders below.
    private static final int[] NUMBERS = new int[14];

    static {
        NUMBERS[0] = 0;
        NUMBERS[1] = 1;
        NUMBERS[2] = 2;
        NUMBERS[3] = 3;
        NUMBERS[4] = 1 ^ 5;
        NUMBERS[5] = 5;
        NUMBERS[6] = 6;
        NUMBERS[7] = 7;
        NUMBERS[8] = 8;
        NUMBERS[9] = 9;
        NUMBERS[10] = 10;
        NUMBERS[11] = (37 + 121 - 53 + 85) ^ (140 + 155 - 223 + 109);
        NUMBERS[12] = 12;
        NUMBERS[13] = 13;
    }
    /**
     * Holds 13 entries, indices 0 to 12, each filled by the next static block. That block runs
     * after the one filling NUMBERS, because static initializers run in source order.
     */
    private static final String[] STRINGS = new String[NUMBERS[13]];

    static {

        // Each entry is decoded once when the class loads. An AES or DES failure leaves null,
        // while invalid Base64 in a decodeXor call throws and fails class loading.
        STRINGS[NUMBERS[0]] = decryptAes(""
                                           , "");

        STRINGS[NUMBERS[1]] = decodeXor(""
                                          , "");

        STRINGS[NUMBERS[2]] = decodeXor(""
                                          , "");

        STRINGS[NUMBERS[3]] = decodeXor(""
                                          , "");

        STRINGS[NUMBERS[4]] = decryptAes(""
                                           , "");

        STRINGS[NUMBERS[5]] = decodeXor(""
                                          , "");

        STRINGS[NUMBERS[6]] = decodeXor(""
                                          , "");

        STRINGS[NUMBERS[7]] = decryptAes(""
                                           , "");

        STRINGS[NUMBERS[8]] = decodeXor(""
                                          , "");

        STRINGS[NUMBERS[9]] = decryptDes(""
                                           , "");

        STRINGS[NUMBERS[10]] = decryptDes(""
                                            , "");

        STRINGS[NUMBERS[11]] = decodeXor(""
                                           , "");

        STRINGS[NUMBERS[12]] = decryptDes(""
                                            , "");
    }

    /**
     * The key is the digest of the passphrase's UTF-8 bytes. The cipher is initialised with mode
     * 2, which is Cipher.DECRYPT_MODE, and then applied to the Base64-decoded input. Any exception
     * prints a stack trace and yields null.
     */
    static private String decryptAes(String b64, String sz) {

        try {
            javax.crypto.spec.SecretKeySpec sk = new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest.getInstance("")
                                                                                             .digest(sz.getBytes(
                                                        java.nio.charset.StandardCharsets.UTF_8)), "");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("");
            cipher.init(NUMBERS[2], sk);
            return new String(cipher.doFinal(
                    java.util.Base64.getDecoder().decode(b64.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
                    , java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static private String decryptDes(String b64, String sz) {

        try {
            // DES needs an 8-byte key, so the digest is cut or zero-padded to NUMBERS[8] bytes.
            javax.crypto.spec.SecretKeySpec sk = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("")
                                                                                               .digest(sz.getBytes(java.nio
                                                                                                                           .charset.StandardCharsets.UTF_8)), NUMBERS[8]), "DES");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            cipher.init(NUMBERS[2], sk);
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(b64.getBytes(java.nio.charset
                                                                                                       .StandardCharsets.UTF_8)))
                    , java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    // Base64-decodes the input, then XORs each char with the repeating key.
    static private String decodeXor(String b64, String sz) {

        // Unlike the other two decoders this one catches nothing, so a decoding error propagates
        // to the caller.
        b64 = new String(java.util.Base64.getDecoder().decode(b64.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                         java.nio.charset.StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] szArr = sz.toCharArray();
        int x = NUMBERS[0];
        for (char data : b64.toCharArray()) {
            // The key index wraps with modulo: with a three-character key, the fifth character, at
            // index 4, uses key character 4 % 3 = 1.
            sb.append((char) (data ^ szArr[x % szArr.length]));
            x++;
        }
        return String.valueOf(sb);
    }
}
