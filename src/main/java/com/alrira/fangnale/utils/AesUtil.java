package com.alrira.fangnale.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding; the key is the first 16 UTF-8 bytes of the given key (zero-padded), the
 * ciphertext travels as Base64.
 */
public class AesUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return cipher;
    }

    private static String aesDecrypt(String b64, String key) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(b64.trim(), Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /**
     * Base64 ciphertext of plain; "" when it can't be encrypted.
     */
    public static String encrypt(String plain, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Plain text of the Base64 ciphertext; "" when it can't be decrypted.
     */
    public static String decrypt(String b64, String key) {
        try {
            return aesDecrypt(b64, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Decrypts the config reply with the salt from NativeEncrypt as key. Unlike decrypt it throws
     * when the reply can't be decrypted, so the caller keeps the config it has.
     */
    public static String decrypt2024(String b64, String salt) {
        try {
            return aesDecrypt(b64, salt);
        } catch (Exception e) {
            throw new IllegalArgumentException("config reply can't be decrypted", e);
        }
    }
}
