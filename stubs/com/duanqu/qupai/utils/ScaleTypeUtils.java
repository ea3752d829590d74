/* Stand-in for the closed Qupai video SDK (utils), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.utils;

/**
 * MV templates come in one folder per canvas shape: the folder suffix for a width/height ratio
 * ("1" square, "2" portrait 9:16, "3" landscape 16:9), the nearest one.
 */
public final class ScaleTypeUtils {
    private static final float[] RATIOS = {1f, 9f / 16f, 16f / 9f};
    private static final String[] FOLDERS = {"1", "2", "3"};

    private ScaleTypeUtils() {
    }

    public static String getFolderFromScaleType(float ratio) {
        int best = 0;
        for (int i = 1; i < RATIOS.length; i++) {
            if (Math.abs(RATIOS[i] - ratio) < Math.abs(RATIOS[best] - ratio)) {
                best = i;
            }
        }
        return FOLDERS[best];
    }
}
