/*
 * Starts the log collector with the text "AppsFlyer", writes lines through android.util.Log and
 * polls read until the expected last line appears. It checks that only lines containing the text
 * are kept, as "level/tag: message", and that only the newest 2000 remain.
 */
package com.pelretro.appsflyerwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** Only one collector starts per process, so this class alone starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerLogCollectorTest {
    /**
     * Polls read every 20 ms for up to 20 seconds and returns the last split even if the predicate
     * never held, so a timeout shows as a failed assert.
     */
    private static List<String> awaitLines(Predicate<List<String>> done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        List<String> lines = List.of();
        while (System.currentTimeMillis() < deadline) {
            lines = Arrays.asList(AppsFlyerLogCollector.read().split("\n"));
            if (done.test(lines)) {
                break;
            }
            Thread.sleep(20);
        }
        return lines;
    }

    @Test
    public void keepsTheRecentLinesWithTheText() throws InterruptedException {
        AppsFlyerLogCollector.start("AppsFlyer");
        Log.d("AppsFlyer", "first event");
        Log.i("Game", "unrelated event");
        Log.w("Game", "AppsFlyer second event");

        List<String> lines = awaitLines(l -> l.get(l.size() - 1).endsWith("AppsFlyer second event"));
        assertTrue(lines.stream().allMatch(line -> line.contains("AppsFlyer")));
        assertTrue(String.join("\n", lines).contains("D/AppsFlyer: first event\nW/Game: AppsFlyer second event"));
        assertFalse(String.join("\n", lines).contains("unrelated event"));

        for (int i = 0; i < 2100; i++) {
            Log.d("AppsFlyer", "bulk " + i);
        }
        lines = awaitLines(l -> l.get(l.size() - 1).endsWith("bulk 2099"));
        // Two earlier lines plus 2100 bulk lines make 2102, and keeping the last 2000 drops 102:
        // the two earlier lines and bulk 0 to 99, leaving bulk 100 first.
        assertEquals(2000, lines.size());
        assertTrue(lines.get(0).endsWith("bulk 100"));
    }
}
