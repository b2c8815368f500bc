package com.belravan.unnayan.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 decryption of values the server sends encrypted (such as phone numbers). The key is
 * given as Base64 of 32 bytes (Belravan.sha256 of a secret); the value is Base64 of a 16-byte IV followed by the
 * AES/CBC/PKCS5Padding cipher text.
 */
public class AESHelper {

    public static String decrypt(String base64Key, String encrypted) throws Exception {
        byte[] key = Base64.decode(base64Key, Base64.DEFAULT);
        byte[] input = Base64.decode(encrypted, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(input, 0, 16));
        return new String(cipher.doFinal(input, 16, input.length - 16), StandardCharsets.UTF_8);
    }
}
