/*
 * Measures the soft keyboard height using a zero-width, full-height popup shown over the
 * activity's content view with adjust-resize input mode, so the keyboard resizes the popup's
 * window. Each global layout of the popup content calls measureKeyboard. It compares the current
 * visible frame bottom with the largest bottom seen so far and reports the difference, plus the
 * orientation, to the listener. show needs the anchor attached to a window, and release clears the
 * listener before dismissing.
 */
package com.cyvolio.shortvideo.common.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SoftKeyboardPopup extends PopupWindow {
    /**
     * Largest visible frame bottom seen so far, taken as the keyboard-closed bottom; it never
     * decreases.
     */
    private int maxVisibleBottom = 0;

    private int landscapeKeyboardHeight;
    private Activity activity;
    private int portraitKeyboardHeight;
    private KeyboardHeightListener listener;
    private View contentView;
    private View anchorView;

    public SoftKeyboardPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = new LinearLayout(activity);
        contentView.setBackgroundDrawable(null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        anchorView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering the content, while full height lets it follow
        // the resized window.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (contentView != null) {
                    measureKeyboard();
                }
            }
        });
    }

    private void notifyKeyboardChanged(int keyboardHeight, int orientation) {
        if (listener != null) {
            listener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }

    }

    private void measureKeyboard() {
        Point displaySize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        if (rect.bottom > maxVisibleBottom) {
            maxVisibleBottom = rect.bottom;
        }
        // The display height is used only while no positive bottom has been recorded.
        int displayHeight = maxVisibleBottom > 0 ? maxVisibleBottom : displaySize.y;
        int orientation = getOrientation();
        // For example, a recorded bottom of 1920 and a current bottom of 1100 give a keyboard
        // height of 820.
        int keyboardHeight = displayHeight - rect.bottom;
        // Zero means the keyboard is closed; it is reported without overwriting the stored
        // per-orientation heights.
        if (keyboardHeight == 0) {
            notifyKeyboardChanged(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitKeyboardHeight = keyboardHeight;
            notifyKeyboardChanged(portraitKeyboardHeight, orientation);
        } else {
            landscapeKeyboardHeight = keyboardHeight;
            notifyKeyboardChanged(landscapeKeyboardHeight, orientation);
        }
    }

    public void show() {
        // Before the content view is attached, it has no window token, so calls made then do
        // nothing.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public void release() {
        // The listener is cleared before dismissing so layout passes during dismissal report
        // nothing.
        listener = null;
        dismiss();
    }

    public int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

}
