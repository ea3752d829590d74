/*
 * Builds a tip popup from an inflated layout and measures it at its natural size while it is
 * constructed. It stores that width and height for callers to position it before it is shown.
 * XlpsPopWindowUtil uses both sizes to place this popup left of its anchor, vertically centered
 * and raised 7 dp. Tapping the content dismisses it, and each update overload prints and swallows
 * exceptions from PopupWindow.
 */
package com.cyvolio.shortvideolib.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvolio.shortvideolib.R;

public class XlpsEffectPopWindow extends PopupWindow {
    private Context mContext;
    private int mContentWidth;
    private int mContentHeight;

    public XlpsEffectPopWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.layout_popupwindow_effect_tip, null);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Passing 0 for both specs means size 0 in UNSPECIFIED mode, so the layout measures to its
        // natural size.
        contentLayout.measure(0, 0);
        // Wrap-content in both directions keeps the shown window the size of the layout rather
        // than the parent.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentLayout);
        // Uses the overridden update, so a platform exception is printed rather than thrown out of
        // the constructor.
        update();
        // Valid only because measure ran above; without it both would be 0 and the caller's
        // offsets would ignore the popup's size.
        mContentWidth = contentLayout.getMeasuredWidth();
        mContentHeight = contentLayout.getMeasuredHeight();
        // A tap on the tip closes it.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public int getContentHeight() {
        return mContentHeight;
    }

    public int getContentWidth() {
        return mContentWidth;
    }

    /**
     * Every update overload in this class wraps the platform call and prints any exception instead
     * of propagating it.
     */
    @Override
    public void update() {
        try {
            super.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContentHeight(int contentHeight) {
        mContentHeight = contentHeight;
    }

    public void setContentWidth(int contentWidth) {
        mContentWidth = contentWidth;
    }

    @Override
    public void update(int x, int y) {
        try {
            super.update(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(int x, int y, int w, int h) {
        try {
            super.update(x, y, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(int x, int y, int w, int h, boolean force) {
        try {
            super.update(x, y, w, h, force);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(View anchor, int w, int h) {
        try {
            super.update(anchor, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int w, int h) {
        try {
            super.update(anchor, xoff, yoff, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
