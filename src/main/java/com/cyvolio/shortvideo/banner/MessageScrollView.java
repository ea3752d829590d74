/*
 * Shows a vertical ticker that adds one message line every two seconds and keeps at most three
 * lines on screen. While mIsScrolling is set, a Handler reposts mScrollRunnable, which calls
 * scrollMsgView. That method takes an item view from a recycle pool, appends the next message,
 * returns the oldest line to the pool, slides the column up, fades the older lines and schedules
 * itself again. Callers set the messages first, then call startScroll.
 */
package com.cyvolio.shortvideo.banner;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MessageScrollView extends LinearLayout {
    /**
     * Number of lines kept on screen; the pool gets one extra item view so a new line can be added
     * before the oldest is removed.
     */
    private static final int MSG_ITEM_VIEW_COUNT = 3;
    private static final long SCROLL_DELAY = 2000;
    private static final long ANIMATION_DURATION = 500;
    private List<CharSequence> mMsgList = new ArrayList<CharSequence>();
    /**
     * Counts every line shown and is taken modulo the list size to pick the next message, so the
     * messages repeat in order.
     */
    private int mScrollIndex = 0;
    boolean mIsScrolling = false;
    /**
     * Created on the constructing thread, so the scroll runnable runs on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private LinkedList<View> mMsgItemViewArray;
    private LinearLayout mLinearLayout;
    private Animation mTranslateAnimation;
    private Animation[] mAlphaAnimations;
    private int mScrollHeight;
    private Context mContext;

    public MessageScrollView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private View buildMessageItemView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return inflater.inflate(R.layout.short_video_banner_item, null);
    }

    private void init() {
        // View setup must come first because the slide animation uses the mScrollHeight measured
        // there.
        initView();
        initAnimation();
    }

    private void initAnimation() {
        // Starts the column one item height lower and slides it up into place.
        mTranslateAnimation = new TranslateAnimation(0, 0, mScrollHeight, 0);
        mTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        mTranslateAnimation.setDuration(ANIMATION_DURATION);
        mTranslateAnimation.setFillAfter(true);

        // Two fades: the line just above the new one goes from 1 to 0.5, and the line above that
        // goes from 0.5 to 0.
        mAlphaAnimations = new AlphaAnimation[2];
        float startAlpha = 1f;
        for (int i = 0; i < mAlphaAnimations.length; i++) {
            Animation animation = new AlphaAnimation(startAlpha, startAlpha - 0.5f);
            animation.setDuration(ANIMATION_DURATION);
            animation.setFillAfter(true);
            mAlphaAnimations[i] = animation;
            startAlpha -= 0.5f;
        }
    }

    private void initView() {
        mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 0, 0, DisplayUtils.dip2px(mContext, 5.0f));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.BOTTOM);
        addView(mLinearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mMsgItemViewArray = new LinkedList<View>();
        for (int i = 0; i < MSG_ITEM_VIEW_COUNT + 1; i++) {
            View v = buildMessageItemView();
            mMsgItemViewArray.add(v);
        }

        // Unspecified specs give the item's natural height, whatever this view's own size is.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mMsgItemViewArray.get(0).measure(w, h);
        mScrollHeight = mMsgItemViewArray.get(0).getMeasuredHeight();
    }

    final void scrollMsgView() {
        View newView = mMsgItemViewArray.poll();
        // The pool is empty after reset, so a fresh item is inflated here instead.
        if (newView == null) {
            newView = buildMessageItemView();
        }
        mLinearLayout.addView(newView);
        // The runnable only calls this when the list is non-empty. With two messages, indexes 0, 1
        // and 2 show messages 0, 1 and 0.
        CharSequence msgTxt = mMsgList.get(mScrollIndex % mMsgList.size());
        mScrollIndex++;
        TextView msgTextView = (TextView) newView.findViewById(R.id.scrollMsgItemTextView);
        msgTextView.setText(msgTxt);

        // Once a fourth line has been added, the top line is cleared of its fade and returned to
        // the pool.
        if (mLinearLayout.getChildCount() > MSG_ITEM_VIEW_COUNT) {
            View oldView = mLinearLayout.getChildAt(0);
            oldView.clearAnimation();
            mMsgItemViewArray.add(oldView);
            mLinearLayout.removeViewAt(0);
        }

        mLinearLayout.startAnimation(mTranslateAnimation);
        // Walks upward from the line just above the newest one, fading at most two older lines.
        for (int i = mLinearLayout.getChildCount() - 2, a = 0; i >= 0 && a < mAlphaAnimations.length; i--, a++) {
            mLinearLayout.getChildAt(i).clearAnimation();
            mLinearLayout.getChildAt(i).startAnimation(mAlphaAnimations[a]);
        }

        mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
    }

    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsScrolling) {
                // While scrolling with no messages, it keeps rechecking every two seconds instead
                // of stopping.
                if (mMsgList.isEmpty()) {
                    mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
                } else {
                    scrollMsgView();
                }
            }
        }

    };

    public void reset() {
        stopScroll();
        mLinearLayout.removeAllViews();
        // Removed views are not put back into the pool, so later lines are inflated fresh.
        mMsgItemViewArray.clear();
        mMsgList.clear();
    }

    /**
     * Copies the entries into its own list; null leaves the list empty.
     */
    public void setMessageList(List<CharSequence> list) {
        mMsgList.clear();
        if (list != null) {
            mMsgList.addAll(list);
        }
    }

    public void startScroll() {
        // Ignored when already running or when there are no messages; the first line appears after
        // one delay.
        if (!mIsScrolling && mMsgList.size() > 0) {
            mIsScrolling = true;
            mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
        }
    }

    public void stopScroll() {
        if (mIsScrolling) {
            mIsScrolling = false;
            mHandler.removeCallbacks(mScrollRunnable);
        }
    }
}
