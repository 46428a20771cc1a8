/*
 * Supplies the plugin's settings and message texts from two YAML sources: the plugin's main
 * config, and a messages file that loadConfigs creates and loads from the data folder. Every key
 * it looks up comes from a static string table filled once when the class loads. Each entry is
 * produced by Base64-decoding text and then either XOR-ing it with a repeating key or decrypting
 * it with a cipher keyed by a message digest. loadConfigs must run before getMessage or
 * getHelpMessage, because it is the only place messagesConfig is assigned. The settings getters
 * instead read plugin.getConfig() on every call.
 */
package jn.willfrydev.xpickup.managers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jn.willfrydev.xpickup.XPickup;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final XPickup plugin;
    /**
     * Stays null until loadConfigs runs, so message lookups before that point would dereference
     * null.
     */
    private FileConfiguration messagesConfig;
    private File messagesFile;

    /**
     * Lookup keys, default values and the missing-message marker, all addressed by fixed index;
     * the static block assigns all 21 slots.
     */
    private static String[] stringConstants;
    /**
     * Only three values are read here: index 1 is 0 (the XOR start position), index 2 is 2 (the
     * cipher mode, Cipher.DECRYPT_MODE) and index 8 is 8 (the DES key length in bytes).
     */
    private static int[] intConstants;

    public ConfigManager(XPickup plugin) {
        this.plugin = plugin;
    }

    /**
     * copyDefaults(true) merges bundled default values into the in-memory config, and
     * saveDefaultConfig writes config.yml only when none exists yet. The messages file is then
     * looked up under the data folder by one table entry. When it is missing, the bundled resource
     * named by another entry is saved without replacing anything. Only after that is the file
     * parsed.
     */
    public void loadConfigs() {
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveDefaultConfig();

        messagesFile = new File(plugin.getDataFolder(), stringConstants[1]);
        if (!messagesFile.exists()) {
            plugin.saveResource(stringConstants[0], false);
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    /**
     * A key that is absent from the messages file does not come back as null: the result is a
     * marker string followed by the key itself, so the missing key shows up in the output.
     */
    public String getMessage(String key) {
        String message = messagesConfig.getString(key);
        return isNull(message) ? stringConstants[19] + key : message;
    }

    public boolean isWorldControlEnabled() {
        return plugin.getConfig().getBoolean(stringConstants[2]);
    }

    public List<String> getWorldsList() {
        return plugin.getConfig().getStringList(stringConstants[5]);
    }

    /**
     * The stored value, or the table default when the path is absent, is upper-cased before it is
     * returned.
     */
    public String getWorldsControlMode() {
        return plugin.getConfig().getString(stringConstants[3], stringConstants[4]).toUpperCase();
    }

    public boolean isAutoPickupOnByDefault() {
        return plugin.getConfig().getBoolean(stringConstants[6]);
    }

    public boolean isSoundEnabled() {
        return plugin.getConfig().getBoolean(stringConstants[7]);
    }

    public String getSoundName() {
        return plugin.getConfig().getString(stringConstants[8]);
    }

    /**
     * Bukkit's getDouble returns 0.0 for a missing path, which is then narrowed to float;
     * getSoundPitch behaves the same way.
     */
    public float getSoundVolume() {
        return (float) plugin.getConfig().getDouble(stringConstants[9]);
    }

    public float getSoundPitch() {
        return (float) plugin.getConfig().getDouble(stringConstants[10]);
    }

    public boolean isParticlesEnabled() {
        return plugin.getConfig().getBoolean(stringConstants[11]);
    }

    public String getParticleName() {
        return plugin.getConfig().getString(stringConstants[12]);
    }

    /**
     * A missing or non-numeric value yields 0.
     */
    public int getParticleCount() {
        return plugin.getConfig().getInt(stringConstants[13]);
    }

    public boolean useChatForFullInv() {
        return plugin.getConfig().getBoolean(stringConstants[14]);
    }

    public boolean useActionbarForFullInv() {
        return plugin.getConfig().getBoolean(stringConstants[15]);
    }

    public boolean isTitleForFullInvEnabled() {
        return plugin.getConfig().getBoolean(stringConstants[16]);
    }

    public boolean isVaultEnabled() {
        return plugin.getConfig().getBoolean(stringConstants[17]);
    }

    /**
     * Read as a double with no explicit default, so an absent entry means a cost of 0.0.
     */
    public double getVaultCostPerItem() {
        return plugin.getConfig().getDouble(stringConstants[18]);
    }

    public List<String> getHelpMessage() {
        return messagesConfig.getStringList(stringConstants[20]);
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    /**
     * Hashes the UTF-8 key with a MessageDigest and uses the whole digest as the key bytes. It
     * then Base64-decodes the input, decrypts it in mode 2 and reads the plaintext as UTF-8. Any
     * failure prints the stack trace and returns null, so that table slot would hold null.
     */
    private static String decryptDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDigestKey, except the digest is cut to its first 8 bytes, because DES
     * needs an 8-byte key.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Starts at key position 0. For key "ab" and three decoded chars c0, c1, c2, the loop XORs
        // them with 'a', 'b', 'a' because of the modulo.
        int i = intConstants[1];
        for (char ch : encoded.toCharArray()) {
            result.append((char) (ch ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(result);
    }

    /**
     * Slots 0 to 3 take the values 1, 0, 2 and 3 from string lengths; every later slot holds its
     * own index.
     */
    private static void initInts() {
        intConstants = new int[22];
        intConstants[0] = " ".length();
        intConstants[1] = " ".length() - " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
        intConstants[16] = 16;
        intConstants[17] = 17;
        intConstants[18] = 18;
        intConstants[19] = 19;
        intConstants[20] = 20;
        intConstants[21] = 21;
    }

    /**
     * Each slot is assigned exactly once, and every index the getters read (0 through 20) is
     * filled here.
     */
    private static void initStrings() {
        stringConstants = new String[21];
        stringConstants[1] = decodeXor("", "");
        stringConstants[0] = decryptDigestKey("", "");
        stringConstants[2] = decodeXor("", "");
        stringConstants[3] = decryptDes("", "");
        stringConstants[4] = decryptDigestKey("", "");
        stringConstants[5] = decryptDigestKey("", "");
        stringConstants[6] = decodeXor("", "");
        stringConstants[7] = decryptDes("", "");
        stringConstants[8] = decryptDigestKey("", "");
        stringConstants[9] = decryptDes("", "");
        stringConstants[10] = decryptDes("", "");
        stringConstants[11] = decryptDigestKey("", "");
        stringConstants[12] = decryptDigestKey("", "");
        stringConstants[13] = decryptDigestKey("", "");
        stringConstants[14] = decodeXor("", "");
        stringConstants[15] = decryptDigestKey("", "");
        stringConstants[16] = decodeXor("", "");
        stringConstants[17] = decryptDigestKey("", "");
        stringConstants[18] = decodeXor("", "");
        stringConstants[19] = decryptDigestKey("", "");
        stringConstants[20] = decryptDigestKey("", "");
    }

    static {
        // initInts has to come first, because all three decoding helpers called by initStrings
        // read intConstants.
        initInts();
        initStrings();
    }
}
