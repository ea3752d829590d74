/*
 * Turns a byte count into a localized size string of a number and a unit name. It picks the unit
 * by dividing by 1024 while the value exceeds 900, and picks the decimal places by magnitude. The
 * two public methods differ only in whether mid-range values are printed with fewer digits.
 */
package com.cyvolio.shortvideolib.utils;

import android.content.Context;

import com.cyvolio.shortvideolib.R;

public final class SizeFormatter {

    /**
     * Binary step between units; KB, MB and GB are powers of it.
     */
    private static final long UNIT = 1024;

    public static final long GB = UNIT * UNIT * UNIT;
    public static final long KB = UNIT;
    public static final long MB = UNIT * UNIT;


    private static String formatFileSize(Context context, long fileS, boolean isShort) {
        if (context == null) {
            return "";
        }

        int[] unitnamesid = new int[]{R.string.xlps_byteshort, R.string.xlps_kilobyteShort,
                R.string.xlps_megabyteShort, R.string.xlps_gigabyteShort, R.string.xlps_terabyteShort,
                R.string.xlps_petabyteShort};
        int unitpos = 0;
        // A value above 900 moves up a unit before it reaches 1024, so 950 bytes becomes 0.93 of
        // the kilobyte unit rather than 950 bytes.
        long threshold = 900;
        float temp = (float) fileS;

        // Five unrolled steps cap unitpos at 5, the last index of unitnamesid, so a value beyond
        // that range stays in the petabyte unit with a large number.
        if (temp > threshold) {
            unitpos++;
            temp = temp / (float) UNIT;
        }
        if (temp > threshold) {
            unitpos++;
            temp = temp / (float) UNIT;
        }
        if (temp > threshold) {
            unitpos++;
            temp = temp / (float) UNIT;
        }
        if (temp > threshold) {
            unitpos++;
            temp = temp / (float) UNIT;
        }
        if (temp > threshold) {
            unitpos++;
            temp = temp / (float) UNIT;
        }

        String result;

        // Below 1 there are always two decimals, and a negative count also lands here with the
        // byte unit. From 1 to 10 the short form uses one decimal, from 10 to 100 it uses none,
        // and the long form uses two in both ranges. From 100 up no decimals are shown. For
        // example, 5242880 bytes is 5.0 MB, printed as "5.0" short or "5.00" long, using the
        // default locale's decimal separator.
        if (temp < 1) {
            result = String.format("%.2f", temp);
        } else if (temp < 10) {
            if (isShort) {
                result = String.format("%.1f", temp);
            } else {
                result = String.format("%.2f", temp);
            }
        } else if (temp < 100) {
            if (isShort) {
                result = String.format("%.0f", temp);
            } else {
                result = String.format("%.2f", temp);
            }
        } else {
            result = String.format("%.0f", temp);
        }

        String unitname = context.getString(unitnamesid[unitpos]);

        // The suffix resource decides how the number and the unit name are joined.
        String str = context.getResources().getString(R.string.xlps_fileSizeSuffix, result, unitname);
        return str;
    }

    public static String formatFileSize(Context context, long fileS) {
        return formatFileSize(context, fileS, false);
    }

    public static String formatShortFileSize(Context context, long fileS) {
        return formatFileSize(context, fileS, true);
    }
}
