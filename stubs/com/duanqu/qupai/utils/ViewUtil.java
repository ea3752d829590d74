/* Stand-in for the closed Qupai video SDK (utils), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.utils;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtil {
    private ViewUtil() {
    }

    /** Moves a view above its siblings. */
    public static void bringToFront(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            view.bringToFront();
            ((ViewGroup) view.getParent()).invalidate();
        }
    }
}
