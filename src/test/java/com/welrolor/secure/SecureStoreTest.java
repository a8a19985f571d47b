/*
 * Checks SecureStore on the default SharedPreferences with the in-memory keystore provider
 * installed once for the class. Saved values read back, are stored as "v2:" text without the plain
 * value and get a new IV field on each save; saving null removes the key; a plain legacy value
 * reads as null but stays stored; malformed or altered entries read as null.
 */
package com.welrolor.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import device.keystore.AndroidKeyStoreProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Security.addProvider returns -1 and adds nothing when a provider of that name is already
     * installed, so one install serves every test here.
     */
    @BeforeClass
    public static void installKeyStore() {
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    @Test
    public void savedValuesReadBackEncryptedWithFreshIv() {
        SecureStore.save(context, "token", "secret-1");
        String first = preferences.getString("token", null);
        SecureStore.save(context, "token", "secret-1");
        SecureStore.save(context, "user", "ann");

        assertEquals("secret-1", SecureStore.get(context, "token"));
        assertEquals("ann", SecureStore.get(context, "user"));
        String second = preferences.getString("token", null);
        assertTrue(second.startsWith("v2:"));
        assertFalse(second.contains("secret-1"));
        // The stored form is "v2:", an IV field, a colon and the cipher text; indexOf from 3 finds
        // the colon after the IV, and two saves of the same value must differ in that field.
        assertNotEquals(first.substring(0, first.indexOf(':', 3)), second.substring(0, second.indexOf(':', 3)));
    }

    @Test
    public void nullRemovesAndUnreadableValuesReadAsNull() {
        SecureStore.save(context, "token", "secret");
        SecureStore.save(context, "token", null);
        assertFalse(preferences.contains("token"));

        preferences.edit().putString("legacy", "plain").commit();
        assertNull(SecureStore.get(context, "legacy"));
        assertEquals("plain", preferences.getString("legacy", null));

        SecureStore.save(context, "altered", "secret");
        String stored = preferences.getString("altered", null);
        // Swaps the first cipher text character between A and B, a one-character change that must
        // read as null like the malformed forms.
        int cipherStart = stored.indexOf(':', 3) + 1;
        char flipped = stored.charAt(cipherStart) == 'A' ? 'B' : 'A';
        String altered = stored.substring(0, cipherStart) + flipped + stored.substring(cipherStart + 1);
        // Covers an empty body, no IV separator, an empty IV, fields of punctuation only and the
        // altered cipher text.
        for (String bad : new String[] {"v2:", "v2:abc", "v2::abc", "v2:!!:??", altered}) {
            preferences.edit().putString("altered", bad).commit();
            assertNull(bad, SecureStore.get(context, "altered"));
        }
    }
}
