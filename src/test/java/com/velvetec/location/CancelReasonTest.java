/*
 * Checks both ways to build CancelReason: from raw GNSS values, where e1 and values read -1, and
 * from a GpsSatellite with its private fields set by reflection, where BuildConfig and
 * CancelReason read -1. Each accessor is matched to the argument or satellite field it returns.
 */
package com.velvetec.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.GpsSatellite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CancelReasonTest {
    @Test
    public void recordFromGnssValues() {
        // By the asserts below, the arguments come back from BuildConfig, valueOf,
        // BoundaryCalculationWorker, getMessage, BoundaryDownloadWorker, getCode and CancelReason
        // in that order; the last argument, 3, is read by no accessor asserted here.
        CancelReason record = new CancelReason(12, 45.5f, 30.25f, true, false, true, 21.5f, 3);

        assertEquals(12, record.BuildConfig());
        assertEquals(45.5f, record.valueOf(), 0f);
        assertEquals(30.25f, record.BoundaryCalculationWorker(), 0f);
        assertTrue(record.getMessage());
        assertFalse(record.BoundaryDownloadWorker());
        assertTrue(record.getCode());
        assertEquals(21.5f, record.CancelReason(), 0f);
        assertEquals(-1, record.e1());
        assertEquals(-1f, record.values(), 0f);
    }

    @Test
    public void recordFromGpsSatellite() {
        // GpsSatellite has no public constructor, so prn 7 goes in through its int constructor by
        // reflection, and the other values are written into its m-prefixed fields.
        GpsSatellite satellite = ReflectionHelpers.callConstructor(
                GpsSatellite.class, ClassParameter.from(int.class, 7));
        ReflectionHelpers.setField(satellite, "mSnr", 38.5f);
        ReflectionHelpers.setField(satellite, "mAzimuth", 120f);
        ReflectionHelpers.setField(satellite, "mElevation", 60f);
        ReflectionHelpers.setField(satellite, "mUsedInFix", false);
        ReflectionHelpers.setField(satellite, "mHasAlmanac", true);
        ReflectionHelpers.setField(satellite, "mHasEphemeris", false);

        CancelReason record = new CancelReason(satellite);

        assertEquals(7, record.e1());
        assertEquals(38.5f, record.values(), 0f);
        assertEquals(120f, record.valueOf(), 0f);
        assertEquals(60f, record.BoundaryCalculationWorker(), 0f);
        assertFalse(record.getMessage());
        assertTrue(record.BoundaryDownloadWorker());
        assertFalse(record.getCode());
        assertEquals(-1, record.BuildConfig());
        assertEquals(-1f, record.CancelReason(), 0f);
    }
}
