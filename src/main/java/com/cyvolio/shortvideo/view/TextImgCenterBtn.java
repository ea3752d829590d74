package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button whose icon and text sit side by side in its middle.
 */
public class TextImgCenterBtn extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public TextImgCenterBtn(Context context) {
        this(context, null);
    }

    public TextImgCenterBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        addView(textView, textParams);
    }

    public void setIconAndText(int iconRes, int textRes) {
        iconView.setImageResource(iconRes);
        textView.setText(textRes);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
