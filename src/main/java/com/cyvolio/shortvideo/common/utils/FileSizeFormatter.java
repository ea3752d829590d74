/*
 * Turns a byte count into localized text. The value is divided by 1024 while it exceeds 900,
 * stepping the unit string from bytes up to petabytes. The number is then formatted with fewer
 * decimals as it grows and joined with the unit through the common_fileSizeSuffix format resource.
 * A null context gives an empty string.
 */
package com.cyvolio.shortvideo.common.utils;

import android.content.Context;

import com.cyvolio.shortvideo.common.AppResources;

/**
 * 文件大小形式化工具类
 *
 */
public final class FileSizeFormatter {

    public static String formatSize(Context context, long file_size) {
        return formatSizeInternal(context, file_size, false);
    }

    private static String formatSizeInternal(Context context, long file_size,
                                      final boolean without1P) {

        if (context == null) {
            return "";
        }

        // Because the threshold is 900 rather than 1024, 950 bytes becomes 950 / 1024 = 0.93 of
        // the kilobyte unit instead of 950 bytes.
        float szFS = (float) file_size;
        int szData = AppResources.StringIds.common_byteShort;

        if (szFS > 900) {
            szData = AppResources.StringIds.common_kilobyteShort;
            szFS /= 1024;
        }

        if (szFS > 900) {
            szData = AppResources.StringIds.common_megabyteShort;
            szFS /= 1024;
        }

        if (szFS > 900) {
            szData = AppResources.StringIds.common_gigabyteShort;
            szFS /= 1024;
        }

        if (szFS > 900) {
            szData = AppResources.StringIds.common_terabyteShort;
            szFS /= 1024;
        }

        if (szFS > 900) {
            szData = AppResources.StringIds.common_petabyteShort;
            szFS /= 1024;
        }

        String digitFS = "";
        if (szFS < 1) {
            digitFS = String.format("%.2f", szFS);
        }else if (szFS < 10) {
            // formatSize always passes false, so values below 100 keep two decimals. For example,
            // 1536 bytes becomes 1.5 and prints as "1.50".
            if (without1P) {
                digitFS = String.format("%.1f", szFS);
            } else {
                digitFS = String.format("%.2f", szFS);
            }
        }else if (szFS < 100) {
            if (without1P) {
                digitFS = String.format("%.0f", szFS);
            } else {
                digitFS = String.format("%.2f", szFS);
            }
        }else {
            // Values from 100 up to 900 are rounded to whole numbers.
            digitFS = String.format("%.0f", szFS);
        }

        return context.getResources().getString(AppResources.StringIds.common_fileSizeSuffix, digitFS, context.getString(szData));
    }
}
