/*
 * Tints the status bar only on KitKat-era devices. It makes the system status bar translucent,
 * lays a coloured view of status-bar height across the top of the decor view, and pads the content
 * down by that height. The added view and the padded content are kept in fields so that
 * hideStatusBar() can later remove the padding and hide the view.
 */
package com.cyvolio.shortvideo.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.sybedor.android.R;

/**
 * 状态栏帮助类
 */
public class StatusBarHelper {
    private boolean shouldOffsetContent = false;
    private View statusBarView;
    private Activity activity;
    private View contentView;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarColor(int color) {
        // Only API 19 and 20 are handled; on any other version the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <
                Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置透明状态栏
            int statusMargin = getStatusBarHeight(activity.getResources());
            View statusView = addStatusBarView(activity, decorView, statusMargin);
            statusView.setBackgroundColor(color);
        }

    }


    public void hideStatusBar() {
        if (contentView != null) {
            contentView.setPadding(0, 0, 0, 0);
        }
        if (statusBarView != null) {
            statusBarView.setVisibility(View.GONE);
        }
    }

    private View addStatusBarView(Activity activity, ViewGroup decorView, int statusMargin) {
        // An existing view with this id is reused, so repeated calls only recolour and resize it
        // rather than stacking new views and adding the padding again.
        View statusBarView = decorView.findViewById(R.id.status_bar_view);
        if (statusBarView == null) {
            statusBarView = new View(activity);
            statusBarView.setId(R.id.status_bar_view);
            decorView.addView(statusBarView);
            contentView = decorView.findViewById(android.R.id.content);
            // With the offset enabled, the content also clears the action bar; e.g. a 72 px status
            // bar plus a 112 px action bar gives 184 px of top padding.
            int offset = shouldOffsetContent ? getActionBarHeight(activity.getResources()): 0;
            contentView.setPadding(0, statusMargin + offset, 0, 0);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, statusMargin);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setVisibility(View.VISIBLE);
        this.statusBarView = statusBarView;
        return statusBarView;
    }

    private int getActionBarHeight(Resources resources) {
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        return TypedValue.complexToDimensionPixelSize(tv.data, resources.getDisplayMetrics());
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 if that resource is
     * absent, in which case the added view has zero height.
     */
    private int getStatusBarHeight(Resources resources) {
        int result = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
