/*
 * Shows one-time tip popups next to recording controls. Each public show method checks a set of
 * conditions, usually waits 100 ms on a shared handler and checks again before building the popup.
 * It then places the popup at absolute screen coordinates relative to the anchor view and records
 * a boolean preference so that tip is not shown again. The conditions combine a non-null visible
 * anchor, a non-null context, the tip's stored flag and a first-use check from XlpsLaunchUtil. The
 * filter and speed tips also need a stored count, and the filter tip needs the angle tip's flag.
 */
package com.cyvolio.shortvideolib.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.common.EffectPreferences;
import com.common.handler.SafeHandler;
import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.launch.XlpsLaunchUtil;
import com.cyvolio.shortvideolib.utils.ScreenUtils;

import java.lang.reflect.Method;

/**
 * 短视频提示弹窗管理器
 */
public class XlpsPopWindowUtil {

    /**
     * Minimum stored count for the filter and speed tips: a count of 1 blocks them and a count of
     * 2 or more allows them.
     */
    private static final int XLPS_ENTER_RECORDER_TIME = 2;

    private static final String TAG = XlpsPopWindowUtil.class.getSimpleName();
    /**
     * A single handler shared by the angle, camera, effect and speed show methods, so their
     * delayed tips go through one queue.
     */
    private static SafeHandler xlSafeHandler = new SafeHandler();

