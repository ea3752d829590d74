/*
 * Builds a tip popup from the same layout and text view id that XlpsAnglePopWindow uses, with a
 * different tip string. The end of that string is colored white. During construction it measures
 * the layout once and stores its width and height, which callers can read or overwrite. A tap on
 * the content dismisses it, and each update overload forwards to PopupWindow while printing and
 * swallowing any exception.
 */
package com.cyvolio.shortvideolib.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

public class XlpsSpeedPopWindow extends PopupWindow {
    private Context mContext;
    private int mContentWidth;
    private int mContentHeight;

    public XlpsSpeedPopWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // Inflated with a null root, so the top element's layout_ attributes are not applied and
        // its size comes only from the measure call below.
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.layout_popupwindow_speed_tip, null);
        TextView tipView = (TextView) contentLayout.findViewById(R.id.xlps_pop_tip);
        SpannableString tipText = new SpannableString("\u9009\u62e9\u5feb\u901f\uff0c\u8ba9\u89c6\u9891\u66f4\u6709\u8da3");
        // The span covers [5, n) for a string of length n, so the first five characters keep the
        // TextView's color and the rest turn white. EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge outside the span.
        tipText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 5, tipText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(tipText);
        // Focusable lets the popup take the back key. Outside-touchable, with the non-null
        // background set next, lets a touch outside it close it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // UNSPECIFIED mode for both dimensions, so the layout reports its natural size
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The window fills the parent's width while its height follows the content, so the stored
        // width is the layout's natural width, not the window's.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentLayout);
        // Goes through the overridden update, so a platform exception is printed rather than
        // escaping the constructor.
        update();
        // Both sizes hold the measured content size unless the setters replace them later.
        mContentWidth = contentLayout.getMeasuredWidth();
        mContentHeight = contentLayout.getMeasuredHeight();
        // Tapping anywhere on the tip closes it.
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
     * Every update overload in this class calls the platform method and prints any exception
     * instead of passing it to the caller.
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
