package jn.willfrydev.xpickup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jn.willfrydev.xpickup.api.XPickupAPI;
import jn.willfrydev.xpickup.commands.PickupCommand;
import jn.willfrydev.xpickup.commands.PickupTabCompleter;
import org.bstats.bukkit.Metrics;
import jn.willfrydev.xpickup.listeners.PickupListener;
import jn.willfrydev.xpickup.managers.ConfigManager;
import jn.willfrydev.xpickup.managers.MessageManager;
import jn.willfrydev.xpickup.utils.UpdateChecker;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class XPickup extends JavaPlugin {

    /**
     * Small integers used as array indices, cipher settings and boolean flags throughout the
     * class; filled by initIntConstants in the static block.
     */
    private static int[] intConstants;
    /**
     * Message, command and plugin names used by onEnable and the console banner; each entry is
     * produced by one of the three decode helpers.
     */
    private static String[] stringConstants;

    private static XPickup instance;
    private ConfigManager configManager;
    private MessageManager messageManager;
    /**
     * Holds the UUIDs of players whose auto pickup is turned off, so a player who is absent from
     * the set has it on.
     */
    private final Set<UUID> autoPickupDisabled = new HashSet<>();
    /**
     * Stays null unless setupEconomy finds a registered provider, so callers of getEconomy must
     * handle null.
     */
    private Economy econ = null;
    /**
     * Starts false because intConstants[0] is zero: (0xE5 ^ 0xB9) is 0x5C, (0x9F ^ 0xC3) is also
     * 0x5C, and 0x5C & ~0x5C is 0. setUpdateAvailable is its only writer shown.
     */
    private boolean updateAvailable = intConstants[0] != 0;
    private PickupListener pickupListener;
    private XPickupAPI api;

    // The constant tables must be filled before any instance field reads them.
    static {
        initIntConstants();
        initStringConstants();
    }

    // Base64-decodes the text, then XORs each char with the repeating key.
    private static String decodeXorString(String encoded, String key) {
        // The Base64 payload is turned back into UTF-8 text first, and the XOR is then applied per
        // char, not per byte.
        String base64 = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at zero and wraps with the modulo, so a key shorter than the
        // text is reused from its first char.
        int keyIndex = intConstants[0];
        for (char c : base64.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static String decryptDes(String encryptedText, String secretKey) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digest = md.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            // The digest is cut to the length in intConstants[9], which is 8 bytes, the key size
            // DES requires.
            byte[] keyBytes = Arrays.copyOf(digest, intConstants[9]);

            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The mode is 2, which Cipher takes as decrypt mode.
            cipher.init(intConstants[3], secretKeySpec);
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptAes(String encryptedText, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digest = md.digest(key.getBytes(StandardCharsets.UTF_8));

            // Unlike decryptDes, the whole digest is used as the key with no truncation.
            SecretKeySpec secretKey = new SecretKeySpec(digest, "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKey);

            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onEnable() {
        // Set first so that code reached through getInstance during the rest of enable sees this
        // plugin.
        instance = this;
        this.api = new XPickupAPI(this);
        this.configManager = new ConfigManager(this);
        this.messageManager = new MessageManager(this);
        // Configs are loaded before the listener and commands are created, and before
        // isAutoPickupOnByDefault is read below.
        this.configManager.loadConfigs();
        this.pickupListener = new PickupListener(this);
        this.getServer().getPluginManager().registerEvents(this.pickupListener, this);
        // getCommand returns null for a name missing from the plugin descriptor, which would make
        // this call throw.
        this.getCommand(stringConstants[intConstants[0]]).setExecutor(new PickupCommand(this));
        this.getCommand(stringConstants[intConstants[1]]).setTabCompleter(new PickupTabCompleter());

        // Covers players who are already online when the plugin enables; with pickup off by
        // default, each one is put in the disabled set.
        if (!getConfigManager().isAutoPickupOnByDefault()) {
            for (Player p : Bukkit.getOnlinePlayers()) this.autoPickupDisabled.add(p.getUniqueId());
        }
        // 27313 & -1 is 27313, since ANDing with -1 keeps every bit; a zero id would skip metrics.
        int pluginId = intConstants[2];
        if (pluginId != 0) {
            new Metrics(this, pluginId);
        }
        new UpdateChecker(this, stringConstants[intConstants[3]]).check();
        // Runs after listener and command setup, so econ is still null while those are being
        // built.
        setupIntegrations();
        sendAsciiArtToConsole(ChatColor.GREEN, stringConstants[intConstants[4]]);
    }

    @Override
    public void onDisable() {
        sendAsciiArtToConsole(ChatColor.RED, stringConstants[intConstants[5]]);
    }

    private void sendAsciiArtToConsole(ChatColor color, String title) {
        // Five banner lines, each printed with the caller's colour; onEnable passes green and
        // onDisable red.
        String[] logo = {
                stringConstants[intConstants[9]],
                stringConstants[intConstants[10]],
                stringConstants[intConstants[11]],
                stringConstants[intConstants[12]],
                stringConstants[intConstants[13]]
        };
        for (String line : logo) {
            getServer().getConsoleSender().sendMessage(color + line);
        }
        getServer().getConsoleSender().sendMessage(ChatColor.GRAY + stringConstants[intConstants[14]]);
        getServer().getConsoleSender().sendMessage(stringConstants[intConstants[15]]);
        // Only this line carries the title, after the fixed prefix text.
        getServer().getConsoleSender().sendMessage(color + stringConstants[intConstants[16]] + title);
        getServer().getConsoleSender().sendMessage(color + stringConstants[intConstants[17]]);
    }

    private void setupIntegrations() {
        // Economy setup is tried only when the plugin with this name is loaded, so econ stays null
        // without it.
        if (isNotNull(this.getServer().getPluginManager().getPlugin(stringConstants[intConstants[6]]))) {
            if (setupEconomy()) {
                getLogger().info(stringConstants[intConstants[7]]);
            } else {
                getLogger().warning(stringConstants[intConstants[8]]);
            }
        }
    }

    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = this.getServer().getServicesManager().getRegistration(Economy.class);
        // No registration means no provider, so the result is false (0 != 0).
        if (isNull(rsp)) return intConstants[0] != 0;
        this.econ = rsp.getProvider();
        // True only when the registration yields a non-null provider, via 1 != 0; otherwise 0 != 0
        // gives false.
        return (isNotNull(this.econ) ? intConstants[1] : intConstants[0]) != 0;
    }

    public Economy getEconomy() {
        return this.econ;
    }

    public static XPickup getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public PickupListener getPickupListener() {
        return pickupListener;
    }

    /**
     * Returns the live set, not a copy, so adds and removes by callers change plugin state
     * directly.
     */
    public Set<UUID> getAutoPickupDisabled() {
        return autoPickupDisabled;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public XPickupAPI getApi() {
        return api;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static void initStringConstants() {
        // The length comes from intConstants[18], and each index written below is distinct, so
        // every slot from zero to the end is filled exactly once.
        stringConstants = new String[intConstants[18]];
        stringConstants[intConstants[0]] = decodeXorString("", "");
        stringConstants[intConstants[1]] = decryptAes("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decodeXorString("", "");
        stringConstants[intConstants[6]] = decodeXorString("", "");
        stringConstants[intConstants[7]] = decodeXorString("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[9]] = decodeXorString("", "");
        stringConstants[intConstants[10]] = decodeXorString("", "");
        stringConstants[intConstants[11]] = decryptDes("", "");
        stringConstants[intConstants[12]] = decodeXorString("", "");
        stringConstants[intConstants[13]] = decryptDes("", "");
        stringConstants[intConstants[14]] = decryptAes("", "");
        stringConstants[intConstants[15]] = decryptAes("", "");
        stringConstants[intConstants[16]] = decodeXorString("", "");
        stringConstants[intConstants[17]] = decodeXorString("", "");
    }

    private static void initIntConstants() {
        // The XOR expressions are evaluated once here; their results are what the index and cipher
        // lookups above depend on, so changing one entry shifts every lookup that uses it.
        intConstants = new int[19];
        intConstants[0] = (0xE5 ^ 0xB9) & ~(0x9F ^ 0xC3);
        intConstants[1] = 1;
        intConstants[2] = 27313 & -1;
        intConstants[3] = 2;
        intConstants[4] = 3;
        intConstants[5] = 0x47 ^ 0x20 ^ (0x2F ^ 0x4C);
        intConstants[6] = 0xA ^ 0x3B ^ (0xA2 ^ 0x96);
        intConstants[7] = 0x59 ^ 0x5F;
        intConstants[8] = 0xA1 ^ 0xA6;
        intConstants[9] = 0x64 ^ 0x12 ^ (0x60 ^ 0x1E);
        intConstants[10] = 0xFC ^ 0x8F ^ (0xF2 ^ 0x88);
        intConstants[11] = 0x91 ^ 0x9B;
        intConstants[12] = 0x1D ^ 0x58 ^ (0x50 ^ 0x1E);
        intConstants[13] = 0xB5 ^ 0xB9;
        intConstants[14] = 0xAD ^ 0xA0;
        intConstants[15] = 1 ^ 0x4E ^ (0x58 ^ 0x19);
        intConstants[16] = 0x33 ^ 0x3C;
        intConstants[17] = 0x9C ^ 0x8C;
        intConstants[18] = 0xC0 ^ 0xC6 ^ (0xBE ^ 0xA9);
    }
}
