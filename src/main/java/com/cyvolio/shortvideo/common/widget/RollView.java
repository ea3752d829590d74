/*
 * Rolls rows of adapter views upward one at a time inside an inner vertical LinearLayout, fading
 * older rows as new ones push in. setAdapter builds the inner layout and a view cache, then posts
 * rollRunnable. Each rollNext step adds one row, recycles the top row once the window is full,
 * runs the animations and posts itself again after rollDelay. currentIndex counts the steps; once
 * it passes its limit, reset clears the views and drops the adapter, which stops the cycle because
 * rollRunnable needs a non-null adapter.
 */
package com.cyvolio.shortvideo.common.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class RollView extends LinearLayout {

    /**
     * getCount() sets how many rows stay in the window at once, and getVisibleCount() sets how
     * many items are bound. createView makes an unbound row and bindView fills it for an item
     * index.
     */
    public interface RollAdapter {
        int getCount();
        int getVisibleCount();
        View createView();
        void bindView(View view, int position);
    }

    private Context context;
    private RollAdapter adapter;
    private LinearLayout linearLayout;
    private int currentIndex = 0;
    private boolean running = false;
    private Animation[] animations;
    private Animation pushInAnimation;
    private long rollDelay = 2000; //默认两秒滚动一次

    public RollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    private int measureViewHeight(View view) {
        int height = 0;
        if(null != view) {
            // Both measure specs are UNSPECIFIED, so the height is the view's natural height,
            // whatever the size of this layout.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }
        return height;
    }

    private Animation createAnimation(float fromAlpha, float toAlpha) {
        Animation ret;

        ret = new AlphaAnimation(fromAlpha, toAlpha);
        ret.setDuration(500);
        ret.setFillAfter(true);

        return ret;
    }

    /**
     * Slides from height pixels below to its place, so a new bottom row appears to push the whole
     * list up by one row.
     */
    private Animation createPushInAnimation(int height) {
        Animation ret;

        ret = new TranslateAnimation(0, 0, height, 0);
        ret.setInterpolator(new DecelerateInterpolator());
        ret.setDuration(500);
        ret.setFillAfter(true);

        return ret;
    }

    private Handler handler = new Handler();
    private Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            if(running && null != adapter) {
                rollNext();
            }
        }
    };

    private LinkedList<View> viewCacheList;
    private int lastHeight;

    private void setupViews() {
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.BOTTOM);
        addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int total = adapter.getCount();

        viewCacheList = new LinkedList<View>();
        // One view more than the window size is created, so a row can be taken from the cache
        // before the top row is returned to it.
        for(int i = 0; i < total + 1; i++) {
            View view = adapter.createView();
            viewCacheList.add(view);
        }

        prepareAnimations();
    }

    private void prepareAnimations() {
        View firstView = viewCacheList.get(0);
        lastHeight = measureViewHeight(firstView);

        int total = adapter.getCount();
        pushInAnimation = createPushInAnimation(lastHeight);

        // Builds getCount()-1 fades that split full opacity into equal steps, filled from the end.
        // Example: getCount() 4 gives a step of 1/3, so animations[2] goes 1→0.667, animations[1]
        // 0.667→0.333 and animations[0] 0.333→0, leaving the top row fully faded.
        animations = new AlphaAnimation[total - 1];
        float fromAlpha = 1.0f;
        float toAlpha;
        for(int i = animations.length - 1; i >= 0; i--) {
            toAlpha = fromAlpha - 1.0f / (total - 1);
            animations[i] = createAnimation(fromAlpha, toAlpha);
            fromAlpha = toAlpha;
        }
    }

    private void clearViews() {
        if(null != linearLayout) {
            linearLayout.removeAllViews();
            viewCacheList.clear();
        }
    }

    private void rollNext() {
        int total = adapter.getCount();
        int visibleCount = adapter.getVisibleCount();

        // Rolling stops when either count is 0 or less. With several items the last step is
        // visibleCount+total-2; with one item it is step 1. Example: total 3 and visibleCount 5
        // run steps 0..6 (items 0..4, then two blank rows) and reset at step 7.
        if(visibleCount  <= 0 || total <= 0) {
            reset();
        } else if(visibleCount > 1 && currentIndex >= visibleCount + total -1) {
            reset();
        } else if(visibleCount  == 1 && currentIndex > visibleCount) {
            reset();
        } else {
            // Takes a cached view, or creates a new one when the cache is empty.
            View view = viewCacheList.poll();
            if(null == view) {
                view = adapter.createView();
            }
            // Steps past the last item add invisible, disabled rows so that the remaining items
            // keep scrolling up and out.
            if(currentIndex < visibleCount) {
                adapter.bindView(view, currentIndex);
                view.setVisibility(VISIBLE);
                view.setEnabled(true);
            } else {
                //空一行
                view.setVisibility(INVISIBLE);
                view.setEnabled(false);
            }

            linearLayout.addView(view);
            // Once the window holds total rows, the top row is removed and cached, which keeps the
            // child count at total. Its animation is cleared first because fillAfter would
            // otherwise keep its faded state when the view is reused.
            if(currentIndex >= total && currentIndex < visibleCount + total -1) { //cache it for later use.
                View oldView = linearLayout.getChildAt(0);
                oldView.clearAnimation();
                viewCacheList.add(oldView);

                linearLayout.removeViewAt(0);
            }

            //播放push in动画
            int height = measureViewHeight(linearLayout.getChildAt(linearLayout.getChildCount() - 1));
            // The push distance is the new bottom row's height; the animation is recreated only
            // when that height changes.
            if(height != lastHeight) {
                lastHeight = height;
                //重新创建一个pushInAnimation
                pushInAnimation = createPushInAnimation(lastHeight);
            }
            linearLayout.startAnimation(pushInAnimation);

            //改变透明度
            if(visibleCount == 1 && currentIndex == visibleCount) {
                //淡出最上面的一条
                View oldTopView = linearLayout.getChildAt(0);
                // With a single item this is step 1, which adds the blank row; the visible item
                // above it fades out.
                if(null != oldTopView && oldTopView.getVisibility() == VISIBLE) {
                    oldTopView.clearAnimation();
                    oldTopView.startAnimation(createAnimation(1.0f, 0.0f));
                }
            } else if(currentIndex > --total) {
                //逐步淡出已显示的view
                for(int i = 0; i < linearLayout.getChildCount() - 1; i++) {
                    // This branch runs when currentIndex >= getCount(), because --total lowers the
                    // bound by one. The window is full, so child i gets animations[i] and the new
                    // bottom row stays opaque.
                    View v = linearLayout.getChildAt(i);
                    if(v.getVisibility() == VISIBLE) {
                        v.clearAnimation();
                        v.startAnimation(animations[i]);
                    }
                }
            } else {
                //一直循环，只要改变中间就ok
                for(int i = linearLayout.getChildCount() - 2, j = animations.length - 1; i >= 0 && j >= 0; i--, j--) {
                    // While the window is still filling, rows are paired with fades from the
                    // bottom up, so the row just above the new one gets the lightest fade.
                    View v = linearLayout.getChildAt(i);
                    if(v.getVisibility() == VISIBLE) {
                        v.clearAnimation();
                        v.startAnimation(animations[j]);
                    }
                }
            }

            currentIndex++;

            // Each step schedules the next one; the reset branches skip this, which ends the roll.
            handler.postDelayed(rollRunnable, rollDelay);
        }
    }

    /**
     * Only the views, adapter and index are cleared; running stays true and no posted callback is
     * removed. setAdapter must be called again to roll again.
     */
    public void reset() {
        clearViews();
        adapter = null;
        currentIndex = 0;
    }

    public void setAdapter(RollAdapter a) {
        // Old views are cleared only when an adapter was already set; setupViews then creates the
        // inner layout and view cache for the new adapter.
        if(null != adapter) {
            clearViews();
        }

        adapter = a;
        setupViews();

        running = true;
        // Removing pending posts first keeps a single roll chain running; the first step runs on
        // the next pass of the message loop.
        handler.removeCallbacks(rollRunnable);
        handler.post(rollRunnable);
    }

    /**
     * Applies from the next scheduled step.
     */
    public void setRollDelay(long delay) {
        rollDelay = delay;
    }
}
