/*
 * Holds one satellite's readings: PRN, signal-to-noise ratio, azimuth, elevation, the fix, almanac
 * and ephemeris flags, a slot, a range value and a constellation type. An object is built either
 * from an android.location.GpsSatellite or from explicit values. The getters return fields and
 * also advance static counters modulo 128 that they share with decode. rangeValue and
 * constellationType are read only through the static values dispatcher, which picks the field from
 * its integer arguments. BoundaryPreloadWorker maps the constellation type to a label by calling
 * decode with a different char seed and integer for each case.
 */
package com.velvetec.location;

import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.velvetec.internal.DecodeState;
import com.velvetec.internal.GnssSupport;

public final class CancelReason
{
    // Counters that only drive opaque branches
    private static int decodeCounterA;
    /**
     * Both getter counters are static, so every instance advances the same pair. Each update takes
     * a non-negative sum modulo 128, which keeps them within 0..127.
     */
    private static int getterCounterA;
    private static int decodeCounterB;
    private static int getterCounterB;
    // Key material for decoding strings
    private static long decodeKeyLong;
    private static char decodeKeyChar;
    private static int decodeKeyInt;
    /**
     * Whichever constructor runs, any field it has no input for stays at -1 or false.
     */
    private int prn;
    private float snr;
    private int slot;
    private float azimuth;
    private float elevation;
    private boolean usedInFix;
    private boolean almanacAvailable;
    private boolean ephemerisAvailable;
    /**
     * rangeValue and constellationType have no direct getter and are reached only through values.
     */
    private float rangeValue;
    private int constellationType;
    
    static {
        // Seeds the counters and the three key values that decode folds into every output
        // character.
        CancelReason.getterCounterA = 1;
        CancelReason.decodeKeyChar = '\u3e5e';
        CancelReason.decodeKeyInt = -318533599;
        CancelReason.getterCounterB = 0;
        CancelReason.decodeKeyLong = 8845457718132314145L;
        CancelReason.decodeCounterA = 1;
        CancelReason.decodeCounterB = 0;
    }
    
    /**
     * Copies the satellite's readings; slot, rangeValue and constellationType are left at -1
     * because this constructor has nothing to set them from.
     */
    public CancelReason(final GpsSatellite gpsSatellite) {
        super();
        this.slot = -1;
        this.prn = -1;
        this.rangeValue = -1.0f;
        this.constellationType = -1;
        this.snr = -1.0f;
        this.azimuth = -1.0f;
        this.elevation = -1.0f;
        this.usedInFix = false;
        this.almanacAvailable = false;
        this.ephemerisAvailable = false;
        this.prn = gpsSatellite.getPrn();
        this.snr = gpsSatellite.getSnr();
        this.azimuth = gpsSatellite.getAzimuth();
        this.elevation = gpsSatellite.getElevation();
        this.usedInFix = gpsSatellite.usedInFix();
        this.almanacAvailable = gpsSatellite.hasAlmanac();
        this.ephemerisAvailable = gpsSatellite.hasEphemeris();
    }
    
    /**
     * Builds from explicit values; prn and snr are fixed at -1, so their getters return -1 for
     * objects made this way.
     */
    public CancelReason(final int slot, final float azimuth, final float elevation, final boolean usedInFix, final boolean almanacAvailable, final boolean ephemerisAvailable, final float rangeValue, final int constellationType) {
        super();
        this.prn = -1;
        this.snr = -1.0f;
        this.slot = slot;
        this.azimuth = azimuth;
        this.elevation = elevation;
        this.usedInFix = usedInFix;
        this.almanacAvailable = almanacAvailable;
        this.ephemerisAvailable = ephemerisAvailable;
        this.rangeValue = rangeValue;
        this.constellationType = constellationType;
    }
    
    /**
     * Returns slot. Both counter updates start from the value read first, so getterCounterB ends
     * as (getterCounterA + 37) % 128; for example, it becomes 38 when getterCounterA is 1.
     */
    public final int BuildConfig() {
        final int current = CancelReason.getterCounterA;
        final int n2 = current + 99;
        CancelReason.getterCounterB = n2 % 128;
        final int slot = this.slot;
        final int n4 = current + 37;
        CancelReason.getterCounterB = n4 % 128;
        return slot;
    }
    
