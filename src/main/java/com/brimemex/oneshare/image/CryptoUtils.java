package com.brimemex.oneshare.image;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The share config file is Base64 text of AES-128 (ECB, PKCS5 padding) cipher text, keyed by a
 * 16-character key.
 */
public class CryptoUtils
{
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] decode(String base64)
    {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Throws IllegalArgumentException when the data cannot be decrypted with this key.
     */
    public static String decrypt(byte[] data, String key)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch(GeneralSecurityException e)
        {
            throw new IllegalArgumentException("share config cannot be decrypted", e);
        }
    }
}
