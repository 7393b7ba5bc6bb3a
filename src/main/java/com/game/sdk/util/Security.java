/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. encrypt draws a fresh
 * random 16-byte IV on every call and returns Base64 of the IV followed by the ciphertext; decrypt
 * splits that layout back apart. The key string's UTF-8 bytes are the AES key, so they must be 16,
 * 24 or 32 bytes long.
 */
package com.game.sdk.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密, 16 位密钥; 密文为 Base64(随机 IV + 密文)
 */
public class Security {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[16];
            // A new IV per call means encrypting the same text twice gives different outputs.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a key of the wrong length, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** 不是这样的密文时返回 null */
    public static String decrypt(String text, String key) {
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            // Requires at least 32 bytes: 16 of IV plus at least one 16-byte block. CBC output is
            // always whole blocks, so any other length cannot be valid.
            if (data.length < 32 || data.length % 16 != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are the IV; the rest is decrypted as ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
        } catch (Exception e) {
            // Bad Base64, a wrong key or bad padding all end here as null, the same result as the
            // length check.
            return null;
        }
    }
}
