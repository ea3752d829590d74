package cn.sybedor.android.utils;

import android.content.ContentValues;

/**
 * Helpers for ContentValues.
 */
public final class ValuesUtils {
    private ValuesUtils() {
    }

    /** Empty values sized for the given number of columns. */
    public static ContentValues newValues(int size) {
        return new ContentValues(size);
    }
}
