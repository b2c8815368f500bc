/*
 * Hashes a string's UTF-8 bytes with SHA-512 and writes the 64-byte digest as hex, two digits per
 * byte.
 */
package com.belravan.unnayan.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-512 of a string as 128 lower-case hex digits.
 */
public class SHA512Helper {

    public static String sha512Generator(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] hash = digest.digest(String.valueOf(input).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x pads each byte to two digits, so byte 0x0A becomes "0a" and the result is 128
            // characters long.
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
