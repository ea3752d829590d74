package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * The frame of the comment panel. It watches the window for the soft keyboard and tells its
 * listener when the keyboard comes up or goes (with the keyboard's height), and asks it to close
 * the panel on a downward fling over the parts of the panel that do not scroll themselves.
 */
public class CommentLayout extends FrameLayout {

    public interface CommentScrollListener {
        void onKeyboardShown(int height, int screenHeight);

        void onKeyboardHidden(int height, int screenHeight);

        void close();
    }

    private CommentScrollListener listener;
    private int keyboardHeight;
    private final int minKeyboardHeight;
    private final GestureDetector gestureDetector;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    checkKeyboard();
                }
            };

    public CommentLayout(Context context) {
        this(context, null);
    }

    public CommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        minKeyboardHeight = (int) (100 * getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null && e1 != null && velocityY > Math.abs(velocityX)
                        && e2.getY() - e1.getY() > minKeyboardHeight / 2) {
                    listener.close();
                    return true;
                }
                return false;
            }
        });
    }

    public void setCommentScrollListener(CommentScrollListener listener) {
        this.listener = listener;
    }

    /**
     * The keyboard counts as up when it hides more than 100dp of the screen's bottom.
     */
    private void checkKeyboard() {
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int screenHeight = getRootView().getHeight();
        int covered = screenHeight - visible.bottom;
        if (covered > minKeyboardHeight) {
            if (covered != keyboardHeight) {
                keyboardHeight = covered;
                if (listener != null) {
                    listener.onKeyboardShown(covered, screenHeight);
                }
            }
        } else if (keyboardHeight > 0) {
            int height = keyboardHeight;
            keyboardHeight = 0;
            if (listener != null) {
                listener.onKeyboardHidden(height, screenHeight);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
}
