package com.velvetec.internal;

/** Loop state of {@code CancelReason.decode}: the position and the last value computed. */
public final class DecodeState {
    public int position;
    public char lastValue;
}
