/*
 * Checks in the background whether the plugin's declared version matches the version published for
 * a project slug. It fetches a remote document and cuts a version string out of the raw text by
 * splitting. It then reports through the plugin's logger and update flag. Every URL part, header,
 * delimiter and log message comes from a static string table, built once at class load by the XOR,
 * DES and AES helpers. Those helpers, and the table's size and slots, depend on the int table, so
 * the int table must be filled first.
 */
package jn.willfrydev.xpickup.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jn.willfrydev.xpickup.XPickup;

import org.bukkit.Bukkit;

public class UpdateChecker {

    private final XPickup plugin;

    private final String currentVersion;

    private final String projectSlug;

    /**
     * The version is read once here, so each later check compares against the version loaded at
     * construction.
     */
    public UpdateChecker(XPickup plugin, String projectSlug) {
        this.plugin = plugin;
        this.projectSlug = projectSlug;
        this.currentVersion = plugin.getDescription().getVersion(); // Versão automática do plugin
    }

    public void check() {
        // Runs off the main server thread so a slow or unreachable host does not stall the server;
        // results leave only through the logger and setUpdateAvailable.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Montar a URL completa
                URL url = new URL(stringConstants[0] + this.projectSlug + stringConstants[1]);

                // Abre a conexão HTTP
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(stringConstants[2]);
                connection.setRequestProperty(stringConstants[3], stringConstants[4]);
                // Any status other than the expected one logs that code, closes the connection and
                // ends the check without touching the update flag.
                if (isNotEqual(connection.getResponseCode(), intConstants[5])) { // 200 OK
                    plugin.getLogger().warning(stringConstants[5] + connection.getResponseCode() + stringConstants[6]);
                    connection.disconnect();
                    return;
                }

                // Ler resposta
                StringBuilder response = new StringBuilder();
                // Lines are appended without separators, so the body becomes one string; the
                // finally block disconnects whether reading succeeds or throws.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while (isNonNull(line = in.readLine())) {
                        response.append(line);
                    }
                } finally {
                    connection.disconnect();
                }

                // Extrair a versão da resposta
                String json = response.toString();
                // Keeps the text after the first occurrence of delimiter 7, up to the next
                // occurrence of delimiter 8; for example "pre<d7>2.1<d8>post" yields "2.1". If
                // delimiter 7 is absent, index 1 throws and the catch below handles it.
                String latestVersion = json.split(stringConstants[7])[1].split(stringConstants[8])[0];

                // Comparar com a versão atual do plugin.yml
                if (isZero(this.currentVersion.equals(latestVersion) ? intConstants[1] : intConstants[0])) {
                    plugin.setUpdateAvailable(true);
                    plugin.getLogger().info(stringConstants[9] + latestVersion);
                    plugin.getLogger().info(stringConstants[10] + this.projectSlug);
                    return;
                }

                // Reached when the fetched version equals the current one, or when the differing
                // case did not select zero.
                plugin.getLogger().info(stringConstants[11]);

            } catch (Exception e) {
                // Connection, read and parse failures all land here; only a fixed warning is
                // logged and the exception is discarded.
                plugin.getLogger().warning(stringConstants[12]);
            }
        });
    }
    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        // Order matters: initStringConstants reads intConstants for the array size, the slot
        // indexes and the helpers' settings.
        initIntConstants();
        initStringConstants();
    }

    private static boolean isNonNull(Object o) {
        return o != null;
    }

    private static boolean isNotEqual(int a, int b) {
        return a != b;
    }

    private static boolean isZero(int i) {
        return i == 0;
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with a key char chosen
     * cyclically; with a start of 0 and a 3-char key, chars 0 to 4 use key chars 0,1,2,0,1.
     */
    private static String xorDecode(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];

        for (char c : input.toCharArray()) {
            output.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return output.toString();
    }

    /**
     * Hashes the key string, truncates the digest to intConstants[9] bytes for the DES key, then
     * decrypts the Base64 ciphertext in mode intConstants[2], which is 2, Cipher.DECRYPT_MODE. Any
     * exception prints a stack trace and returns null.
     */
    private static String decryptDes(String encryptedText, String keyStr) {
        try {
            byte[] key = MessageDigest.getInstance("").digest(keyStr.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(key, intConstants[9]), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKey);

            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, but the whole digest is the key with no truncation; failures also
     * print a stack trace and return null.
     */
    private static String decryptAes(String encryptedText, String keyStr) {
        try {
            byte[] key = MessageDigest.getInstance("").digest(keyStr.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(key, "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);

            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Entries 1 to 3 are the lengths of strings of one to three spaces, so they are 1, 2 and 3.
     */
    private static void initIntConstants() {
        intConstants = new int[15];
        intConstants[0] = (0x41 ^ 0x4f) & ~(0x9a ^ 0x94);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x47 ^ 0x71 ^ (0x3c ^ 0xe);
        intConstants[5] = (0x5d ^ 0x74) + (0x67 ^ 0x4c) - -(0 ^ 0xf) + (0xfe ^ 0x9b);
        intConstants[6] = 131 + 101 - 167 + 78 ^ 130 + 88 - 115 + 35;
        intConstants[7] = 0x25 ^ 0x23;
        intConstants[8] = 0x5a ^ 0x5d;
        intConstants[9] = 0x22 ^ 0x63 ^ (0x4f ^ 6);
        intConstants[10] = 0x66 ^ 0x1e ^ (0x19 ^ 0x68);
        intConstants[11] = 0x8c ^ 0x86;
        intConstants[12] = 0x69 ^ 0x62;
        intConstants[13] = 0x7e ^ 6 ^ (0xeb ^ 0x9f);
        intConstants[14] = 0x7a ^ 0x35 ^ (0xfe ^ 0xbc);
    }

    private static void initStringConstants() {
        // Each slot is assigned once at class load; a helper that fails leaves null in its slot.
        stringConstants = new String[intConstants[14]];
        stringConstants[intConstants[0]] = xorDecode("", "");
        stringConstants[intConstants[1]] = decryptDes("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[3]] = xorDecode("", "");
        stringConstants[intConstants[4]] = xorDecode("", "");
        stringConstants[intConstants[6]] = xorDecode("", "");
        stringConstants[intConstants[7]] = decryptDes("", "");
        stringConstants[intConstants[8]] = decryptAes("", "");
        stringConstants[intConstants[9]] = xorDecode("", "");
        stringConstants[intConstants[10]] = decryptAes("", "");
        stringConstants[intConstants[11]] = decryptDes("", "");
        stringConstants[intConstants[12]] = xorDecode("", "");
        stringConstants[intConstants[13]] = decryptDes("", "");
    }
}
