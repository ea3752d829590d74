/*
 * Switches the status bar to dark icons for a light background. It tries vendor-specific window
 * flags through reflection first, then falls back to the platform light-status-bar flag.
 * setStatusBarLightMode calls the MIUI helper, then the Flyme helper, then the API 23 flag, and
 * stops at the first that reports success. The helpers swallow any reflection failure and return
 * false, which is how the caller knows to try the next route.
 */
package com.cyvolio.shortvideolib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    public static boolean setStatusBarLightMode(Activity activity) {

        boolean result = false;
        // Below API 19 nothing is attempted and false is returned. On API 19 to 22 the result is
        // also false when neither vendor hook exists.
        if (Build.VERSION.SDK_INT >= 19) {
            if (setStatusBarModeMiui(activity.getWindow(), true)) {
                result = true;
            } else if (setStatusBarModeFlyme(activity.getWindow(), true)) {
                result = true;
            } else if (Build.VERSION.SDK_INT >= 23) {
                // Sets the whole system UI visibility value to this single flag, clearing any
                // other visibility flags on the decor view.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                result = true;
            }
        }

        return result;
    }

    /**
     * extraFlagOn sets or clears the dark-icon bit in the vendor flags field of the window's
     * layout params. It returns true only if both hidden fields exist and the params were written
     * back.
     */
    public static boolean setStatusBarModeFlyme(Window window, boolean extraFlagOn) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, hence the null target; the current flags come
                // from this window's own params.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);

                if (extraFlagOn) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Changes to lp only take effect once they are passed back through setAttributes.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * isDark true passes the flag as both value and mask, which sets it. false passes 0 with the
     * same mask, which clears only that bit and leaves the window's other extra flags as they
     * were.
     */
    public static boolean setStatusBarModeMiui(Window window, boolean isDark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParamsCLass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The field is static, so the object passed to getInt is ignored.
                int darkModeFlag = layoutParamsCLass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsCLass);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

}
