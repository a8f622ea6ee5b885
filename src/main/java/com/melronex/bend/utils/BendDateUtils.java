/*
 * Converts numeric server timestamps: one divides by a million into a Date, the other truncates,
 * turning 1234567.0 into 1234000.
 */
package com.melronex.bend.utils;

import androidx.annotation.NonNull;

import java.util.Date;

public class BendDateUtils {

    @NonNull
    public static Date dateFromBendDate(long bendMillisecondsDate) {
        return new Date(bendMillisecondsDate / 1000000);
    }

    public static long timestampReducingNanos(Double timestamp) {
        double timestampInSeconds = timestamp / 1e3;
        return (long) (timestampInSeconds) * 1000;
    }

}
