/*
 * Shows custom-layout toasts through one shared Toast object. It picks an icon by type and places
 * the toast by gravity, with offsets derived from the status bar and navigation bar sizes. Every
 * public show method ends in the six-argument showToast, which drops null text and drops the same
 * text repeated within two seconds. A nested helper keeps a timed switch that suppresses the
 * no-network message for ten seconds after it is turned on. All state is static with no
 * synchronization.
 */
package com.cyvolio.shortvideolib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.shortvideolib.R;

public class ToastManager {

    /**
     * Window in milliseconds during which an identical text is ignored.
     */
    private static final long DROP_DUPLICATE_TOAST_TS = 2000;
    private static String sLast = "";
    private static long sLastTs = 0;
    /**
     * Reused for every toast, so each show replaces the view and settings of the previous one.
     * cancelAllToast can only reach this instance.
     */
    private static Toast mBasicToast = null;

    private static final NetworkToastManager sNetworkToastManager = new NetworkToastManager();

    /**
     * Does nothing until the first toast has been shown.
     */
    public static void cancelAllToast() {
        if (mBasicToast != null)
            mBasicToast.cancel();
    }

    /**
     * 暂时禁止掉弹出网络未连接提示语
     *
     * @param isForbidden true - 暂时禁止弹出网络未连接提示；false - 恢复弹出网络提示；
     *                    <p>禁止标识在 10s 后自动失效</p>
     */
    public static void setNoNetworkToastForbidden(boolean isForbidden) {
        // Each call restarts the ten-second window, including a call with false.
        sNetworkToastManager.setNoNetworkToastForbidden(isForbidden);
    }

    public static void showBottomToast(Context context, XLToastType type, String text) {
        showToast(context, type, text, 0, Gravity.BOTTOM, Toast.LENGTH_SHORT);
    }

    public static void showBottomToast(Context context, XLToastType type, String text, int duration) {
        showToast(context, type, text, 0, Gravity.BOTTOM, duration);
    }

    public static void showCenterToast(Context context, XLToastType type, String text) {
        showToast(context, type, text, 0, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, XLToastType type, String text) {
        showToast(context, type, text, 0, Gravity.CENTER, Toast.LENGTH_LONG);
    }

    /**
     * The fixed text still passes through the duplicate filter, so repeated calls within two
     * seconds show it once.
     */
    public static void showNoNetworkToast(Context context) {
        if (!sNetworkToastManager.isNoNetworkToastForbidden()) {
            ToastManager.showCenterToast(context, XLToastType.XLTOAST_TYPE_ALARM, "网络未连接，请联网后重试");
        }
    }

    public static void showToast(Context context, XLToastType type, String text) {
        showToast(context, type, text, 0);
    }

    public static void showToast(Context context, XLToastType type, String text, int maxLine) {
        showToast(context, type, text, maxLine, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, XLToastType type, String text, int maxLine, int duration) {
        showToast(context, type, text, maxLine, Gravity.CENTER, duration);
    }

    public static void showToast(Context context, XLToastType type, String text, int maxLine, int gravity, int duration) {
        if (context == null) {
            return;
        }
        // Both the toast and its view are built from the application context rather than the one
        // passed in.
        Context appContext = context.getApplicationContext();

        // drop duplicate toast
        long now = System.currentTimeMillis();
        // The now >= sLastTs check stops a clock moved backwards from suppressing toasts. Only the
        // text is compared, so the same text with a different type or gravity is also dropped
        // within two seconds.
        if (text == null || (text.equals(sLast) && now >= sLastTs && (now - sLastTs) <= DROP_DUPLICATE_TOAST_TS)) {
            return;
        } else {
            sLast = text;
            sLastTs = now;
        }

        if (mBasicToast == null) {
            mBasicToast = new Toast(appContext);
        }

        // A new view is inflated on every call and replaces the previous one on the shared toast.
        View mToastView = LayoutInflater.from(appContext).inflate(R.layout.xlps_toast_layout, null);
        TextView tv = (TextView) mToastView.findViewById(R.id.xl_toast_txt);
        tv.setText(text);

        ImageView iv = (ImageView) mToastView.findViewById(R.id.iv_icon);
        int resId = 0;
        // NORMAL and NONE have no icon here, so the image view is hidden for them.
        if (type == XLToastType.XLTOAST_TYPE_ALARM) {
            resId = R.drawable.xlps_toast_alarm_icon;
        } else if (type == XLToastType.XLTOAST_TYPE_SUC) {
            resId = R.drawable.xlps_toast_success_icon;
        }
        if (resId != 0) {
            iv.setImageResource(resId);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }

        // A maxLine of 0 or less keeps the layout's own line limit.
        if (maxLine > 0) {
            tv.setMaxLines(maxLine);
        }

        mBasicToast.setView(mToastView);
        int xOffset = 0;
        int yOffset = 0;
        // xOffset ends up as the vertical offset and yOffset as the horizontal one in setGravity
        // below. TOP leaves both at 0.
        if (gravity == Gravity.CENTER) {
            xOffset = AppUtils.getStatusBarHeight(appContext);
            yOffset = AppUtils.getNavigationBarHeight(appContext);
        } else if (gravity == Gravity.BOTTOM) {
            // The negation and doubling here are undone by the -xOffset / 2 below, giving a
            // vertical offset of exactly the pixel value of 65 dp.
            xOffset = -AppUtils.dpToPx(appContext, 65) * 2;
            yOffset = AppUtils.getNavigationBarHeight(appContext);
        }
        int orientation = appContext.getResources().getConfiguration().orientation;
        int landyOffset = 0;
        // In portrait the horizontal offset is always 0. In any other orientation it is half the
        // navigation bar height.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            landyOffset = yOffset;
        }

        // Example: CENTER in portrait with a 72 px status bar gives x 0 and y -36.
        mBasicToast.setGravity(gravity, landyOffset / 2, -xOffset / 2);
        mBasicToast.setDuration(duration);
        mBasicToast.show();
    }

    public static void showTopToast(Context context, String text) {
        showToast(context, XLToastType.XLTOAST_TYPE_NONE, text, 0, Gravity.TOP, Toast.LENGTH_SHORT);
    }

    /**
     * 无网络状态 toast
     */
    static class NetworkToastManager {

        /**
         * 是否禁止弹出网络未连接提示
         */
        boolean mIsNoNetworkToastForbidden = false;

        /**
         * 上一次禁止时间
         */
        long mLastTimeForNoNetworkToastForbidden = 0;

        /**
         * 获取是否禁止弹出网络未连接提示
         */
        boolean isNoNetworkToastForbidden() {
            // 若禁止了，则在 10s 内有效
            return mIsNoNetworkToastForbidden
                    && System.currentTimeMillis() - mLastTimeForNoNetworkToastForbidden <= 10000;
        }

        /**
         * 设置是否禁止弹出网络提示
         */
        void setNoNetworkToastForbidden(boolean isNoNetworkToastForbidden) {
            mIsNoNetworkToastForbidden = isNoNetworkToastForbidden;
            // Recording the time on every call means the ten-second limit in
            // isNoNetworkToastForbidden counts from the latest call.
            mLastTimeForNoNetworkToastForbidden = System.currentTimeMillis();
        }
    }

    /**
     * Only SUC and ALARM map to an icon in showToast.
     */
    public static enum XLToastType {
        /**
         * 普通
         */
        XLTOAST_TYPE_NORMAL,

        /**
         * 成功
         */
        XLTOAST_TYPE_SUC,

        /**
         * 错误
         */
        XLTOAST_TYPE_ALARM,
        XLTOAST_TYPE_NONE
    }
}
