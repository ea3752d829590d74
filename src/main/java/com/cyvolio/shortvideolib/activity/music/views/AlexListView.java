package com.cyvolio.shortvideolib.activity.music.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

/**
 * A ListView with pull-to-refresh: pulling down at the top of the list shows a header; let go
 * far enough and the OnRefreshListener is asked to reload, until onRefreshComplete() hides the
 * header again. Scroll events go on to the listener set with setAlexOnScrollListener.
 */
public class AlexListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** The finger moves this much for each pixel the header comes down. */
    private static final float PULL_RATIO = 2f;

    private TextView mHeader;
    private int mHeaderHeight;
    private int mState = STATE_DONE;
    private float mStartY;
    private boolean mTracking;
    private int mFirstVisibleItem;
    private OnRefreshListener mRefreshListener;
    private OnScrollListener mAlexOnScrollListener;

    public AlexListView(Context context) {
        super(context);
        init(context);
    }

    public AlexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlexListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setHeight(0);
        mHeader.setText(R.string.xlps_pull_to_refresh);
        mHeader.setPadding(0, -mHeaderHeight, 0, 0);
        addHeaderView(mHeader, null, false);
        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setAlexOnScrollListener(OnScrollListener listener) {
        mAlexOnScrollListener = listener;
    }

    /** The reload has finished: the header goes away. */
    public void onRefreshComplete() {
        mState = STATE_DONE;
        updateHeader(-mHeaderHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mFirstVisibleItem == 0) {
                    mTracking = true;
                    mStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking && mFirstVisibleItem == 0) {
                    mTracking = true;
                    mStartY = ev.getY();
                }
                if (mTracking && mState != STATE_REFRESHING) {
                    int pulled = (int) ((ev.getY() - mStartY) / PULL_RATIO);
                    if (pulled > 0) {
                        mState = pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
                        updateHeader(pulled - mHeaderHeight);
                        setSelection(0);
                    } else if (mState != STATE_DONE) {
                        mState = STATE_DONE;
                        updateHeader(-mHeaderHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_RELEASE) {
                    mState = STATE_REFRESHING;
                    updateHeader(0);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    }
                } else if (mState == STATE_PULL) {
                    mState = STATE_DONE;
                    updateHeader(-mHeaderHeight);
                }
                mTracking = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void updateHeader(int paddingTop) {
        mHeader.setPadding(0, paddingTop, 0, 0);
        mHeader.setHeight(mHeaderHeight + paddingTop);
        switch (mState) {
            case STATE_RELEASE:
                mHeader.setText(R.string.xlps_release_to_refresh);
                break;
            case STATE_REFRESHING:
                mHeader.setText(R.string.xlps_refreshing);
                break;
            default:
                mHeader.setText(R.string.xlps_pull_to_refresh);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mAlexOnScrollListener != null) {
            mAlexOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        if (mAlexOnScrollListener != null) {
            mAlexOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
