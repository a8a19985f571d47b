/*
 * Runs logcat for the current process on one daemon thread and keeps the lines that contain the
 * given text in a bounded queue. read returns the queue joined by newlines. add and read both lock
 * the class, so the reader thread and callers never touch the queue at the same time.
 */
package com.pelretro.appsflyerwrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;

/** Collects this process's logcat lines that contain a given text, keeping the most recent ones. */
public final class AppsFlyerLogCollector {
    private static Thread sThread;
    private static final int MAX_LINES = 2000;
    private static final ArrayDeque<String> sLines = new ArrayDeque<>();

    private AppsFlyerLogCollector() {
    }

    public static synchronized void start(String text) {
        // Only the first call starts a reader, because sThread is never cleared. Later calls
        // return here, and any text they pass has no effect.
        if (sThread != null) {
            return;
        }
        sThread = new Thread(() -> collect(text), "AppsFlyerLogCollector");
        sThread.setDaemon(true);
        sThread.start();
    }

    public static synchronized String read() {
        return String.join("\n", sLines);
    }

    private static void collect(String text) {
        String pid = String.valueOf(android.os.Process.myPid());
        try {
            // --pid limits output to this process and -v time adds a timestamp to each line.
            // readLine blocks while logcat runs, so the loop ends only when the stream closes or
            // fails.
            Process process = Runtime.getRuntime().exec(new String[] {
                    "logcat", "-v", "time", "--pid", pid
            });
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains(text)) {
                        add(line);
                    }
                }
            }
        } catch (Exception e) {
            // The failure is stored as a line of its own, so read shows why collection stopped.
            add("AppsFlyerLogCollector stopped: " + e);
        }
    }

    private static synchronized void add(String line) {
        // Once 2000 lines are held, the oldest is dropped before each add, so the queue keeps the
        // newest 2000.
        if (sLines.size() >= MAX_LINES) {
            sLines.removeFirst();
        }
        sLines.addLast(line);
    }
}
