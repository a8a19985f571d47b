package com.pelretro.appsflyerwrapper;

import android.content.Context;

/** Reads the Google Advertising ID via reflection on a background thread. */
public final class AdvertisingIdReader {
    private static volatile boolean sDone;
    private static volatile String sAdvertisingId;
    private static volatile boolean sLimitAdTracking;
    private static volatile String sError;

    private AdvertisingIdReader() {
    }

    /**
     * Each call clears the previous result and starts a new daemon thread. Callers poll isDone
     * before reading the other fields.
     */
    public static synchronized void request(Context context) {
        sDone = false;
        sAdvertisingId = null;
        sLimitAdTracking = false;
        sError = null;
        Thread thread = new Thread(() -> read(context.getApplicationContext()), "AdvertisingIdReader");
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

    private static void read(Context context) {
        try {
            // Reflection avoids a compile-time dependency. If the class is absent, the
            // ClassNotFoundException ends up in sError.
            Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = clientClass
                    .getMethod("getAdvertisingIdInfo", Context.class)
                    .invoke(null, context);
            sLimitAdTracking = (Boolean) info.getClass()
                    .getMethod("isLimitAdTrackingEnabled")
                    .invoke(info);
            Object id = info.getClass().getMethod("getId").invoke(info);
            sAdvertisingId = id != null ? id.toString() : null;
        } catch (Exception e) {
            // Reflective calls wrap the underlying exception in InvocationTargetException, so its
            // cause is reported.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            sError = cause.toString();
        } finally {
            // sDone is written last, so once it reads true the other fields hold this request's
            // result.
            sDone = true;
        }
    }
}
