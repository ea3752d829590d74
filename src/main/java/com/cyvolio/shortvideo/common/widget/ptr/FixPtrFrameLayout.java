/*
 * Lets a pull-to-refresh layout hand horizontal swipes to its children. Once this is turned on
 * through disableWhenHorizontalMove, each gesture is judged horizontal or vertical on its first
 * MOVE where the horizontal and vertical distances from the DOWN point differ. A horizontal
 * gesture then goes through dispatchTouchEventSupper, which skips PtrFrameLayout's pull handling,
 * and a vertical gesture takes the normal path. The decision holds until the next DOWN, UP or
 * CANCEL clears it.
 */
package com.cyvolio.shortvideo.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class FixPtrFrameLayout extends PtrFrameLayout {
    /**
     * False by default, so every event takes the ordinary path until
     * disableWhenHorizontalMove(true) is called.
     */
    private boolean enabled;
    private float lastY;
    private float lastX;
    private int touchSlop;

    private boolean directionDecided;
    /**
     * True when the current gesture was judged horizontal and must bypass the pull logic.
     */
    private boolean intercepting;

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
    public void disableWhenHorizontalMove(boolean enable) {
        super.disableWhenHorizontalMove(enable);
        enabled = enable;

        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledPagingTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!enabled) {
            return super.dispatchTouchEvent(e);
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastY = e.getY();
                lastX = e.getX();
                directionDecided = false;
                intercepting = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                directionDecided = false;
                intercepting = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!directionDecided) {
                    // 判断下拉方向是水平或垂直，PtrFrameLayout默认处理的是垂直方向的下拉
                     intercepting = false;
                    float yDiff = e.getY() - lastY;
                    float xDiff = e.getX() - lastX;
                    xDiff = Math.abs(xDiff);
                    yDiff = Math.abs(yDiff);
                    // Equal distances, such as a first MOVE with no travel, leave the direction
                    // open until the next MOVE. E.g. DOWN at (100, 200) and MOVE to (130, 210)
                    // gives 30 against 10, so the gesture counts as horizontal.
                    if (xDiff != yDiff) {
                        if (xDiff > yDiff) {
                            directionDecided = true;
                            intercepting = true;
                        } else {
                            directionDecided = true;
                            intercepting = false;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        return intercepting ? dispatchTouchEventSupper(e) : super.dispatchTouchEvent(e);
    }
}
