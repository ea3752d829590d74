/*
 * Shows a one-time guide tooltip as a focusable drop-down below an anchor view. On models matched
 * by needExpand it widens the tip view and uses a model-specific horizontal offset; otherwise it
 * uses a fixed offset. All offsets are in dp, converted to pixels.
 */
package com.cyvolio.shortvideolib.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cyvolio.shortvideolib.R;

public class PopWindowHelper {
    private static final String PRO_6 = "PRO 6";
    /**
     * Used only when needExpand is true: -113 dp for models containing PRO_6, -119 dp otherwise. A
     * negative offset shifts the popup left of the anchor's left edge.
     */
    private static int getXoff(Context context) {
        String model = DeviceUtils.getDeviceModel();
        if (model.contains(PRO_6)) {
            return AppUtils.dpToPx(context, -113);
        } else {
            return AppUtils.dpToPx(context, -119);
        }
    }

    private static boolean needExpand() {
        String model = DeviceUtils.getDeviceModel();
        // contains is case-sensitive, so the model string must include one of these substrings
        // exactly.
        if (model.contains("GN5005") || model.contains("A59s")||model.contains(PRO_6)) {
            return true;
        }
        return false;
    }

    public static void showVideoFrameTipGuide(Context context, View anchor, PopupWindow.OnDismissListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.xlps_layout_frame_guide, null);
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(null);
        popupWindow.setOutsideTouchable(false);
        // Replaces the null set just above, so the caller's listener is the one that runs on
        // dismiss.
        popupWindow.setOnDismissListener(listener);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));//这一句是为了实现弹出Popup窗体以外的地方 点击取消弹出PopupWindow
        // Focusable lets the back key dismiss the popup, which also triggers the listener.
        popupWindow.setFocusable(true);
        DebugLog.i("wang.log.density", "density: " + context.getResources().getDisplayMetrics().density);
        if (needExpand()) {
            View popTip = contentView.findViewById(R.id.xlps_pop_tip);
            ViewGroup.LayoutParams params = popTip.getLayoutParams();
            params.width = AppUtils.dpToPx(context, 190.0F);
            popTip.setLayoutParams(params);
            // Expanded models get a 190 dp tip and their own x offset; the rest use -104 dp. Both
            // appear 4 dp below the anchor.
            popupWindow.showAsDropDown(anchor, getXoff(context), AppUtils.dpToPx(context, 4.0F));
        } else {
            popupWindow.showAsDropDown(anchor, AppUtils.dpToPx(context, -104.0F), AppUtils.dpToPx(context, 4.0F));
        }
    }

}
