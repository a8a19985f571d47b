package com.velvetec.internal;

import android.os.Build;

public final class clearEncryptionInfo {
    private clearEncryptionInfo() {
    }

    /** Whether the platform reports GNSS constellation types (GnssStatus, API 24). */
    public static boolean valueOf() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
