package com.velvetec.internal;

/** Loop state of {@code CancelReason.decode}: the position and the last value computed. */
public final class access75400 {
    public int e1;
    public char values;
}
