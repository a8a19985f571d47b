package com.pelretro.appsflyerwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdReaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void requestAndWait() throws InterruptedException {
        AdvertisingIdReader.request(context);
        long deadline = System.currentTimeMillis() + 10_000;
        while (!AdvertisingIdReader.isDone() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(AdvertisingIdReader.isDone());
        assertNull(AdvertisingIdReader.error());
    }

    @Test
    public void readsTheSameIdAndTheLimitSetting() throws InterruptedException {
        requestAndWait();
        String id = AdvertisingIdReader.advertisingId();
        assertEquals(id, UUID.fromString(id).toString());
        assertFalse(AdvertisingIdReader.isLimitAdTrackingEnabled());

        context.getSharedPreferences(AdvertisingIdClient.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(AdvertisingIdClient.KEY_LIMIT_AD_TRACKING, true).commit();
        requestAndWait();

        assertEquals(id, AdvertisingIdReader.advertisingId());
        assertTrue(AdvertisingIdReader.isLimitAdTrackingEnabled());
    }
}
