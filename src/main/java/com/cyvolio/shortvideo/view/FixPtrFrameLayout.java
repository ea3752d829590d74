/*
 * Pull-to-refresh layout that, once a(true) turns the fix on, works out each gesture's direction
 * from its first moves and routes the gesture by it. A gesture that moves more sideways than
 * vertically is handed to a(e) for its remaining moves. A mostly vertical gesture, and every event
 * while the direction is undecided, goes to the superclass dispatch. The direction state resets on
 * each down, up and cancel.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class FixPtrFrameLayout extends PtrFrameLayout {

    private int touchSlop;
    private float downY;
    private float downX;
    private boolean intercepting;
    private boolean directionDecided;
    private boolean fixEnabled;

    public FixPtrFrameLayout(Context context) {
        super(context);
    }

    public FixPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void a(boolean enable) {
        super.a(enable);
        // Until this is called with true, dispatchTouchEvent behaves exactly like the superclass.
        fixEnabled = enable;
        touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!fixEnabled) {
            return super.dispatchTouchEvent(e);
        }
        // Compares getAction() without masking, so multi-touch pointer events match no case and
        // keep the current routing.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                downX = e.getX();
                intercepting = false;
                directionDecided = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Until decided, moves go to the superclass. Equal deltas keep it undecided; dx 12
                // and dy 5 lock it horizontal.
                if (!directionDecided) {
                    intercepting = false;
                    float moveY = e.getY();
                    float absDt = Math.abs(e.getX() - downX);
                    float absDy = Math.abs(moveY - downY);
                    if (absDt != absDy) {
                        if (absDt > absDy) {
                            intercepting = true;
                            directionDecided = true;
                        } else {
                            intercepting = false;
                            directionDecided = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The up or cancel clears intercepting before the check below, so it always
                // reaches the superclass, even at the end of a sideways gesture.
                intercepting = false;
                directionDecided = false;
                break;
        }
        if (intercepting) {
            return a(e);
        } else {
            return super.dispatchTouchEvent(e);
        }
    }
}
