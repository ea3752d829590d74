/* Stand-in for the closed Qupai video SDK (editor widgets), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Dims the preview behind an overlay being edited. */
public class BackgroundMaskView extends View {
    public BackgroundMaskView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
    }

    public BackgroundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
    }
}
