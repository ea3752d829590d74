/* Stand-in for the closed Qupai video SDK (editor widgets), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The overlay for animated stickers (a picture content with an optional caption). */
public class EditOverlay extends AbstractEditOverlay {
    public EditOverlay(Context context) {
        super(context);
    }

    public EditOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
