/*
 * Keeps a preference's text encrypted with AES-CBC: persistString encrypts on the way into
 * SharedPreferences and getPersistedString decrypts on the way out, both through the static
 * encrypt and decrypt. These share one device key, which getKey makes on first use and reads back
 * after that. Each encryption draws a fresh random IV, so saving the same text twice gives two
 * different stored strings.
 */
package com.priberen.amldonkey.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An EditTextPreference whose value is kept encrypted in the default SharedPreferences, and shown
 * and edited plain. The AES key is made on the device the first time it is needed and kept in the
 * app's private preferences; values are stored as the hex of the IV followed by the cipher text.
 */
public class EncryptedEditTextPreference extends EditTextPreference {
    private static final String KEY_PREFS = "encryption";
    private static final String KEY_NAME = "key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    public EncryptedEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        return super.persistString(encrypt(getContext(), value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // Asking the base for null lets a missing value be told apart from a stored one; missing
        // or empty gives defaultReturnValue with no decryption.
        String stored = super.getPersistedString(null);
        return stored == null || stored.length() == 0 ? defaultReturnValue : decrypt(getContext(), stored);
    }

    /**
     * Turns a stored value back into the text that was typed.
     */
    public static String decrypt(Context ctx, String stored) {
        try {
            byte[] all = fromHex(stored);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(ctx), new IvParameterSpec(all, 0, IV_SIZE));
            // Any failure, such as a wrong key or a damaged value, comes out as a
            // RuntimeException.
            return new String(cipher.doFinal(all, IV_SIZE, all.length - IV_SIZE), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException("Unable to decrypt a stored value", e);
        }
    }

    static String encrypt(Context ctx, String plain) {
        try {
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(ctx), new IvParameterSpec(iv));
            // The result is 32 hex characters of IV, then the cipher text padded up to whole
            // 16-byte blocks: "abc" pads to one block, which gives 64 characters in all.
            return SystemTools.getHex(iv) + SystemTools.getHex(cipher.doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException("Unable to encrypt a value", e);
        }
    }

    /**
     * synchronized so that two first calls can't each make a key, with one overwriting the key the
     * other already used to encrypt.
     */
    private static synchronized SecretKeySpec getKey(Context ctx) throws GeneralSecurityException {
        SharedPreferences prefs = ctx.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
        String hex = prefs.getString(KEY_NAME, null);
        if (hex == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            hex = SystemTools.getHex(generator.generateKey().getEncoded());
            prefs.edit().putString(KEY_NAME, hex).commit();
        }
        return new SecretKeySpec(fromHex(hex), "AES");
    }

    private static byte[] fromHex(String hex) {
        // Two characters make one byte, and an odd last character is dropped; "ff" parses to 255,
        // which the cast turns into -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