    /**
     * Returns rangeValue through values. The argument pair -321116353 and 321116353 makes the
     * dispatcher test come out as 0, not 1, so values takes its first branch.
     */
    public final float CancelReason() {
        return ((Float)values(new Object[] { this }, -321116353, 321116353, System.identityHashCode(this))).floatValue();
    }
    
    /**
     * Returns prn, which is -1 for objects built from explicit values.
     */
    public final int e1() {
        final int n2 = CancelReason.getterCounterB + 55;
        CancelReason.getterCounterA = n2 % 128;
        if (n2 % 2 == 0) {
            ((Object)null).hashCode();
            throw null;
        }
        return this.prn;
    }
    
    /**
     * Returns snr. The second update chains from the first: with getterCounterA at 1,
     * getterCounterB becomes 42 and getterCounterA becomes 131 % 128 = 3.
     */
    public final float values() {
        final int n2 = CancelReason.getterCounterA + 41;
        final int n3 = CancelReason.getterCounterB = n2 % 128;
        final float snr = this.snr;
        final int n5 = n3 + 89;
        CancelReason.getterCounterA = n5 % 128;
        if (n5 % 2 == 0) {
            ((Object)null).hashCode();
            throw null;
        }
        return snr;
    }
    
    /**
     * Returns elevation. With getterCounterB at 0, getterCounterA becomes 19 and then
     * getterCounterB becomes 50.
     */
    public final float BoundaryCalculationWorker() {
        final int n2 = CancelReason.getterCounterB + 19;
        final int n3 = CancelReason.getterCounterA = n2 % 128;
        final float elevation = this.elevation;
        final int n5 = n3 + 31;
        CancelReason.getterCounterB = n5 % 128;
        return elevation;
    }
    
    /**
     * Returns azimuth. Because current is reused, getterCounterA ends as (getterCounterB + 83) %
     * 128 and not as a chain of the two steps.
     */
    public final float valueOf() {
        int current = CancelReason.getterCounterB;
        final int n2 = current + 47;
        CancelReason.getterCounterA = n2 % 128;
        if (n2 % 2 == 0) {
            throw null;
        }
        final float azimuth = this.azimuth;
        current += 83;
        CancelReason.getterCounterA = current % 128;
        return azimuth;
    }
    
    /**
     * Returns ephemerisAvailable; both counter updates start from the same read of getterCounterA.
     */
    public final boolean getCode() {
        final int current = CancelReason.getterCounterA;
        final int n2 = current + 49;
        CancelReason.getterCounterB = n2 % 128;
        final boolean ephemerisAvailable = this.ephemerisAvailable;
        final int n4 = current + 59;
        CancelReason.getterCounterB = n4 % 128;
        if (n4 % 2 != 0) {
            ((Object)null).hashCode();
            throw null;
        }
        return ephemerisAvailable;
    }
    
    /**
     * Returns almanacAvailable.
     */
    public final boolean BoundaryDownloadWorker() {
        final int n2 = CancelReason.getterCounterB + 81;
        CancelReason.getterCounterA = n2 % 128;
        if (n2 % 2 == 0) {
            throw null;
        }
        return this.almanacAvailable;
    }
    
    /**
     * Returns usedInFix; both branches read the same field, and only the counter handling differs
     * between them.
     */
    public final boolean getMessage() {
        final int n2 = CancelReason.getterCounterB + 101;
        int n3 = n2 % 128;
        CancelReason.getterCounterA = n3;
        boolean b;
        if (n2 % 2 == 0) {
            b = this.usedInFix;
            final int n4 = 51 / 0;
        }
        else {
            b = this.usedInFix;
        }
        n3 += 105;
        CancelReason.getterCounterB = n3 % 128;
        return b;
    }
    
