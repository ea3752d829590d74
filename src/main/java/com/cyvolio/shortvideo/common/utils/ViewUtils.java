package com.cyvolio.shortvideo.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class ViewUtils {

    /**
     * Find view by id in the activity's view hierarchy.
     * @param activity The current activity.
     * @param id The id of the view.
     * @param <T> The template type of view.
     * @return The result view, null if not exist.
     */
    public static <T extends View> T findActivityView(Activity activity, int id) {
        // An id of 0 is treated as no id and returns null without a lookup.
        if (activity == null || id == 0) {
            return null;
        }
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result, not here.
        return (T) activity.findViewById(id);
    }

    /**
     * Find view by id in the view's children hierarchy.
     * @param view The parent view.
     * @param id The id of the view.
     * @param <T> The template type of view.
     * @return The result view, null if not exist.
     */
    public static <T extends View> T findChildView(View view, int id) {
        if (view == null || id == 0) {
            return null;
        }
        // Same contract as findActivityView, searching the view and its descendants.
        return (T) view.findViewById(id);
    }

    /**
     * Find view by id in the window's view hierarchy.
     * @param window The current window(usually the window of the activity).
     * @param id The id of the view.
     * @param <T> The template type of view.
     * @return The result view, null if not exist.
     */
    public static <T extends View> T findWindowView(Window window, int id) {
        if (window == null || id == 0) {
            return null;
        }
        // Same contract as findActivityView, searching the window's decor view hierarchy.
        return (T) window.findViewById(id);
    }
}
