/*
 * Turns message text into coloured output and delivers it to command senders and players. colorize
 * first expands each match of hexPattern into a sequence of section-sign-separated characters,
 * then lets Bukkit's ChatColor translate '&' codes, and every send path goes through it. Texts
 * come from the ConfigManager taken from the plugin at construction; prefixed messages prepend the
 * entry stored under a fixed prefix key. For a full inventory, the same prefixed text can go to
 * chat and to the action bar, plus a title read from a plugin-config section, each enabled by its
 * own ConfigManager flag.
 */
package jn.willfrydev.xpickup.managers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jn.willfrydev.xpickup.XPickup;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class MessageManager {

    private final XPickup plugin;
    /**
     * Captured once in the constructor, so the plugin's ConfigManager must already exist when this
     * manager is built.
     */
    private final ConfigManager configManager;
    /**
     * Compiled per instance from the static table, which the static block has filled before any
     * constructor can run.
     */
    private final Pattern hexPattern = Pattern.compile(stringConstants[0]);

    /**
     * Only indices 0, 1, 3, 5, 6, 7, 9 to 14 and 16 are assigned, and those are exactly the ones
     * read in this class.
     */
    private static String[] stringConstants;
    private static int[] intConstants;

    public MessageManager(XPickup plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    public String colorize(String message) {
        if (nonNull(message) && !message.isEmpty()) {
            Matcher matcher = hexPattern.matcher(message);
            // Capacity is the message length plus 32, as headroom: each six-character match grows
            // to a prefix plus eleven characters.
            StringBuffer buffer = new StringBuffer(message.length() + intConstants[2]);

            // Expand each hex color match into a section-sign sequence, one per digit
            while (matcher.find()) {
                // Group 1 of the pattern must hold at least six characters, since charAt(0)
                // through charAt(5) are read from it.
                String hex = matcher.group(intConstants[1]);
                StringBuilder replacement = new StringBuilder().append(stringConstants[3]);
                // (char) 167 is '§', so a group "a1b2c3" becomes the table prefix followed by
                // "a§1§b§2§c§3".
                replacement.append(hex.charAt(0))
                        .append((char) intConstants[4])
                        .append(hex.charAt(1))
                        .append((char) intConstants[4])
                        .append(hex.charAt(2))
                        .append((char) intConstants[4])
                        .append(hex.charAt(3))
                        .append((char) intConstants[4])
                        .append(hex.charAt(4))
                        .append((char) intConstants[4])
                        .append(hex.charAt(5));
                // appendReplacement copies the text between matches into the buffer, and
                // appendTail adds whatever follows the last match.
                matcher.appendReplacement(buffer, replacement.toString());
            }
            matcher.appendTail(buffer);
            // (char) 38 is '&', so any remaining "&x" codes are converted to Bukkit colour codes
            // after the hex expansion.
            return ChatColor.translateAlternateColorCodes((char) intConstants[8], buffer.toString());
        }
        // Null and empty input both return this table entry rather than the input.
        return stringConstants[1];
    }

    public String getPrefixedMessage(String key) {
        // Both parts go through ConfigManager.getMessage, so a missing prefix or key shows up as
        // the missing-message marker plus that key.
        return getMessage(stringConstants[5]) + getMessage(key);
    }

    public void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(colorize(message));
    }

    public void sendPrefixedMessage(CommandSender sender, String key) {
        sendMessage(sender, getPrefixedMessage(key));
    }

    public String getMessage(String key) {
        return configManager.getMessage(key);
    }

    public void sendHelpMessage(CommandSender sender) {
        // Each line is coloured and sent separately, in file order; an empty list sends nothing.
        List<String> helpLines = configManager.getHelpMessage();
        for (String line : helpLines) {
            sendMessage(sender, line);
        }
    }

    public void handleFullInventoryMessages(Player player) {
        // Built once and reused for chat and the action bar; the title does not use this text.
        String message = getPrefixedMessage(stringConstants[6]);

        // The three checks are independent, so any combination of chat, action bar and title can
        // fire for one call.
        if (configManager.useChatForFullInv()) {
            player.sendMessage(colorize(message));
        }

        if (configManager.useActionbarForFullInv()) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(colorize(message)));
        }

        if (configManager.isTitleForFullInvEnabled()) {
            sendFullInventoryTitle(player);
        }
    }

    private void sendFullInventoryTitle(Player player) {
        // Read from the main plugin config, not from the messages file; without this section the
        // title is skipped silently.
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(stringConstants[7]);

        if (isNull(section)) {
            return;
        }

        // Missing title or subtitle entries fall back to table defaults before they are coloured.
        String title = colorize(section.getString(stringConstants[9], stringConstants[10]));
        String subtitle = colorize(section.getString(stringConstants[11], stringConstants[12]));
        // fadeIn and fadeOut default to 10 ticks and stay defaults to 40 ticks, the tick units
        // Player.sendTitle takes.
        int fadeIn = section.getInt(stringConstants[13], intConstants[13]);
        int stay = section.getInt(stringConstants[14], intConstants[15]);
        int fadeOut = section.getInt(stringConstants[16], intConstants[13]);

        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }

    private static boolean isNull(Object value) {
        return value == null;
    }

    /**
     * Same decryption flow as in ConfigManager: the digest is cut to 8 bytes for DES, mode 2 is
     * decrypt, and any failure prints the stack trace and returns null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean nonNull(Object value) {
        return value != null;
    }

    /**
     * Uses the full digest as the key, and like decryptDes it returns null after printing the
     * stack trace on any failure.
     */
    private static String decryptDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], keySpec);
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
        // Key position starts at 0 and wraps with the modulo, so a three-character key is reused
        // every three characters.
        int index = intConstants[0];
        for (char ch : encoded.toCharArray()) {
            result.append((char) (ch ^ keyChars[index % keyChars.length]));
            index++;
        }
        return String.valueOf(result);
    }

    /**
     * Besides the counters, the table holds colorize's buffer headroom (32), the separator (167)
     * and the colour-code character (38), the title defaults (10 and 40), the cipher mode (2) and
     * the DES key length (8).
     */
    private static void initInts() {
        intConstants = new int[18];
        intConstants[0] = 0;
        intConstants[1] = " ".length();
        intConstants[2] = 32;
        intConstants[3] = "  ".length();
        intConstants[4] = 167;
        intConstants[5] = "   ".length();
        intConstants[6] = 4;
        intConstants[7] = 5;
        intConstants[8] = 38;
        intConstants[9] = 6;
        intConstants[10] = 7;
        intConstants[11] = 8;
        intConstants[12] = 9;
        intConstants[13] = 10;
        intConstants[14] = 11;
        intConstants[15] = 40;
        intConstants[16] = 12;
        intConstants[17] = 13;
    }

    /**
     * The table is sized for 21 entries; slots that are never assigned stay null.
     */
    private static void initStrings() {
        stringConstants = new String[21];
        stringConstants[0] = decryptDigestKey("", "");
        stringConstants[1] = decryptDigestKey("", "");
        stringConstants[3] = decodeXor("", "");
        stringConstants[5] = decryptDes("", "");
        stringConstants[6] = decryptDes("", "");
        stringConstants[7] = decodeXor("", "");
        stringConstants[9] = decryptDigestKey("", "");
        stringConstants[10] = decodeXor("", "");
        stringConstants[11] = decryptDes("", "");
        stringConstants[12] = decodeXor("", "");
        stringConstants[13] = decodeXor("", "");
        stringConstants[14] = decryptDigestKey("", "");
        stringConstants[16] = decodeXor("", "");
    }

    static {
        // Runs before any instance exists, and initInts must precede initStrings because the
        // decoding helpers read intConstants.
        MessageManager.initInts();
        MessageManager.initStrings();
    }
}
