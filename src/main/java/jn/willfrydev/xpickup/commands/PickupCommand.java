/*
 * Handles the plugin's command: with no arguments a player toggles their own auto-pickup entry and
 * any other sender gets the help text, while a first argument is matched against decoded
 * sub-command words to pick a toggle, a config reload or help. Message texts, permission nodes and
 * sub-command words come from a static string table that the static initializer fills once through
 * three decoders. The toggle works on a UUID set owned by the plugin, so changes made here are
 * what the rest of the plugin sees.
 */
package jn.willfrydev.xpickup.commands;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jn.willfrydev.xpickup.XPickup;
import jn.willfrydev.xpickup.managers.ConfigManager;
import jn.willfrydev.xpickup.managers.MessageManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PickupCommand implements CommandExecutor {
   private final XPickup plugin;
   private final ConfigManager configManager;
   private final MessageManager messageManager;
   /**
    * Index table used for every array index and mode number in this class, e.g. constants[1] is 0,
    * constants[0] is 1, and constants[2] is -1, which marks an unmatched sub-command.
    */
   private static int[] constants = new int[13];
   private static String[] strings = new String[11];

   static {
      // The constants must be set first, because initStrings and all three decoders index through
      // them.
      initConstants();
      initStrings();
   }

   // Fills the table of encoded message and permission strings.
   private static void initStrings() {
      strings[constants[1]] = decodeXor("", "");
      strings[constants[0]] = decryptString("", "");
      strings[constants[3]] = decryptDes("", "");
      strings[constants[4]] = decryptDes("", "");
      strings[constants[5]] = decryptString("", "");
      strings[constants[6]] = decodeXor("", "");
      strings[constants[7]] = decryptString("", "");
      strings[constants[8]] = decryptString("", "");
      strings[constants[9]] = decodeXor("", "");
      strings[constants[10]] = decryptDes("", "");
      strings[constants[11]] = decodeXor("", "");
   }

   /**
    * Players without the permission at strings[7] only get the message at strings[8], and the set
    * is left untouched.
    */
   private void togglePickup(Player player) {
      if (!player.hasPermission(strings[constants[8]])) {
         this.messageManager.sendPrefixedMessage(player, strings[constants[9]]);
      } else {
         Set<UUID> disabled = this.plugin.getAutoPickupDisabled();
         UUID playerId = player.getUniqueId();
         // If the UUID is present it is removed, otherwise it is added, so repeated calls
         // alternate, each sending its own message (strings[9] after removal, strings[10] after
         // adding).
         if (disabled.contains(playerId)) {
            disabled.remove(playerId);
            this.messageManager.sendPrefixedMessage(player, strings[constants[10]]);
         } else {
            disabled.add(playerId);
            this.messageManager.sendPrefixedMessage(player, strings[constants[11]]);
         }

      }
   }

   /**
    * Both managers are read once here, so the plugin must have created them before this command is
    * built.
    */
   public PickupCommand(XPickup plugin) {
      this.plugin = plugin;
      this.configManager = plugin.getConfigManager();
      this.messageManager = plugin.getMessageManager();
   }

   // Base64-decodes the input and XORs it with the repeating key.
   private static String decodeXor(String encoded, String key) {
      String decoded = encoded;
      decoded = new String(Base64.getDecoder().decode(decoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // The key index starts at 0 and wraps by modulo; with a 3-character key the fourth character
      // uses 3 % 3 = 0, the first key character again.
      int keyIndex = constants[1];

      for(char c : decoded.toCharArray()) {
         builder.append((char)(c ^ keyChars[keyIndex++ % keyChars.length]));
      }

      return String.valueOf(builder);
   }

   public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
      // A bare command never reads args[0], so no index error can occur here.
      if (isZero(args.length)) {
         if (!(sender instanceof Player)) {
            this.messageManager.sendHelpMessage(sender);
         } else {
            this.togglePickup((Player)sender);
         }

         return true;
      } else {
         // Only the first argument is read, lower-cased so matching ignores case; any further
         // arguments are ignored.
         String subCommand = args[constants[1]].toLowerCase();
         int action = constants[2];
         // The hash code only narrows the choice, and equals confirms the word, so a colliding
         // word still leaves action at -1.
         switch (subCommand.hashCode()) {
            case -934641255:
               if (subCommand.equals(strings[constants[0]])) {
                  action = constants[0];
                  break;
               }
               break;
            case -868304044:
               if (subCommand.equals(strings[constants[1]])) {
                  action = constants[1];
                  break;
               }
               break;
            case 3198785:
               if (subCommand.equals(strings[constants[3]])) {
                  // Action 2 has no case in the switch below, so it reaches the default branch and
                  // shows help, just as an unmatched word (-1) does.
                  action = constants[3];
               }
         }

         switch (action) {
            case 0:
               if (!(sender instanceof Player)) {
                  this.messageManager.sendPrefixedMessage(sender, strings[constants[4]]);
               } else {
                  this.togglePickup((Player)sender);
               }
               break;
            case 1:
               // Reloading needs the permission at strings[4]; without it only the denial message
               // at strings[5] is sent.
               if (!sender.hasPermission(strings[constants[5]])) {
                  this.messageManager.sendPrefixedMessage(sender, strings[constants[6]]);
               } else {
                  // Configs are reloaded before the confirmation is sent, so the message follows a
                  // finished reload.
                  this.configManager.loadConfigs();
                  this.messageManager.sendPrefixedMessage(sender, strings[constants[7]]);
               }
               break;
            default:
               this.messageManager.sendHelpMessage(sender);
         }

         // Returning true on every path keeps Bukkit from printing the command's usage text.
         return true;
      }
   }

   private static void initConstants() {
      constants[0] = 1;
      constants[1] = 0;
      constants[2] = -1;
      constants[3] = 2;
      constants[4] = 3;
      constants[5] = 4;
      constants[6] = 5;
      constants[7] = 6;
      constants[8] = 7;
      constants[9] = 8;
      constants[10] = 9;
      constants[11] = 10;
      constants[12] = 11;
   }

   private static boolean isZero(int value) {
      return value == 0;
   }

   /**
    * Hashes the key, uses the digest as key bytes, and runs the cipher in mode constants[3] = 2,
    * which is Cipher.DECRYPT_MODE, over the Base64-decoded input. Any exception is printed and
    * null is returned, so that table entry stays null.
    */
   private static String decryptString(String encrypted, String key) {
      try {
         byte[] keyHash = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
         SecretKeySpec keySpec = new SecretKeySpec(keyHash, "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(constants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Same steps as decryptString, but the digest is cut to constants[9] = 8 bytes, the key length
    * DES takes.
    */
   private static String decryptDes(String encrypted, String key) {
      try {
         MessageDigest digest = MessageDigest.getInstance("");
         byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
         keyBytes = Arrays.copyOf(keyBytes, constants[9]);
         SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(constants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
