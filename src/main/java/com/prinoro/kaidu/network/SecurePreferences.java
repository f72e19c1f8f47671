package com.prinoro.kaidu.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values, and with encryptKeys also whose keys, are stored encrypted with
 * AES under a key derived from secureKey (its SHA-256 digest). Values get a random IV each, stored
 * in front of the ciphertext. Keys use a fixed IV, so the same key always gives the same stored
 * name and can be looked up. Everything stored is Base64 text.
 */
public class SecurePreferences {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SharedPreferences mPreferences;
    private final boolean mEncryptKeys;
    private final SecretKeySpec mKey;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        mPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        mEncryptKeys = encryptKeys;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            mKey = new SecretKeySpec(digest.digest(secureKey.getBytes(UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            mPreferences.edit().remove(toKey(key)).apply();
        } else {
            mPreferences.edit().putString(toKey(key), encrypt(value)).apply();
        }
    }

    /**
     * The stored value, or null when the key holds none.
     */
    public String getString(String key) {
        String stored = mPreferences.getString(toKey(key), null);
        return stored != null ? decrypt(stored) : null;
    }

    private String toKey(String key) {
        if (!mEncryptKeys) {
            return key;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(new byte[IV_LENGTH]));
            return Base64.encodeToString(cipher.doFinal(key.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
            byte[] stored = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
