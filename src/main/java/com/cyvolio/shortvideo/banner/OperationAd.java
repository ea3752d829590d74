/*
 * A banner view that loads ad orders for a page off the main thread and shows them in a ViewPager.
 * The pager loops because a large page count is mapped back onto the list by modulo, and it
 * advances on its own every five seconds. OperationPagerAdapter reads mAdOrderList,
 * mLayoutInflater, mContext and mOperationPage from this view, so load fills the list before it
 * sets the adapter. Exposure stats fire at most once per ad between pauses, from page selection
 * and from onResume. Auto-scroll stops on onPause, on detach and while the user drags.
 */
package com.cyvolio.shortvideo.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.banner.stat.AdStat;
import com.cyvolio.shortvideo.banner.stat.AdStatHelper;
import com.cyvolio.shortvideo.utils.CommonUtils;
import com.cyvolio.shortvideo.utils.ThreadUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OperationAd extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private static final long AUTO_PLAY_DELAY = 5000;
    ViewPager mViewPager;
    LayoutInflater mLayoutInflater;
    OperationPagerAdapter mPagerAdapter;
    List<AdOrder> mAdOrderList = new ArrayList<>();
    Context mContext;
    private ImageView[] mIndicators;
    OperationPage mOperationPage;
    /**
     * Holds one flag per ad, indexed like mAdOrderList, to mark that its exposure was already
     * recorded. load rebuilds it and onPause clears it.
     */
    boolean[] mHasStatPvList; // 仅用来统计PV
    private LinearLayout mIndicatorContainer;
    Handler mHandler = new Handler();
    boolean mAutoPlay = false;
    /**
     * Advances one page and then re-arms itself through startAutoScroll. The loop runs until
     * stopAutoScroll clears mAutoPlay and removes the pending post.
     */
    Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAutoPlay && mPagerAdapter.getCount() > 0) {
                int item = mViewPager.getCurrentItem() + 1;
                boolean smooth = true;
                // Example: with 3 ads the count is 300. From page 299 the next item, 300, is out
                // of range, so the pager jumps to page 0, which is ad 0, without animation.
                if (!(item >= 0 && item <= mPagerAdapter.getCount() - 1)) {
                    item = 0;
                    smooth = false;
                }
                mViewPager.setCurrentItem(item, smooth);
                startAutoScroll();
            }
        }
    };

    public OperationAd(Context context) {
        this(context, null);
    }

    public OperationAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mLayoutInflater.inflate(R.layout.adpage_operation_two, this);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(this);
        mPagerAdapter = new OperationPagerAdapter(this);
        mIndicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        // 设置宽高比2:1
        setOperationHeight(mContext.getResources().getDisplayMetrics().widthPixels >> 1);
        // Replaces ViewPager's private mScroller field with a 1000 ms FixedSpeedScroller, so every
        // page change, swipes and auto-scroll alike, takes one second. If the field cannot be
        // found or set, the exception is dropped and the default speed stays.
        try {
            //更改viewPager的滑动速度
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller =
                    new FixedSpeedScroller(this, mViewPager.getContext());
            scroller.setDuration(1000);
            mScroller.set(mViewPager, scroller);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * The constructor passes half the screen width, for example 1080 px giving 540, so the pager
     * is twice as wide as it is tall.
     */
    public void setOperationHeight(int height) {
        ViewGroup.LayoutParams adLayout = mViewPager.getLayoutParams();
        adLayout.height = height;
        mViewPager.setLayoutParams(adLayout);
    }

    /**
     * Replaces any earlier dots with one 13 dp square ImageView per ad. The dots have no drawable
     * until selectIndicator runs.
     */
    final void addIndicator(int adSize) {
        mIndicatorContainer.removeAllViews();
        mIndicators = new ImageView[adSize];
        ImageView indicatorView;
        for (int i = 0; i < adSize; i++) {
            indicatorView = new ImageView(mContext);
            indicatorView.setScaleType(ImageView.ScaleType.CENTER);
            int width = CommonUtils.dip2px(mContext, 13.0f);
            indicatorView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            mIndicators[i] = indicatorView;
            mIndicatorContainer.addView(indicatorView);
        }
    }

    /**
     * Takes a list index, not an adapter page. It shows the selected drawable at that index and
     * the other drawable everywhere else.
     */
    private void selectIndicator(int position) {
        if (mIndicators != null) {
            for (int i = 0; i < mIndicators.length; i++) {
                mIndicators[i].setImageResource(i == position ? R.drawable.indicator_selected : R.drawable.indicator_not);
            }
        }
    }

    /**
     * Does nothing for 0 or 1 pages, so a single ad never auto-scrolls. It removes the runnable
     * before posting, which keeps at most one pending advance even though the runnable,
     * scroll-idle and onResume all call this.
     */
    final void startAutoScroll() {
        if (mPagerAdapter == null || mPagerAdapter.getCount() <= 1) {
            return;
        }
        mAutoPlay = true;
        mHandler.removeCallbacks(mAutoScrollRunnable);
        mHandler.postDelayed(mAutoScrollRunnable, AUTO_PLAY_DELAY);
    }

    /**
     * Ignores indexes outside the flag array and calls made before the first successful load. An
     * ad is reported only while its flag is false.
     */
    private void statPv(int position) {
        if (mHasStatPvList == null || position < 0 || position >= mHasStatPvList.length) {
            return;
        }
        if (mHasStatPvList[position] == false) {
            mHasStatPvList[position] = true;
            AdOrder adOrder = mAdOrderList.get(position);
            AdStat stat = new AdStat(adOrder.orderId, adOrder.positionId, 1, 1, "");
            AdStatHelper.getInstance().addStat(stat);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    private void stopAutoScroll() {
        mAutoPlay = false;
        mHandler.removeCallbacks(mAutoScrollRunnable);
    }

    /**
     * OperationAdManager does disk and network work, so it runs on a background thread. Its result
     * comes back through mHandler to the thread that created this view. This method does not start
     * auto-scroll.
     */
    public void load(final OperationPage page, final IOperationAdListener listener) {
        mOperationPage = page;
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                OperationAdManager manager = new OperationAdManager(mContext);
                final List<AdOrder> adOrderList = manager.getAdOrderList(page);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a null or empty result the listener gets false, and the ads already
                        // shown, their flags and their indicators stay as they were.
                        if (adOrderList == null || adOrderList.isEmpty()) {
                            listener.onLoaded(false);
                            return;
                        }
                        mAdOrderList.clear();
                        mAdOrderList.addAll(adOrderList);
                        mHasStatPvList = new boolean[mAdOrderList.size()];
                        addIndicator(mAdOrderList.size());
                        mViewPager.setAdapter(mPagerAdapter);
                        // Starting at size*10 leaves pages on both sides to swipe to. With 3 ads
                        // the pager starts at page 30, and 30 % 3 = 0 shows the first ad.
                        mViewPager.setCurrentItem(mAdOrderList.size() * 10, false);
                        listener.onLoaded(true);
                    }
                });
            }
        });
    }

    /**
     * Clearing the flags lets each ad count one more exposure after the next resume.
     */
    public void onPause() {
        stopAutoScroll();
        // 重置所有曝光标志
        if (mHasStatPvList != null) {
            for (int i = 0; i < mHasStatPvList.length; i++) {
                mHasStatPvList[i] = false;
            }
        }
    }

    /**
     * A resume does not select a page again, so the current ad's exposure is reported here.
     * Example: page 31 with 3 ads gives (31 + 3) % 3 = 1.
     */
    public void onResume() {
        startAutoScroll();
        if (mAdOrderList.isEmpty()) {
            return;
        }
        // onResume表示上报曝光统计
        int position = (mViewPager.getCurrentItem() + mAdOrderList.size()) % mAdOrderList.size();
        if (mHasStatPvList != null && position >= 0 && position < mHasStatPvList.length) {
            if (mHasStatPvList[position] == false) {
                statPv(position);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * State 0 is ViewPager's idle state. Dragging or settling cancels the pending advance, and
     * idle re-arms the full five-second delay, so every swipe resets the timer.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == 0) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    /**
     * Maps the adapter page to a list index before updating the dot and the stat. For example,
     * page 32 with 3 ads gives index 2.
     */
    @Override
    public void onPageSelected(int position) {
        position = (mAdOrderList.size() + position) % mAdOrderList.size();
        if (position < 0 || position >= mAdOrderList.size()) {
            return;
        }
        selectIndicator(position);
        statPv(position);
    }

    /**
     * Gives the same strings as OperationPage.getPageName but also accepts null, returning an
     * empty string for it.
     */
    public static String getPageName(OperationPage page) {
        if (page == null) {
            return "";
        }
        if (page == OperationPage.HOT) {
            return "hot";
        }
        if (page == OperationPage.NEW) {
            return "new";
        }
        if (page == OperationPage.FOLLOW) {
            return "follow";
        }
        return "";
    }

}
