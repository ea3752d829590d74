/*
 * Caches the display width, height and density read from the SDK's application context, and
 * converts between dp and pixels with them. Each getter fills the cache on first use, and nothing
 * in this class refreshes it afterwards, so later display changes are not picked up.
 */
package com.cyvolio.shortvideolib.utils;

import android.util.DisplayMetrics;
import android.util.Log;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;

public class ScreenUtils {

    private static int mScreenWidth = -1;
    private static int mScreenHeight = -1;
    private static float mScreenDensity = -1;

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
     * plus 0.5 gives 28 px.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * getScreenDensity() + 0.5f);
    }

    public static float getScreenDensity() {
        if (mScreenDensity == -1) {
            getScreenInfo();
        }
        return mScreenDensity;
    }

    public static int getScreenHeight() {
        if (mScreenDensity == -1) {
            getScreenInfo();
        }
        return mScreenHeight;
    }

    /**
     * Sets all three cached fields in one pass, so whichever getter triggers it also fills the
     * others. It needs the SDK singleton to already hold an application context.
     */
    private static void getScreenInfo() {
        DisplayMetrics dm = XunleiShortVideoSdkImpl.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        mScreenDensity = dm.density;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        Log.i("dao.log.screen", "screen width=" + mScreenWidth + " height=" + mScreenHeight);
    }

    public static int getScreenWidth() {
        if (mScreenWidth == -1) {
            getScreenInfo();
        }
        return mScreenWidth;
    }

    /**
     * Rounds half up for positive values: 28 px at density 2.75 is 10.18, plus 0.5 is 10.68,
     * giving 10 dp.
     */
    public static int pxToDp(float pxValue) {
        return (int) (pxValue / getScreenDensity() + 0.5F);
    }
}
