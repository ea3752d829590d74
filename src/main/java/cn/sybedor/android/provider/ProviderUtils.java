package cn.sybedor.android.provider;

import android.text.TextUtils;

/**
 * Helpers of the providers' Uris.
 */
public final class ProviderUtils {

    private ProviderUtils() {
    }

    /** {1,2,3} as "1,2,3". */
    public static String encodeIntArray(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** "1,2,3" as {1,2,3}; null for null or empty text; items that aren't numbers are left out. */
    public static int[] decodeIntArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] parts = text.split(",");
        int[] values = new int[parts.length];
        int n = 0;
        for (String p : parts) {
            try {
                values[n] = Integer.parseInt(p.trim());
                n++;
            } catch (NumberFormatException e) {
                // left out
            }
        }
        if (n == values.length) {
            return values;
        }
        int[] result = new int[n];
        System.arraycopy(values, 0, result, 0, n);
        return result;
    }
}
