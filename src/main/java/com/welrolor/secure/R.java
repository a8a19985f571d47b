package com.welrolor.secure;

public final class R {
    private R() {}
}
