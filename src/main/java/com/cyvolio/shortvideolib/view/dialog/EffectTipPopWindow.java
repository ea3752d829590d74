/*
 * Shows a tip layout as a focusable popup that closes on an outside touch or on a tap on its
 * content. The content is measured once at construction, so callers can read its width and height
 * to position the popup before showing it. Every update overload catches any exception and only
 * prints it.
 */
package com.cyvolio.shortvideolib.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvolio.shortvideolib.R;

public class EffectTipPopWindow extends PopupWindow {
    private Context mContext;
    private int mContentWidth;
    private int mContentHeight;

    public EffectTipPopWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * measure(0, 0) passes an UNSPECIFIED spec, so the measured size is the layout's natural size.
     * It must run before the measured width and height are read below.
     */
    private void init() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_popupwindow_effct_tip, null);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // A non-null transparent background lets outside touches dismiss the popup on older
        // platform versions, without drawing any frame.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        view.measure(0, 0);
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);
        this.update();
        mContentWidth = view.getMeasuredWidth();
        mContentHeight = view.getMeasuredHeight();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * These setters only overwrite the stored measurements; the popup itself never reads them.
     */
    public void setContentHeight(int mContentHeight) {
        this.mContentHeight = mContentHeight;
    }

    public void setContentWidth(int mContentWidth) {
        this.mContentWidth = mContentWidth;
    }

    /**
     * Failures from the base update are printed and swallowed, so callers never see an exception
     * from it.
     */
    @Override
    public void update() {
        try {
            super.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public void update(int x, int y, int width, int height) {
        try {
            super.update(x, y, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        try {
            super.update(x, y, width, height, force);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(View anchor, int xoff, int yoff) {
        try {
            super.update(anchor, xoff, yoff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        try {
            super.update(anchor, xoff, yoff, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
