package com.velvetec.internal;

import android.os.Build;

public final class GnssSupport {
    private GnssSupport() {
    }

    /** Whether the platform reports GNSS constellation types (GnssStatus, API 24). */
    public static boolean hasConstellationTypes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
