/*
 * A HorizontalScrollView that forwards every scroll-offset change to a single optional listener.
 * Its touch listener returns false, so touches still reach the normal scrolling handling.
 */
package com.cyvolio.shortvideolib.view.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 可滑动的HorizontalScrollView
 */
public class XlpsHorizontalScrollView extends HorizontalScrollView {


    private Context mContext;
    private OnScrollListener mListener;

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnScrollListener {
        /**
         * 当滚轴发生变动触发
         */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener l) {
        mListener = l;
    }

    public XlpsHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }


    public XlpsHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XlpsHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Returning false leaves the event unconsumed, so HorizontalScrollView still
                // scrolls and flings.
                return false;
            }
        });

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call comes before the callback, so the listener sees the scroll state already
        // updated; l and oldl are the new and old horizontal offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }


}
