/*
 * Stores string values in the app's default SharedPreferences, encrypted with an AES-256-GCM key
 * kept in the Android Keystore under a fixed alias. save encrypts each value into "v2:" followed
 * by the Base64 IV, a colon and the Base64 ciphertext, or removes the entry when the value is
 * null. get reverses this. getOrCreateSecretKey generates the key on first use, and resetSecretKey
 * deletes it so that the next encryption makes a new one. Failures are logged and end as no write,
 * or as a null result, instead of being thrown.
 */
package com.welrolor.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class SecureStore {
    private static final String TAG = SecureStore.class.getSimpleName();
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String MODERN_ALIAS = "com.welrolor.secure.SecureStore.aes";
    private static final String MODERN_PREFIX = "v2:";
    private static final String MODERN_CIPHER = KeyProperties.KEY_ALGORITHM_AES
        + "/" + KeyProperties.BLOCK_MODE_GCM
        + "/" + KeyProperties.ENCRYPTION_PADDING_NONE;
    private static final int AES_KEY_SIZE_BITS = 256;
    private static final int GCM_TAG_LENGTH_BITS = 128;
    private static final String VALUE_SEPARATOR = ":";

    public static void save(Context context, String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A null value deletes the entry, so a later get returns null.
        if (value == null) {
            commitRemove(sp, key);
            return;
        }

        try {
            commitString(sp, key, encryptString(value));
        } catch (GeneralSecurityException | IOException e) {
            // On any keystore or cipher failure the key is deleted and the encryption is retried
            // once with a new key. Values saved under the old key then fail to decrypt, and get
            // returns null for them.
            Log.e(TAG, "Failed to save secure value for key " + key + ", recreating AES key", e);
            try {
                resetSecretKey();
                commitString(sp, key, encryptString(value));
            } catch (GeneralSecurityException | IOException retryException) {
                Log.e(TAG, "Failed to save secure value for key " + key, retryException);
            }
        }
    }

    public static String get(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String storedValue = sp.getString(key, null);
        // A missing entry and an empty string both read as null.
        if (TextUtils.isEmpty(storedValue)) {
            return null;
        }

        try {
            // Only values in the "v2:" form are decrypted. Anything else yields null but stays
            // stored.
            if (!storedValue.startsWith(MODERN_PREFIX)) {
                Log.w(TAG, "Ignoring legacy secure value for key " + key);
                return null;
            }
            return decryptString(storedValue);
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "Failed to read secure value for key " + key, e);
            return null;
        }
    }

    private static String encryptString(String value) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(MODERN_CIPHER);
        // No IV is passed in. Because the key requires randomized encryption, the cipher makes a
        // fresh IV, which getIV reads back for storage.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey());

        byte[] cipherText = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        String iv = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
        String encryptedText = Base64.encodeToString(cipherText, Base64.NO_WRAP);
        // Base64 output never contains ':', so the first colon after the prefix always marks the
        // end of the IV.
        return MODERN_PREFIX + iv + VALUE_SEPARATOR + encryptedText;
    }

    private static String decryptString(String encryptedValue) throws GeneralSecurityException, IOException {
        // The search starts after the prefix, which skips the colon inside "v2:". For example,
        // "v2:AAAA:BBBB" gives index 7, so the IV text "AAAA" runs from 3 to 7 and the ciphertext
        // "BBBB" starts at 8.
        int separatorIndex = encryptedValue.indexOf(
            VALUE_SEPARATOR,
            MODERN_PREFIX.length()
        );
        // An index of -1 (no colon) or 3 (empty IV) is at most the prefix length, so both fail
        // here.
        if (separatorIndex <= MODERN_PREFIX.length()) {
            throw new GeneralSecurityException("Invalid secure storage payload format");
        }

        byte[] iv;
        byte[] cipherText;
        try {
            iv = Base64.decode(
                encryptedValue.substring(MODERN_PREFIX.length(), separatorIndex),
                Base64.NO_WRAP
            );
            cipherText = Base64.decode(
                encryptedValue.substring(separatorIndex + VALUE_SEPARATOR.length()),
                Base64.NO_WRAP
            );
        } catch (IllegalArgumentException e) {
            // Bad Base64 raises IllegalArgumentException. Rewrapping it lets get's catch handle it
            // like any other crypto failure.
            throw new GeneralSecurityException("Invalid secure storage payload encoding", e);
        }

        Cipher cipher = Cipher.getInstance(MODERN_CIPHER);
        // The 128-bit tag length matches encryption. doFinal checks the tag and throws if the IV
        // or ciphertext was altered or was encrypted under another key.
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(), new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv));
        byte[] plainText = cipher.doFinal(cipherText);
        return new String(plainText, StandardCharsets.UTF_8);
    }

    /**
     * Synchronized on the class together with resetSecretKey, so two threads cannot both find the
     * alias missing and generate keys at the same time.
     */
    private static synchronized SecretKey getOrCreateSecretKey()
        throws GeneralSecurityException, IOException {

        KeyStore keyStore = loadKeyStore();
        if (!keyStore.containsAlias(MODERN_ALIAS)) {
            generateSecretKey();
            // A fresh load reads back the key that generateSecretKey just stored under the alias.
            keyStore = loadKeyStore();
        }

        KeyStore.Entry entry = keyStore.getEntry(MODERN_ALIAS, null);
        // If the alias holds some other kind of entry, it is replaced with a new AES key. If it is
        // still not a secret key after that, the check below throws.
        if (!(entry instanceof KeyStore.SecretKeyEntry)) {
            keyStore.deleteEntry(MODERN_ALIAS);
            generateSecretKey();
            entry = loadKeyStore().getEntry(MODERN_ALIAS, null);
        }

        if (!(entry instanceof KeyStore.SecretKeyEntry)) {
            throw new KeyStoreException("Missing AES key entry for alias " + MODERN_ALIAS);
        }

        return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
    }

    private static synchronized void resetSecretKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = loadKeyStore();
        if (keyStore.containsAlias(MODERN_ALIAS)) {
            keyStore.deleteEntry(MODERN_ALIAS);
        }
    }

    private static void generateSecretKey() throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            KEYSTORE
        );

        // The key is limited to GCM with no padding and 256 bits, matching MODERN_CIPHER.
        // Randomized encryption means the keystore supplies the IV when encrypting.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
            MODERN_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(AES_KEY_SIZE_BITS)
            .setRandomizedEncryptionRequired(true)
            .build();

        keyGenerator.init(spec);
        keyGenerator.generateKey();
    }

    private static KeyStore loadKeyStore()
        throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {

        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        // The Android Keystore is opened with load(null), with no stream and no password.
        keyStore.load(null);
        return keyStore;
    }

    private static void commitString(SharedPreferences sp, String key, String value) {
        // commit writes synchronously and returns false on failure. That failure is only logged,
        // and the caller is not told.
        if (!sp.edit().putString(key, value).commit()) {
            Log.e(TAG, "Failed to persist secure value for key " + key);
        }
    }

    private static void commitRemove(SharedPreferences sp, String key) {
        if (!sp.edit().remove(key).commit()) {
            Log.e(TAG, "Failed to remove secure value for key " + key);
        }
    }
}
