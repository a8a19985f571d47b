package com.pelretro.appsflyerwrapper;

import android.content.Context;

/** Reads the Google Advertising ID via reflection on a background thread. */
public final class AdvertisingIdReader {
    private static volatile boolean sDone;
    private static volatile String sAdvertisingId;
    private static volatile boolean sLimitAdTracking;
    private static volatile String sError;
    private static int sRequest;

    private AdvertisingIdReader() {
    }

    /**
     * Each call clears the previous result and starts a new daemon thread; a thread of an earlier
     * call leaves the fields alone. Callers poll isDone before reading the other fields.
     */
    public static synchronized void request(Context context) {
        sDone = false;
        sAdvertisingId = null;
        sLimitAdTracking = false;
        sError = null;
        int request = ++sRequest;
        Thread thread = new Thread(() -> read(context.getApplicationContext(), request), "AdvertisingIdReader");
        thread.setDaemon(true);
        thread.start();
    }

    public static boolean isDone() {
        return sDone;
    }

    public static String advertisingId() {
        return sAdvertisingId;
    }

    public static boolean isLimitAdTrackingEnabled() {
        return sLimitAdTracking;
    }

    public static String error() {
        return sError;
    }

    private static void read(Context context, int request) {
        boolean limitAdTracking = false;
        String advertisingId = null;
        String error = null;
        try {
            // Reflection avoids a compile-time dependency. If the class is absent, the
            // ClassNotFoundException ends up in sError.
            Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = clientClass
                    .getMethod("getAdvertisingIdInfo", Context.class)
                    .invoke(null, context);
            limitAdTracking = (Boolean) info.getClass()
                    .getMethod("isLimitAdTrackingEnabled")
                    .invoke(info);
            Object id = info.getClass().getMethod("getId").invoke(info);
            advertisingId = id != null ? id.toString() : null;
        } catch (Exception e) {
            // Reflective calls wrap the underlying exception in InvocationTargetException, so its
            // cause is reported.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            error = cause.toString();
        } finally {
            // Only the latest request's thread writes, and sDone last, so once it reads true the
            // other fields hold that request's result.
            synchronized (AdvertisingIdReader.class) {
                if (request == sRequest) {
                    sLimitAdTracking = limitAdTracking;
                    sAdvertisingId = advertisingId;
                    sError = error;
                    sDone = true;
                }
            }
        }
    }
}
