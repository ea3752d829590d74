/*
 * Paged banner carousel with dot indicators and auto-scroll. setData installs the list and builds
 * one dot per banner when there are two or more. The adapter reports 100 times the banner count
 * and maps each virtual page back to a real banner by modulo, so swiping seems to wrap around. A
 * Handler advances one page every 5 seconds; auto-scroll stops while the user drags and when
 * onPause is called, so the host must forward onResume and onPause. A banner's first show is
 * reported once per setData. A tap reports a click and then either jumps or starts login.
 */
package com.cyvolio.shortvideo.operation.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvolio.shortvideo.stat.StatReporter;
import com.cyvolio.shortvideo.stat.events.BannerClickStat;
import com.cyvolio.shortvideo.stat.events.BannerShowStat;
import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.operation.OperationJumper;
import com.cyvolio.shortvideo.user.UserManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private List<BannerData> banners = new ArrayList<>();
    /**
     * One flag per banner, recreated by setData, so each banner's show stat is sent at most once
     * per data set.
     */
    private boolean[] reportedFlags;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private BannerPagerAdapter adapter;
    private Handler handler = new Handler();
    /**
     * Checked by the runnable, so a callback that runs after stopAutoScroll does nothing.
     */
    private boolean autoPlaying = false;
    private Context context;
    private LinearLayout indicatorContainer;
    private ImageView[] indicators;
    private BannerPosition position;
    /**
     * Remembers the banner whose tap sent the user to login.
     */
    private BannerData pendingBanner;


    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.operation_banner_view, this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);
        adapter = new BannerPagerAdapter();
        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);

        //通过反射替换 ViewPager 的 Scroller，以控制翻页时长
        try {
            Field mField ;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);

            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext());
            scroller.setDuration(1000);
            mField.set(viewPager, scroller);
        } catch (Exception e) {}
    }

    /**
     * Shows banners of the given position: one dot per banner, the first banner selected and
     * reported as shown.
     */
    public void setData(BannerPosition position, List<BannerData> list) {
        this.position = position;
        // A null list is treated as empty.
        banners = list != null ? list : new ArrayList<BannerData>();
        reportedFlags = new boolean[banners.size()];
        indicatorContainer.removeAllViews();
        // A single banner gets no dots, so the container stays empty.
        indicators = new ImageView[banners.size() > 1 ? banners.size() : 0];
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(context);
            indicators[i].setPadding(4, 0, 4, 0);
            indicatorContainer.addView(indicators[i]);
        }
        // Set after banners is replaced, so getCount reflects the new list. Auto-scroll is not
        // started here; it starts from onResume or when scrolling goes idle.
        viewPager.setAdapter(adapter);
        // With an empty list nothing is highlighted or reported.
        if (!banners.isEmpty()) {
            updateIndicator(0);
            reportBannerShow(0);
        }
    }

    public void onResume() {
        startAutoScroll();
    }

    public void onPause() {
        stopAutoScroll();
    }

    private String getPositionName(BannerPosition position) {
        if (position == BannerPosition.BANNER_HOT) {
            return "hot_banner";
        } else if (position == BannerPosition.BANNER_NEW) {
            return "new_banner";
        } else if (position == BannerPosition.BANNER_FOLLOW) {
            return "follow_banner";
        } else {
            return "";
        }
    }

    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoPlaying || adapter.getCount() <= 0) {
                return;
            }

            // Example: with 3 banners the count is 300; from page 299 the next page would be 300,
            // which is past 299, so it jumps to page 0 without animation.
            int position = viewPager.getCurrentItem() + 1;
            boolean smoothScroll = true;
            if (position < 0 || position > adapter.getCount() - 1) {
                position = 0;
                smoothScroll = false;
            }
            viewPager.setCurrentItem(position, smoothScroll);
            // Reschedules itself, so playback continues every 5 seconds until stopped.
            startAutoScroll();
        }
    };

    private void startAutoScroll() {
        // With zero or one banner the count is 0 or 1, so there is nothing to rotate.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }

        autoPlaying = true;
        // Removing the callback before posting keeps at most one pending callback, so repeated
        // calls do not speed up the rotation.
        handler.removeCallbacks(autoScrollRunnable);
        handler.postDelayed(autoScrollRunnable, 5 * 1000);
    }

    private void stopAutoScroll() {
        autoPlaying = false;
        handler.removeCallbacks(autoScrollRunnable);
    }

    class FixedDurationScroller extends Scroller {
        private int duration = 500;

        public FixedDurationScroller(Context context) {
            super(context);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Both startScroll overloads force the fixed duration and ignore any duration passed
            // in.
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag stops auto-scroll; when scrolling goes idle the full 5 second delay starts again.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps a virtual page to a real index; with 3 banners, page 7 gives (3 + 7) % 3 = 1.
        position = (banners.size() + position) % banners.size();
        if (position >= 0 && position < banners.size()) {
            updateIndicator(position);
            reportBannerShow(position);
        }
    }

    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            int count = banners != null ? banners.size() : 0;
            // A count of 1 stays 1, so a single banner cannot be swiped. A count of 0 stays 0. Any
            // other count is multiplied by 100: 3 banners give 300 pages.
            count = count != 1 ? count * 100 : count;
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //把虚拟页码映射到真实的 banner 下标
            int realPosition = (position + banners.size()) % banners.size();
            // A fresh view is built for each page, so each page gets its own click listener bound
            // to its banner.
            View view = createBannerView(banners.get(realPosition));
            // Detaches the view from any parent so the addView below cannot fail.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches only its own view instance, since instantiateItem returns the view
            // itself.
            return object != null && object instanceof View && object == view;
        }

        private View createBannerView(final BannerData banner) {
            // Inflated with no parent; the layout's root must be a SimpleDraweeView or this cast
            // fails.
            SimpleDraweeView view = (SimpleDraweeView) inflater.inflate(R.layout.item_operation_ad, null);
            view.setImageURI(banner.getImageUrl());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click stat is sent before the login check, so taps that lead to login
                    // are counted too.
                    BannerClickStat stat = new BannerClickStat(getPositionName(position),
                            "banner", String.valueOf(banner.getId()));
                    StatReporter.report(context, stat);
                    if (banner.getNeedLogin() == 1 && !UserManager.getInstance().isLoggedIn()) {
                        pendingBanner = banner;
                        // This cast requires that the BannerView was created with an Activity
                        // context.
                        LoginActivity.startLoginFromActivity((Activity) context, 8801, "");
                    } else {
                        OperationJumper.jump(context, banner.getJumpType(), banner.getJumpUrl(), banner.getJumpTitle());
                    }
                }
            });

            return view;
        }
    }

    private void reportBannerShow(int index) {
        // Skips the report when there is no data, the index is out of range, or this banner was
        // already reported.
        if (reportedFlags == null || index < 0 || index >= reportedFlags.length || reportedFlags[index]) {
            return;
        }
        reportedFlags[index] = true;
        BannerData banner = banners.get(index);
        BannerShowStat stat = new BannerShowStat(getPositionName(position), "banner", String.valueOf(banner.getId()));
        StatReporter.report(context, stat);
    }

    private void updateIndicator(int index) {
        if(indicators == null) {
            return;
        }
        for (int i = 0; i < indicators.length; i++) {
            // Only the dot at index is shown as selected; with no dots the loop does nothing.
            int resId = i == index ? R.drawable.indicator_selected : R.drawable.indicator_normal;
            indicators[i].setImageResource(resId);
        }
    }
}
