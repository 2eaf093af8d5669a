/*
 * Produces the stored form of a password and recomputes it for checking. md5Crypt(text) draws a
 * fresh salt, while md5Crypt(text, stored) reads the iterations and salt back out of the stored
 * string, or falls back to the unsalted MD5 when isSalted is false. A typed password is right when
 * the recomputed string equals the stored one, so both overloads must keep building the string in
 * exactly the same layout.
 */
package utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Passwords are stored salted, as "pbkdf2_sha256$iterations$salt$hash" with PBKDF2-HMAC-SHA256 and Base64 parts.
 * Rows written before that hold the 32-character lowercase hex MD5 digest of the UTF-8 bytes; those are still read.
 */
public class Md5Cypher
{
    private static final String PREFIX = "pbkdf2_sha256";
    private static final int ITERATIONS = 600000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A new stored form of the password, with a salt of its own. */
    public static String md5Crypt(String text)
    {
        // A new salt per call, so one password hashed twice gives two different strings.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return pbkdf2(text, ITERATIONS, salt);
    }

    /** The password hashed as the stored value was (same salt, or the old MD5): equal to it only for the right password. */
    public static String md5Crypt(String text, String stored)
    {
        if (!isSalted(stored)) return md5(text);
        // The parts are prefix, iterations, salt and hash; Base64 never uses a dollar sign, so the
        // split cannot cut inside a part.
        String[] parts = stored.split("\\$");
        return pbkdf2(text, Integer.parseInt(parts[1]), Base64.getDecoder().decode(parts[2]));
    }

    public static boolean isSalted(String stored)
    {
        return stored.startsWith(PREFIX + "$");
    }

    private static String pbkdf2(String text, int iterations, byte[] salt)
    {
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(text.toCharArray(), salt, iterations, 256)).getEncoded();
            Base64.Encoder base64 = Base64.getEncoder();
            return PREFIX + "$" + iterations + "$" + base64.encodeToString(salt) + "$" + base64.encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x restores the leading zeros that
            // BigInteger drops, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
