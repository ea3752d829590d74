/*
 * Image view that plays a frame animation as a loading indicator and is visible only between
 * startLoading and stopLoading; XLEmptyView drives it through those two calls.
 */
package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvolio.shortvideolib.R;

public class XLLoadIngView extends ImageView {

    public XLLoadIngView(Context context) {
        super(context);
        init(context);
    }

    public XLLoadIngView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XLLoadIngView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Both loading methods cast this drawable to AnimationDrawable, so the resource has to
        // inflate to one.
        setImageResource(R.drawable.xlps_frame_progress);
    }

    public void startLoading() {
        // AnimationDrawable.start does nothing while already running, so stopping first makes
        // every call restart the animation.
        stopLoading();
        setVisibility(VISIBLE);
        ((AnimationDrawable) getDrawable()).start();
    }

    public void stopLoading() {
        setVisibility(GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        if (null != animationDrawable && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }
}