    /**
     * Picks a label for the constellation type. When GnssSupport reports constellation types,
     * cases 1 to 6 and the default each call decode with their own seed char and integer;
     * otherwise a separate fallback call runs. The decoded text is interned, so equal labels share
     * one String instance.
     */
    public final String BoundaryPreloadWorker() {
        String s;
        if (GnssSupport.hasConstellationTypes()) {
            switch (this.constellationType()) {
                case 1: {
                    final Object[] values = new Object[1];
                    // The platform calls around each constant return fixed results for these
                    // arguments. For example, View.resolveSize(0, 0) returns 0, so the seed char
                    // is 35088.
                    decode("", (char)(35088 - View.resolveSize(0, 0)), "", 1183014592 - (ViewConfiguration.getFadingEdgeLength() >> 16), "\0\0\0\0", values);
                    s = ((String)values[0]).intern();
                    CancelReason.getterCounterB = (CancelReason.getterCounterA + 29) % 128;
                    break;
                }
                case 2: {
                    final Object[] array = new Object[1];
                    // TextUtils.indexOf finds no '0' in an empty string and returns -1, so the
                    // seed char is 60788. Drawable.resolveOpacity(0, 0) returns 0 because its two
                    // arguments are equal.
                    decode("", (char)(60787 - TextUtils.indexOf("", '0')), "", Drawable.resolveOpacity(0, 0), "\0\0\0\0", array);
                    s = ((String)array[0]).intern();
                    CancelReason.getterCounterA = (CancelReason.getterCounterB + 53) % 128;
                    break;
                }
                case 3: {
                    final float n4 = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                    final Object[] array2 = new Object[1];
                    // complexToFraction of zero data gives 0.0f, so the sign test yields a seed
                    // char of 0.
                    decode("", (char)((n4 > 0.0f) ? 1 : ((n4 == 0.0f) ? 0 : -1)), "", -1871524515 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), "\0\0\0\0", array2);
                    s = ((String)array2[0]).intern();
                    break;
                }
                case 4: {
                    final Object[] array3 = new Object[1];
                    decode("", (char)(40550 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), "", MotionEvent.axisFromString("") + 1, "\0\0\0\0", array3);
                    s = ((String)array3[0]).intern();
                    break;
                }
                case 5: {
                    final Object[] array4 = new Object[1];
                    decode("", (char)(TextUtils.lastIndexOf("", '0', 0, 0) + 53372), "", ViewConfiguration.getMaximumFlingVelocity() >> 16, "\0\0\0\0", array4);
                    s = ((String)array4[0]).intern();
                    break;
                }
                case 6: {
                    final long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    final Object[] array5 = new Object[1];
                    // When elapsed CPU time is positive, its sign is 1, so the seed char is 1 - 1
                    // = 0.
                    decode("", (char)(((elapsedCpuTime < 0L) ? -1 : ((elapsedCpuTime == 0L) ? 0 : 1)) - 1), "", -302047230 - (ViewConfiguration.getTouchSlop() >> 8), "\0\0\0\0", array5);
                    s = ((String)array5[0]).intern();
                    final int n5 = CancelReason.getterCounterA + 11;
                    CancelReason.getterCounterB = n5 % 128;
                    if (n5 % 2 != 0) {
                        final int n6 = 83 / 0;
                    }
                    break;
                }
                default: {
                    final Object[] array6 = new Object[1];
                    decode("", (char)View.combineMeasuredStates(0, 0), "", 1186028859 + (ViewConfiguration.getLongPressTimeout() >> 16), "\0\0\0\0", array6);
                    s = ((String)array6[0]).intern();
                    break;
                }
            }
        }
        else {
            final Object[] array7 = new Object[1];
            decode("", (char)ExpandableListView.getPackedPositionType(0L), "", -1380453041 - (byte)KeyEvent.getModifierMetaStateMask(), "\0\0\0\0", array7);
            s = ((String)array7[0]).intern();
        }
        return s;
    }
    
    // Decodes an obfuscated string and stores the result in array[0]
    private static void decode(final String s, final char c, final String s2, int n, final String s3, final Object[] array) {
        // Writes its result to array[0]. s holds the encoded text, s2 and s3 hold the two seed
        // sequences, and c and n adjust those seeds.
        char[] array2;
        if (s3 != null) {
            final int n3 = CancelReason.decodeCounterA + 79;
            CancelReason.decodeCounterB = n3 % 128;
            if (n3 % 2 != 0) {
                array2 = s3.toCharArray();
                final int n4 = 61 / 0;
            }
            else {
                array2 = s3.toCharArray();
            }
        }
        else {
            array2 = null;
        }
        final char[] array3 = (s2 != null) ? s2.toCharArray() : null;
        char[] array4;
        if (s != null) {
            final int n3 = CancelReason.decodeCounterB + 5;
            CancelReason.decodeCounterA = n3 % 128;
            if (n3 % 2 == 0) {
                s.toCharArray();
                ((Object)null).hashCode();
                throw null;
            }
            array4 = s.toCharArray();
        }
        else {
            array4 = null;
        }
        final DecodeState state = new DecodeState();
        final char[] array5 = new char[array3.length];
        final char[] values = new char[array2.length];
        System.arraycopy(array3, 0, array5, 0, array3.length);
        System.arraycopy(array2, 0, values, 0, array2.length);
        // c is XORed into slot 0 of the s2 copy and n is added to slot 2 of the s3 copy, so the
        // same seeds give different output for different c or n.
        array5[0] ^= c;
        values[2] += (char)n;
        final char[] array6 = new char[array4.length];
        state.position = 0;
        // Step i reads slot i % 4 of array5 and slot (i + 2) % 4 of values, then writes slot (i +
        // 3) % 4 of both, using a multiply by 32718 taken modulo or divided by 65535. Each output
        // char therefore depends on every earlier step; at i = 0, for example, it reads array5[0]
        // and values[2] and writes index 3 of both arrays.
        while (state.position < array4.length) {
            final int n5 = (state.position + 2) % 4;
            final int n6 = (state.position + 3) % 4;
            state.lastValue = (char)((array5[state.position % 4] * 32718 + values[n5]) % 65535);
            values[n6] = (char)((array5[n6] * 32718 + values[n5]) / 65535);
            array5[n6] = state.lastValue;
            // The new state char is XORed with the input char and with three key values, each
            // first XORed with the same long constant. The cast to char keeps the low 16 bits.
            array6[state.position] = (char)(int)(array5[n6] ^ array4[state.position] ^ (CancelReason.decodeKeyLong ^ 0x7ac160eded039021L) ^ (int)(CancelReason.decodeKeyInt ^ 0x7ac160eded039021L) ^ (char)(int)(CancelReason.decodeKeyChar ^ 0x7ac160eded039021L));
            ++state.position;
        }
        array[0] = new String(array6);
    }
    
    /**
     * The argument pair -424742774 and 424742775 makes the dispatcher test come out as exactly 1,
     * so values returns constellationType.
     */
    private int constellationType() {
        return ((Integer)values(new Object[] { this }, -424742774, 424742775, System.identityHashCode(this))).intValue();
    }
    
    // The integer arguments select which field of array[0] is returned
    public static Object values(final Object[] array, final int n, final int n2, final int n3) {
        final int notN3 = ~n3;
        final int notN = ~n;
        Number number;
        if (n * 522 + n2 * -520 + (~(notN3 | n2) | n) * -1042 + (n2 | n3) * 521 + (~(n | notN3 | n2) | (~(n3 | notN) | ~(~n2 | notN))) * 521 != 1) {
            // array[0] must be a CancelReason, or this cast throws ClassCastException.
            final CancelReason cancelReason = (CancelReason)array[0];
            final int n6 = CancelReason.getterCounterB + 13;
            final int n7 = CancelReason.getterCounterA = n6 % 128;
            final float rangeValue = cancelReason.rangeValue;
            final int n9 = n7 + 83;
            CancelReason.getterCounterB = n9 % 128;
            // rangeValue is autoboxed to Float here, which is why CancelReason() casts the result
            // back to Float.
            number = rangeValue;
        }
        else {
            final CancelReason cancelReason2 = (CancelReason)array[0];
            final int current = CancelReason.getterCounterB;
            final int n6 = current + 71;
            CancelReason.getterCounterA = n6 % 128;
            final int constellationType = cancelReason2.constellationType;
            final int n8 = current + 113;
            CancelReason.getterCounterA = n8 % 128;
            number = constellationType;
        }
        return number;
    }
}
