/*
 * Builds a tip popup from an inflated layout and colors the end of its text white. During
 * construction it measures the layout once and keeps that width and height in two fields, which
 * callers can read or overwrite. The constructor runs init before returning, so the caller only
 * has to show the popup. A tap on the content dismisses it, and each update overload forwards to
 * PopupWindow but prints and swallows any exception.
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

public class XlpsAnglePopWindow extends PopupWindow {
    private Context mContext;
    private int mContentWidth;
    private int mContentHeight;

    public XlpsAnglePopWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // Inflated with a null root, so the layout_ attributes on the top element are not applied
        // and its size comes only from the measure call below.
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.layout_popupwindow_speed_tip, null);
        TextView tipView = (TextView) contentLayout.findViewById(R.id.xlps_pop_tip);
        SpannableString tipText = new SpannableString("\u53d8\u6362\u89d2\u5ea6\uff0c\u62cd\u6444\u4e0d\u4e00\u6837\u7684\u753b\u9762");
        // Characters from index 5 to the end are drawn white, and the first five keep the
        // TextView's own color. For a string of length n the span covers [5, n), and
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either boundary outside it.
        tipText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 5, tipText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(tipText);
        // Being focusable lets the popup take the back key. Outside-touchable, together with the
        // non-null background set next, lets a touch outside it close it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // UNSPECIFIED mode for both dimensions, so the layout reports its natural size
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The window spans the parent's full width while its height follows the content, so the
        // stored width is the layout's natural width rather than the window's.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentLayout);
        // Goes through the overridden update, so a platform exception is printed instead of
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
     * Every update overload in this class does the same thing: it calls the platform method and
     * prints any exception instead of passing it to the caller.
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
