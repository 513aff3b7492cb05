/*
 * Stand-in server: the app's wire format seen from the server's side, written from the app's code
 * (RequestParams, RequestFormatter, AesCipher, DiffieHellman, CryptoManager, ResponseProcessor):
 * form bodies, the plain "k=v&k=v" text inside AES and TCP frames, AES with the key's first 16
 * bytes as IV, the server half of the Diffie-Hellman exchange, zlib replies, StringCodec text
 * (Codecs) and TCP lines.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Wire() {
    }

    /** An urlencoded form body (RequestParams.buildFormBody). */
    static Map<String, String> parseForm(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /**
     * A multipart/form-data body (RequestParams.buildMultipartBody): each part by its name, a text
     * part as UTF-8, a file part's bytes kept whole as ISO-8859-1 text.
     */
    static Map<String, String> parseMultipart(byte[] body, String contentType) {
        Map<String, String> out = new LinkedHashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd || !part.endsWith("\r\n")) continue;
            String value = part.substring(headersEnd + 4, part.length() - 2);
            boolean file = part.substring(0, headersEnd).contains("filename=");
            out.put(name.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The unescaped "k=v&k=v" text of RequestParams.toString(), sent inside AES and TCP frames. */
    static Map<String, String> parsePlain(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return out;
    }

    /** AES/CBC/PKCS5 with the UTF-8 bytes of the key string as key and their first 16 as IV; Base64 without wrap. */
    static String aesEncrypt(String key, String text) throws Exception {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String aesDecrypt(String key, String base64) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Cipher aes(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOfRange(keyBytes, 0, 16)));
        return cipher;
    }

    /**
     * The server half of the exchange: a secret b, B = g^b mod p, and the shared secret A^b mod p as
     * the decimal string the app computes from B (DiffieHellman.computeSharedSecret).
     */
    static String[] exchange(BigInteger g, BigInteger p, BigInteger a) {
        BigInteger b = new BigInteger(256, RANDOM).add(BigInteger.TWO);
        return new String[] {g.modPow(b, p).toString(), a.modPow(b, p).toString()};
    }

    /** The AES key string made from the shared secret (the app's Codecs.KeyCodec.encodeKey: MD5 hex, 32 bytes). */
    static String keyFromSecret(String shared) {
        return md5Hex(shared);
    }

    static String md5Hex(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A compressed reply, "zlib|checksum|length|Base64 of the deflated text" (CryptoManager.decryptWith). */
    static String zlib(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return "zlib|" + md5Hex(text) + "|" + bytes.length + "|" + Base64.getEncoder().encodeToString(deflate(bytes));
    }

    private static byte[] deflate(byte[] bytes) {
        Deflater deflater = new Deflater();
        deflater.setInput(bytes);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * The app's StringCodec: zlib-deflated UTF-8 in URL-safe Base64 without padding or line breaks
     * (TURNOVERS bodies, "*=" TCP lines).
     */
    static String encodeText(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(deflate(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decodeText(String text) {
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(Base64.getUrlDecoder().decode(text));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && inflater.needsInput()) throw new IllegalArgumentException("truncated");
                out.write(buffer, 0, count);
            }
            inflater.end();
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not StringCodec text", e);
        }
    }

    static String randomDigits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) out.append(RANDOM.nextInt(10));
        return out.toString();
    }
}
