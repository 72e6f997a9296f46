/*
 * Hashes the first package signature with SHA-256 and renders the digest as upper-case hex,
 * returning an empty string when there is nothing to hash or the algorithm is unavailable.
 */
package app.lifecycle;

import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Formats the SHA-256 digest of the first signature as upper-case hex.
 */
public abstract class SignatureHasher {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String sha256Hex(Signature[] signatures) {
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        Signature signature = signatures[0];
        if (signature == null) {
            return "";
        }
        byte[] bytes = signature.toByteArray();
        if (bytes == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(bytes);
            // Each digest byte needs two characters, so a 32-byte SHA-256 digest gives 64
            // characters.
            char[] result = new char[hash.length * 2];
            for (int index = 0; index < hash.length; index++) {
                // Masking with 0xFF stops sign extension, so a byte of -1 becomes 255 and prints
                // as "FF" instead of producing an index outside the table.
                int value = hash[index] & 0xFF;
                result[index * 2] = HEX_DIGITS[value >>> 4];
                result[index * 2 + 1] = HEX_DIGITS[value & 0x0F];
            }
            return new String(result);
        } catch (NoSuchAlgorithmException ignored) {
            return "";
        }
    }
}
