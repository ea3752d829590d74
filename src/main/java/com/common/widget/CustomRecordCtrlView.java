/*
 * Turns raw touches on a view into record start, record stop and tap callbacks on an optional
 * listener. Every event is first passed to a GestureDetector, whose only effect beyond logging is
 * reporting single taps, and is then switched on its action: a press down calls onLongPress at
 * once, with no long-press delay, and an up or cancel calls onLongPressOver. A quick tap therefore
 * reaches the listener as onLongPress, then onSingleTapUp, then onLongPressOver, because the
 * detector handles the up event before the switch does.
 */
package com.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyvolio.shortvideolib.utils.DebugLog;

/**
 * 自定义相机的录制控制区域view
 * 使用方法：
 * 1.创建此类
 * 2.添加一个实现CustomRecordCtrlListener的监听
 */

public class CustomRecordCtrlView extends View {

    private GestureDetector mGestureDetector;
    private CustomRecordCtrlListener mCtrlListener;

    private boolean mEnteredLongPress = false;

    public CustomRecordCtrlView(Context context) {
        super(context);
        init();
    }

    public CustomRecordCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRecordCtrlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors, so the detector and touch listener exist however the view
     * is created or inflated.
     */
    private void init() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mCtrlListener != null) {
                    mCtrlListener.onSingleTapUp();
                }
                Log.i("dev.log.Gesture", "onSingleTapUp --------");
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Log.i("dev.log.Gesture", "onShowPress --------");
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.i("dev.log.Gesture", "onScroll --------");
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.i("dev.log.record-", "onLongPress --------");
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                DebugLog.i("dev.log.onFling", "fling --------");
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });
        // Long-press detection here only logs, but it still matters: once a long press is
        // detected, the detector stops reporting onSingleTapUp for that gesture.
        mGestureDetector.setIsLongpressEnabled(true);

        setOnTouchListener(new RecordCtrlBtnTouchListener());
    }

    private class RecordCtrlBtnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            mGestureDetector.onTouchEvent(event);
            // Masking drops the pointer index bits, so secondary-finger down and up actions fall
            // to the default branch and neither start nor stop recording.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // Pressing down starts the recording.
                case MotionEvent.ACTION_DOWN: {
                    if (mCtrlListener != null) {
                        mCtrlListener.onLongPress();
                    }
                    DebugLog.i("dev.log.record-", "onDown --------");
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    DebugLog.i("dev.log.record-", "move --------");
                    break;
                }

                // Releasing or cancelling ends the recording.
                case MotionEvent.ACTION_UP:
                    if (mCtrlListener != null) {
                        mCtrlListener.onLongPressOver();
                    }
                    DebugLog.i("dev.log.record-", "up --------");
                    break;
                case MotionEvent.ACTION_CANCEL: {
                    if (mCtrlListener != null) {
                        mCtrlListener.onLongPressOver();
                    }
                    DebugLog.i("dev.log.record-", "cancel --------");
                    break;
                }

                default:
                    break;
            }
            // Returning true consumes the down event, which keeps move, up and cancel arriving
            // here; the detector's own return values are ignored.
            return true;
        }
    }

    public CustomRecordCtrlListener getCtrlListener() {
        return mCtrlListener;
    }

    public void setCtrlListener(CustomRecordCtrlListener ctrlListener) {
        this.mCtrlListener = ctrlListener;
    }
}
