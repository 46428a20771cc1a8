/*
 * Offers completions for the first argument of the plugin's command from a fixed list of three
 * decoded sub-command words, dropping the two that need a permission the sender lacks. The static
 * initializer fills the index table, then the string table through three decoders, and then builds
 * the sub-command list from table entries 4 to 6. Every other argument position gets an empty
 * list.
 */
package jn.willfrydev.xpickup.commands;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

public class PickupTabCompleter implements TabCompleter {
   private static final List<String> SUB_COMMANDS;
   /**
    * Index table for array slots, sizes and the cipher mode, e.g. constants[1] is 0 and
    * constants[8] is 8.
    */
   private static int[] constants = new int[9];
   private static String[] strings = new String[7];

   static {
      initConstants();
      initStrings();
      // The list is built only after initStrings, since it reads entries 4, 5 and 6; Arrays.asList
      // makes it fixed-size.
      String[] subCommands = new String[constants[3]];
      subCommands[constants[1]] = strings[constants[4]];
      subCommands[constants[0]] = strings[constants[5]];
      subCommands[constants[2]] = strings[constants[6]];
      SUB_COMMANDS = Arrays.asList(subCommands);
   }

   private static String decryptString(String encrypted, String key) {
      try {
         byte[] keyHash = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
         SecretKeySpec keySpec = new SecretKeySpec(keyHash, "");
         Cipher cipher = Cipher.getInstance("");
         // Mode constants[2] = 2 is Cipher.DECRYPT_MODE; on any exception the stack trace is
         // printed and null is returned.
         cipher.init(constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static void initConstants() {
      constants[0] = 1;
      constants[1] = 0;
      constants[2] = 2;
      // The literal's length gives 3, the number of sub-commands.
      constants[3] = "   ".length();
      constants[4] = 4;
      constants[5] = 5;
      constants[6] = 6;
      constants[7] = 7;
      constants[8] = 8;
   }

   public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
      // Completions are offered only while the first argument is being typed (args.length is 1).
      if (isEqual(args.length, constants[0])) {
         List<String> completions = new ArrayList<>();
         // Keeps only the sub-commands that start with the typed text, ignoring case.
         StringUtil.copyPartialMatches(args[constants[1]], SUB_COMMANDS, completions);
         // Hide sub-commands the sender has no permission for.
         completions.removeIf((subCommand) -> {
            return subCommand.equalsIgnoreCase(strings[constants[2]]) && !sender.hasPermission(strings[constants[3]]);
         });
         // Drops the word at strings[0] when the sender lacks the permission at strings[1].
         completions.removeIf((subCommand) -> {
            return subCommand.equalsIgnoreCase(strings[constants[1]]) && !sender.hasPermission(strings[constants[0]]);
         });
         return completions;
      } else {
         // A new list is returned each time, so callers may change it.
         return new ArrayList<>();
      }
   }

   private static boolean isEqual(int first, int second) {
      return first == second;
   }

   // Fills the table of encoded sub-command and permission strings.
   private static void initStrings() {
      strings[constants[1]] = decryptDes("", "");
      strings[constants[0]] = decryptDes("", "");
      strings[constants[2]] = decryptString("", "");
      strings[constants[3]] = decodeXor("", "");
      strings[constants[4]] = decryptDes("", "");
      strings[constants[5]] = decryptString("", "");
      strings[constants[6]] = decodeXor("", "");
   }

   private static String decryptDes(String encrypted, String key) {
      try {
         MessageDigest digest = MessageDigest.getInstance("");
         byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
         // The digest is cut to constants[8] = 8 bytes, the DES key length.
         keyBytes = Arrays.copyOf(keyBytes, constants[8]);
         SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // Base64-decodes the input and XORs it with the repeating key.
   private static String decodeXor(String encoded, String key) {
      String decoded = encoded;
      decoded = new String(Base64.getDecoder().decode(decoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // The key index starts at 0 and wraps by modulo, so the key repeats across the decoded text.
      int keyIndex = constants[1];

      for(char c : decoded.toCharArray()) {
         builder.append((char)(c ^ keyChars[keyIndex++ % keyChars.length]));
      }

      return String.valueOf(builder);
   }
}
