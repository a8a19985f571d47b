/*
 * Checks that AdvertisingIdReader, started with request and polled through isDone, reports the
 * advertising id and limit setting kept by the advertising id stub in the app's preferences. It
 * also checks that a read started earlier but finishing later leaves the newer result in place.
 */
package com.pelretro.appsflyerwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdReaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls every 10 ms for up to 10 seconds, then asserts the read finished with no error, so a
     * read still running at the deadline fails here instead of hanging the test.
     */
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
        // Parsing with UUID.fromString and printing it back only matches when the id is in
        // canonical UUID form, as the stub makes it.
        assertEquals(id, UUID.fromString(id).toString());
        assertFalse(AdvertisingIdReader.isLimitAdTrackingEnabled());

        // Writes the stub's limit flag directly; commit is synchronous, so the second request sees
        // true while the id stays the one already kept in the same preferences.
        context.getSharedPreferences(AdvertisingIdClient.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(AdvertisingIdClient.KEY_LIMIT_AD_TRACKING, true).commit();
        requestAndWait();

        assertEquals(id, AdvertisingIdReader.advertisingId());
        assertTrue(AdvertisingIdReader.isLimitAdTrackingEnabled());
    }

    @Test
    public void anEarlierReadThatEndsLateLeavesTheNewerResult() throws InterruptedException {
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread[] earlier = new Thread[1];
        // The earlier read blocks in getApplicationContext until release, so it starts first and
        // ends last; its preferences name gets an ".earlier" suffix, so it reads a different,
        // newly made id that would show if its result overwrote the newer one.
        AdvertisingIdReader.request(new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                earlier[0] = Thread.currentThread();
                entered.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return new ContextWrapper(context) {
                    @Override
                    public SharedPreferences getSharedPreferences(String name, int mode) {
                        return super.getSharedPreferences(name + ".earlier", mode);
                    }
                };
            }
        });
        entered.await();
        requestAndWait();
        String id = AdvertisingIdReader.advertisingId();

        release.countDown();
        // Joining the thread that called getApplicationContext makes the earlier read finish
        // before the id is compared.
        earlier[0].join();

        assertEquals(id, AdvertisingIdReader.advertisingId());
    }
}
