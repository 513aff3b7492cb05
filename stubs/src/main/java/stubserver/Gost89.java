/*
 * Stand-in server: GOST 28147-89, the cipher the app's native-lib encrypts the registration form
 * with (crypter/CryptoGost89), written here on its own from the standard: 256-bit key as eight
 * little-endian words, 32 rounds, the substitution boxes of GOST R 34.12-2015 (param-Z), and the
 * gamming with feedback mode. The app sends Base64 of the 8-byte synchro-message and the
 * ciphertext; the key is the first 32 bytes of the session key's text.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

final class Gost89 {
    private static final int[][] SBOX = {
        {12, 4, 6, 2, 10, 5, 11, 9, 14, 8, 13, 7, 0, 3, 15, 1},
        {6, 8, 2, 3, 9, 10, 5, 12, 1, 14, 4, 7, 11, 13, 0, 15},
        {11, 3, 5, 8, 2, 15, 10, 13, 14, 1, 7, 4, 12, 9, 6, 0},
        {12, 8, 2, 1, 13, 4, 15, 6, 7, 0, 10, 5, 3, 14, 9, 11},
        {7, 15, 5, 10, 8, 1, 6, 13, 0, 9, 3, 14, 11, 4, 2, 12},
        {5, 13, 15, 6, 9, 2, 12, 10, 11, 7, 8, 1, 4, 3, 14, 0},
        {8, 14, 2, 5, 6, 9, 1, 12, 15, 4, 11, 0, 13, 10, 3, 7},
        {1, 7, 14, 13, 0, 5, 8, 3, 4, 15, 10, 6, 9, 12, 11, 2},
    };

    private Gost89() {
    }

    /** The text the app encrypted, from its Base64 (synchro-message, then ciphertext). */
    static String decrypt(String key, String base64) {
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32);
        int[] subkeys = new int[8];
        for (int i = 0; i < 8; i++) subkeys[i] = word(keyBytes, 4 * i);
        byte[] data = Base64.getDecoder().decode(base64);
        byte[] text = new byte[data.length - 8];
        byte[] feedback = Arrays.copyOf(data, 8);
        for (int i = 0; i < text.length; i += 8) {
            byte[] gamma = encryptBlock(subkeys, feedback);
            int n = Math.min(8, text.length - i);
            for (int j = 0; j < n; j++) text[i + j] = (byte) (data[8 + i + j] ^ gamma[j]);
            feedback = Arrays.copyOfRange(data, 8 + i, 16 + i);
        }
        return new String(text, StandardCharsets.UTF_8);
    }

    /** The basic encryption cycle (32 rounds) on one 8-byte block. */
    static byte[] encryptBlock(int[] key, byte[] block) {
        int n1 = word(block, 0), n2 = word(block, 4);
        for (int i = 0; i < 32; i++) {
            int k = i < 24 ? key[i % 8] : key[7 - i % 8];
            int t = n2 ^ round(n1, k);
            if (i < 31) {
                n2 = n1;
                n1 = t;
            } else {
                n2 = t;
            }
        }
        byte[] out = new byte[8];
        for (int i = 0; i < 4; i++) {
            out[i] = (byte) (n1 >>> (8 * i));
            out[4 + i] = (byte) (n2 >>> (8 * i));
        }
        return out;
    }

    private static int round(int n, int k) {
        int x = n + k, s = 0;
        for (int i = 0; i < 8; i++) s |= SBOX[i][(x >>> (4 * i)) & 15] << (4 * i);
        return (s << 11) | (s >>> 21);
    }

    private static int word(byte[] b, int at) {
        return (b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
    }
}
