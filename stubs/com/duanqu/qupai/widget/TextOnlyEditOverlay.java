/* Stand-in for the closed Qupai video SDK (editor widgets), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The overlay for plain captions; while being edited it shows its frame and handles. */
public class TextOnlyEditOverlay extends AbstractEditOverlay {
    private boolean editCompleted = true;

    public TextOnlyEditOverlay(Context context) {
        super(context);
    }

    public TextOnlyEditOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditCompleted(boolean completed) {
        editCompleted = completed;
        setDottedFrameActivied(!completed);
    }

    public boolean isEditCompleted() {
        return editCompleted;
    }
}
