/*
 * Stores string settings encrypted with AES-GCM in one private SharedPreferences file, next to the
 * Base64 key that encrypts them. writeString draws a fresh IV, encrypts, puts the IV in front of
 * the ciphertext and stores the whole as Base64. readString undoes those steps with the same key.
 * Both get the key through secretKey, which makes and saves it on first use, so any read or write
 * may be the call that creates it.
 */
package com.prilevio.guitarpro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Private settings whose values are stored AES-GCM encrypted (credentials, session cookies). The
 * key is made once per installation and kept in the app's private storage.
 */
public class EncriptedSettings {
    /**
     * Name of the one preferences file that holds both the key and every encrypted entry.
     */
    private static final String SETTINGS_NAME = "EncriptedSettings";
    /**
     * Entry holding the Base64 key, in the same file as the values it encrypts.
     */
    private static final String KEY_SETTING = "EncriptedSettingsKey";
    /**
     * GCM nonce length in bytes, which is also the length of the prefix of every stored value.
     */
    private static final int IV_LENGTH = 12;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads arriving at first use cannot each generate and save a
     * different key, which would leave one thread's values unreadable.
     */
    private static synchronized SecretKey secretKey(Context context) throws GeneralSecurityException {
        SharedPreferences preferences = preferences(context);
        String encodedKey = preferences.getString(KEY_SETTING, null);
        if (encodedKey == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            SecretKey key = keyGenerator.generateKey();
            // commit() writes synchronously, so the key is saved before any value encrypted with
            // it is stored through apply().
            preferences.edit().putString(KEY_SETTING, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        }
        return new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES");
    }

    /**
     * The stored value, or null when there is none or it cannot be decrypted.
     */
    public static String readString(Context context, String key) {
        String stored = preferences(context).getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            // Layout is the IV, then the ciphertext, then the 16-byte tag. For example, a 5-byte
            // UTF-8 value gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(context), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // doFinal checks the tag, so a changed value or one made with another key throws
            // AEADBadTagException and reads as null.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException comes from malformed Base64 or from data shorter than the
            // IV. Every failure is logged and returns null instead of throwing.
            Logging.e(e.getLocalizedMessage());
            return null;
        }
    }

    public static void writeString(Context context, String key, String value) {
        if (value == null) {
            deleteString(context, key);
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV for each write, since GCM must not reuse an IV under the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(context), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            preferences(context).edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            // On failure nothing is written, so any earlier value stays.
            Logging.e(e.getLocalizedMessage());
        }
    }

    public static void deleteString(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