    /**
     * Re-checks the conditions because the anchor or flag may have changed since posting; the flag
     * is written only after showAtLocation returns.
     */
    private static void executeShowAnglePop(final View v, Context context) {
        if (isLegalAnglePop(v, context)) {
            XlpsAnglePopWindow anglePopWindow = new XlpsAnglePopWindow(context);
            setPopupWindowTouchModal(anglePopWindow, false);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // With NO_GRAVITY the offsets are absolute screen coordinates of the popup's top-left,
            // so the tip starts at the anchor's left edge and 82 dp above its top.
            anglePopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
                    location[1] - ScreenUtils.dpToPx(82.0F));
            EffectPreferences.putBooleanPreference(context, "key_first_use_angle", true);
        }
    }

    private static void executeShowCameraPop(final View v, Context context) {
        if (isLegalCameraPop(v, context)) {
            XlpsCameraPopWindow cameraPopWindow = new XlpsCameraPopWindow(context);
            setPopupWindowTouchModal(cameraPopWindow, false);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Centers the popup over the anchor: anchor x 300, width 100 and content width 200
            // give 300 - (100 - 50) = 250, so both centers fall at 350. The top sits the content
            // height plus 10 dp above the anchor.
            cameraPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - (cameraPopWindow.getContentWidth() / 2 - v.getWidth() / 2),
                    location[1] - cameraPopWindow.getContentHeight() - ScreenUtils.dpToPx(10.0F));
            EffectPreferences.putBooleanPreference(context, "key_first_use_camera", true);
        }
    }

    private static void executeShowEffectPop(final View v, Context context) {
        if (isLegalEffectPop(v, context)) {
            XlpsEffectPopWindow effectPopWindow = new XlpsEffectPopWindow(context);
            setPopupWindowTouchModal(effectPopWindow, false);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Places the popup left of the anchor with a 3 dp gap, centers it vertically, then
            // raises it 7 dp. For example, anchor top 500, height 120 and content height 80 give
            // 500 + 20 = 520 before the 7 dp shift.
            effectPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - effectPopWindow.getContentWidth() - ScreenUtils.dpToPx(3.0F),
                    location[1] + (v.getHeight() - effectPopWindow.getContentHeight()) / 2 - ScreenUtils.dpToPx(7.0F));
            EffectPreferences.putBooleanPreference(context, "key_first_use_effect", true);
        }
    }

    private static void executeShowFilterPop(final View v, Context context) {
        if (isLegalFilterPop(v, context)) {
            XlpsFilterPopWindow filterPopWindow = new XlpsFilterPopWindow(context);
            setPopupWindowTouchModal(filterPopWindow, false);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Same left-side placement as the effect tip, centered on the anchor's vertical
            // midpoint with no extra shift.
            filterPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - filterPopWindow.getContentWidth() - ScreenUtils.dpToPx(3.0F),
                    location[1] + (v.getHeight() - filterPopWindow.getContentHeight()) / 2);
            EffectPreferences.putBooleanPreference(context, "key_first_use_filter", true);
        }
    }

    private static void executeShowSpeedPop(final View v, Context context) {
        if (isLegalSpeedPop(v, context)) {
            XlpsSpeedPopWindow speedPopWindow = new XlpsSpeedPopWindow(context);
            setPopupWindowTouchModal(speedPopWindow, false);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            speedPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
                    location[1] - ScreenUtils.dpToPx(82.0F));
            EffectPreferences.putBooleanPreference(context, "key_first_use_speed", true);
        }
    }

    /**
     * Each flag defaults to false, so a tip counts as not yet shown until its execute method
     * stores true.
     */
    private static boolean hasShowAnglePop(Context context) {
        return EffectPreferences.getBooleanPreference(context, "key_first_use_angle", false);
    }

    private static boolean hasShowCameraPop(Context context) {
        return EffectPreferences.getBooleanPreference(context, "key_first_use_camera", false);
    }

    private static boolean hasShowEffectPop(Context context) {
        return EffectPreferences.getBooleanPreference(context, "key_first_use_effect", false);
    }

    private static boolean hasShowFilterPop(Context context) {
        return EffectPreferences.getBooleanPreference(context, "key_first_use_filter", false);
    }

    private static boolean hasShowSpeedPop(Context context) {
        return EffectPreferences.getBooleanPreference(context, "key_first_use_speed", false);
    }

    private static boolean isFirstUseSDK() {
        return XlpsLaunchUtil.isTempFirstUseSDK();
    }

    /**
     * The null and visibility checks short-circuit first, so EffectPreferences is never queried
     * with a null context.
     */
    private static boolean isLegalAnglePop(View v, Context context) {
        return (v != null && v.getVisibility() == View.VISIBLE
                && context != null
                && !hasShowAnglePop(context)
                && isFirstUseSDK());
    }

    private static boolean isLegalCameraPop(View v, Context context) {
        return (v != null && v.getVisibility() == View.VISIBLE
                && context != null
                && !hasShowCameraPop(context)
                && isFirstUseSDK());
    }

    private static boolean isLegalEffectPop(View v, Context context) {
        return (v != null && v.getVisibility() == View.VISIBLE
                && context != null
                && !hasShowEffectPop(context)
                && isFirstUseSDK());
    }

    /**
     * Reads the same sticker count and applies the same threshold as isLegalEnterStickerCount.
     */
    private static boolean isLegalEnterFilterCount(Context context) {
        return EffectPreferences.getEnterStickerCount(context) >= XLPS_ENTER_RECORDER_TIME;
    }

    private static boolean isLegalEnterStickerCount(Context context) {
        return EffectPreferences.getEnterStickerCount(context) >= XLPS_ENTER_RECORDER_TIME;
    }

    /**
     * Requires the angle flag, so the filter tip can appear only once the angle tip has been
     * shown.
     */
    private static boolean isLegalFilterPop(View v, Context context) {
        return (v != null && v.getVisibility() == View.VISIBLE
                && context != null
                && isLegalEnterStickerCount(context)
                && !hasShowFilterPop(context)
                && hasShowAnglePop(context)
                && isFirstUseSDK());
    }

    private static boolean isLegalSpeedPop(View v, Context context) {
        return (v != null && v.getVisibility() == View.VISIBLE
                && context != null
                && isLegalEnterStickerCount(context)
                && !hasShowSpeedPop(context)
                && isFirstUseSDK());
    }

    /**
     * Looks up PopupWindow's declared setTouchModal(boolean) by reflection and calls it; false
     * lets touches outside the popup reach the views behind it. Any lookup or invocation failure
     * is logged, and the popup keeps its default touch behavior.
     */
    private static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (popupWindow == null) {
            return;
        }
        Method method;
        try {
            method = PopupWindow.class.getDeclaredMethod(
                    "setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
    }

    /**
     * Posts unconditionally and checks only when the runnable runs 100 ms later;
     * executeShowAnglePop then checks a second time.
     */
    public static void showAnglePop(final View view, final Context context) {
            xlSafeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLegalAnglePop(view, context)) {
                        executeShowAnglePop(view, context);
                    }
                }
            }, 100);
    }

    public static void showCameraPop(final View view, final Context context) {
        // Checks before posting and again inside executeShowCameraPop, so an anchor hidden or a
        // flag set during the 100 ms delay stops the tip.
        if (isLegalCameraPop(view, context)) {
            xlSafeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeShowCameraPop(view, context);
                }
            }, 100);
        }
    }

    public static void showEffectPop(final View view, final Context context) {
        if (isLegalEffectPop(view, context)) {
            xlSafeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeShowEffectPop(view, context);
                }
            }, 100);
        }
    }

    /**
     * Unlike the other tips, this one is checked and shown synchronously on the calling thread,
     * with no handler delay.
     */
    public static void showFilterPop(final View view, final Context context) {
        if (isLegalFilterPop(view, context)) {
            executeShowFilterPop(view, context);
        }
    }

    public static void showSpeedPop(final View view, final Context context) {
        if (isLegalSpeedPop(view, context)) {
            xlSafeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeShowSpeedPop(view, context);
                }
            }, 100);
        }
    }
}
