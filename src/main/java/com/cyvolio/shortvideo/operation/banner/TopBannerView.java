/*
 * Shows operation banners as a swipeable pager with indicator dots, optional auto-play, click
 * callbacks and a show event when a banner comes into view. setData stores the list, refreshes the
 * adapter and rebuilds the dots. With auto-play on and more than one banner, the adapter reports
 * Integer.MAX_VALUE pages, each page maps to a banner by position modulo the count, and the pager
 * starts near the middle so it can loop both ways. setAutoPlayAble(true) must come before setData
 * for that, because setData reads the flag once. Touches pause and resume the self-reposting
 * AutoPlayRunnable.
 */
package com.cyvolio.shortvideo.operation.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvolio.shortvideo.analytics.event.CampaignShowEvent;
import com.cyvolio.shortvideo.api.config.TopBannerOperationResponse;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class TopBannerView extends FrameLayout implements ViewPager.OnPageChangeListener, BannerViewPager.AutoPlayDelegate {

    private BannerViewPager viewPager;
    private BannerPagerAdapter adapter;
    // 轮播逻辑相关
    private boolean isSingleItem = false;
    private boolean autoPlayEnabled = false;
    /**
     * Prevents the runnable from being posted twice; start and stop flip it only while auto-play
     * is enabled.
     */
    private boolean autoPlaying = false;
    private int autoPlayInterval = 4000;
    private AutoPlayRunnable autoPlayRunnable;
    private LinearLayout pointContainer;
    private boolean allowUserScrollable = true;

    /**
     * The left-hand page index and its scroll fraction from the last onPageScrolled call, which
     * onSwipeEnd reads.
     */
    private int currentPosition;
    private float positionOffset;

    private List<TopBannerOperationResponse.TopBannerResponse> bannerList;
    private OnItemClickListener itemClickListener;

    public TopBannerView(Context context) {
        this(context, null);
    }

    public TopBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.operation_top_banner_view, this, true);
        adapter = new BannerPagerAdapter();
        viewPager = (BannerViewPager) ViewUtils.findChildView(this, R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(this);
        viewPager.setScrollDuration(500);
        viewPager.setIsAllowUserScroll(allowUserScrollable);
        pointContainer = (LinearLayout) ViewUtils.findChildView(this, R.id.point_container);
        autoPlayRunnable = new AutoPlayRunnable(this);
    }

    /**
     * Enables only the dot at realPosition, so the selector drawable marks it as current; with one
     * banner or none nothing changes.
     */
    private void updatePointIndicator(int realPosition) {
        if (pointContainer != null && getRealCount() > 1) {
            for (int i = 0; i < pointContainer.getChildCount(); i++) {
                View childAt = pointContainer.getChildAt(i);
                if (childAt != null) {
                    childAt.setEnabled(realPosition == i);
                }
            }
        }
    }

    /**
     * Maps a pager position onto the list by modulo and reports a CampaignShowEvent with the
     * banner's position id, the type "video" and its id; e.g. position 1073741822 with 4 banners
     * reports banner 2.
     */
    private void reportBannerShow(int position) {
        int realCount = getRealCount();
        if (realCount > 0) {
            int realPosition = position % realCount;
            TopBannerOperationResponse.TopBannerResponse banner = getBanner(realPosition);
            if (banner != null) {
                CampaignShowEvent event = new CampaignShowEvent(banner.operationPosId, "video", String.valueOf(banner.id));
                EventReporter.report(getContext(), event);
            }
        }
    }

    /**
     * Rebuilds the dots, one per banner, each with a 2 dp margin on the left and right.
     */
    private void buildPointIndicator() {
        if (pointContainer != null) {
            pointContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int padding = AppUtils.dpToPx(getContext(), 2.0F);
            params.setMargins(padding, 0, padding, 0);
            for (int i = 0; i < getRealCount(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.selector_banner_point);
                pointContainer.addView(imageView);
            }
        }
    }

    /**
     * Returns null when no list is set; an index outside the list throws, as List.get does.
     */
    public TopBannerOperationResponse.TopBannerResponse getBanner(int position) {
        return bannerList == null ? null : bannerList.get(position);
    }

    public void startAutoPlay() {
        if (autoPlayEnabled && !autoPlaying) {
            autoPlaying = true;
            postDelayed(autoPlayRunnable, autoPlayInterval);
        }
    }

    /**
     * Chooses the page to settle on after a drag from the stored left page index and offset and
     * the x velocity, which is negative while the finger moves left.
     */
    @Override
    public void onSwipeEnd(float velocity) {
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            // Here the left page is before the current item, so the user dragged back. It goes
            // back on a rightward fling faster than 400 px/s, or with the offset under 0.7 and no
            // fast leftward fling; e.g. item 10 dragged right by a third gives position 9 and
            // offset about 0.67, so it settles on 9.
            if (currentPosition < currentItem) {//下一页
                if (velocity > 400 || (positionOffset < 0.7f && velocity > -400)) {
                    viewPager.setBannerCurrentItemInternal(currentPosition);
                } else {
                    viewPager.setBannerCurrentItemInternal(currentPosition + 1);
                }
            } else {
                // Here the user dragged toward the next page. It advances on a leftward fling
                // faster than 400 px/s, or once past 0.3 of the way without a fast rightward
                // fling, and otherwise springs back.
                if (velocity < -400 || (positionOffset > 0.3f && velocity < 400)) {
                    viewPager.setBannerCurrentItemInternal(currentPosition + 1);
                } else {
                    viewPager.setBannerCurrentItemInternal(currentPosition);
                }
            }
        }
    }

    public void stopAutoPlay() {
        if (autoPlayEnabled && autoPlaying) {
            autoPlaying = false;
            removeCallbacks(autoPlayRunnable);
        }
    }

    public void reportCurrentBanner() {
        if (viewPager != null) {
            reportBannerShow(viewPager.getCurrentItem());
        }
    }

    /**
     * Holds the view weakly so a pending callback does not keep it alive. It reposts itself after
     * each step, so it keeps running until stopAutoPlay removes it.
     */
    private static class AutoPlayRunnable implements Runnable {
        private final WeakReference<TopBannerView> viewRef;

        private AutoPlayRunnable(TopBannerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            TopBannerView view = viewRef.get();
            if (view != null) {
                if (view.viewPager != null) {
                    int nextPosition = view.viewPager.getCurrentItem() + 1;
                    view.viewPager.setBannerCurrentItemInternal(nextPosition);
                }
                view.postDelayed(view.autoPlayRunnable, view.autoPlayInterval);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Pauses auto-play while a finger is down and resumes it on lift, cancel or outside touch,
        // then dispatches as usual so children still get the event.
        if (autoPlayEnabled && !isSingleItem) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stopAutoPlay();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    startAutoPlay();
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public int getRealCount() {
        if (bannerList == null) {
            return 0;
        }
        return bannerList.size();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        /**
         * Keeps at most one detached page for reuse, because each destroyItem drops any earlier
         * one before adding the new one.
         */
        LinkedList<View> recycledViews = new LinkedList<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (recycledViews.size() > 0) {
                recycledViews.clear();
            }
            container.removeView((View) object);
            recycledViews.add((View) object);
        }

        @Override
        public int getCount() {
            int count = getRealCount();
            // In looping mode the count is effectively endless; instantiateItem and the other
            // callbacks map positions to banners by modulo.
            return autoPlayEnabled && count > 1 ? Integer.MAX_VALUE : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView;
            ViewHolder2 viewHolder = null;
            // Reuses the waiting view and its ViewHolder2 tag when there is one, otherwise
            // inflates a new page.
            if (recycledViews.size() == 0) {
                itemView = View.inflate(getContext(), R.layout.item_operation_top, null);
                viewHolder = new ViewHolder2(itemView);
                itemView.setTag(viewHolder);
            } else {
                itemView = recycledViews.removeFirst();
                if (itemView != null) {
                    viewHolder = (ViewHolder2) itemView.getTag();
                }
            }
            final int realPosition = position % getRealCount();
            final TopBannerOperationResponse.TopBannerResponse banner = getBanner(realPosition);
            String url;
            // The animated URL wins over the frame URL. If both are empty, the controller is
            // cleared, so a recycled view does not keep its earlier image.
            if (!TextUtils.isEmpty(banner.animatedUrl)) {
                url = banner.animatedUrl;
            } else {
                url = banner.vframeUrl;
            }

            if (!TextUtils.isEmpty(url)) {
                // Asks for a preview-frame decode into RGB_565, two bytes per pixel with no alpha,
                // and passes in the view's old controller so it can be reused.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setImageDecodeOptions(com.facebook.imagepipeline.common.ImageDecodeOptions.newBuilder()
                                .setDecodePreviewFrame(true)
                                .setBitmapConfig(Bitmap.Config.RGB_565)
                                .build()).build();
                final com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setAutoPlayAnimations(true)
                        .setOldController(viewHolder.imageView.getController())
                        .build();
                viewHolder.imageView.setController(controller);
            } else {
                viewHolder.imageView.setController(null);
            }

            String title = banner.titleWords;
            String buttonText = banner.buttonWords;
            boolean showTitle = !TextUtils.isEmpty(title);//标题显示
            boolean showButton = !TextUtils.isEmpty(buttonText);//按钮显示

            viewHolder.titleView.setText(title);
            viewHolder.buttonView.setText(buttonText);
            // INVISIBLE rather than GONE keeps the space of an empty title or button, so the
            // layout does not shift between banners.
            viewHolder.titleView.setVisibility(showTitle ? VISIBLE : View.INVISIBLE);
            viewHolder.buttonView.setVisibility(showButton ? VISIBLE : View.INVISIBLE);

            // The click reports the banner and its index in the list, not the pager position.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(banner, realPosition);
                    }
                }
            });
            // Added at MATCH_PARENT width and WRAP_CONTENT height.
            container.addView(itemView, -1, -2);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object != null && object instanceof View && object == view;
        }

        private class ViewHolder2 {
            SimpleDraweeView imageView;
            TextView titleView;
            TextView buttonView;

            public ViewHolder2(View itemView) {
                imageView = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.banner_image);
                titleView = (TextView) ViewUtils.findChildView(itemView, R.id.banner_title);
                buttonView = (TextView) ViewUtils.findChildView(itemView, R.id.banner_botton);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Kept for onSwipeEnd, which runs on finger lift before ViewPager has settled.
        this.currentPosition = position;
        this.positionOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
        final int realCount = getRealCount();
        if (realCount > 1) {
            updatePointIndicator(position % realCount);
        }
        reportBannerShow(position);
    }

    public void setAllowUserScrollable(boolean allowUserScrollable) {
        this.allowUserScrollable = allowUserScrollable;
        if (viewPager != null) {
            viewPager.setIsAllowUserScroll(allowUserScrollable);
        }
    }

    /**
     * Read each time the runnable is posted, so a change applies from the next step on.
     */
    public void setAutoPalyTime(int autoPlayInterval) {
        this.autoPlayInterval = autoPlayInterval;
    }

    public void setAutoPlayAble(boolean enable) {
        if (this.autoPlayEnabled != enable) {
            this.autoPlayEnabled = enable;
            // The adapter is refreshed because getCount switches between the real count and
            // Integer.MAX_VALUE on this flag.
            adapter.notifyDataSetChanged();
        }
    }

    public void setData(List<TopBannerOperationResponse.TopBannerResponse> banners) {
        this.bannerList = banners;
        final int realCount = getRealCount();
        // Null and empty lists count here too; they then show nothing and report nothing.
        isSingleItem = realCount <= 1;
        adapter.notifyDataSetChanged();
        if (!isSingleItem) {
            buildPointIndicator();
        } else {
            if (pointContainer != null) {
                pointContainer.removeAllViews();
            }
            //只有一个item时，即使不滑动也需要上报
            reportCurrentBanner();
        }
        if (!isSingleItem && autoPlayEnabled) {
            // From here on, finger lifts go to onSwipeEnd instead of ViewPager's own settling.
            viewPager.setAutoPlayDelegate(this);
            // Starts at the largest multiple of the banner count not above Integer.MAX_VALUE / 2,
            // so the first page shows banner 0 and there is room to loop both ways; e.g. with 4
            // banners, 1073741823 % 4 = 3, giving 1073741820.
            int index = (Integer.MAX_VALUE / 2);
            int leftCount = index % realCount;
            index = index - leftCount;
            viewPager.setCurrentItem(index, false);
            startAutoPlay();
        } else {
            // Without looping, highlights the first dot; with one banner or none this does
            // nothing.
            updatePointIndicator(0);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Overrides the 500 ms page change duration set in init.
     */
    public void setPageChangeDuration(int duration) {
        if (viewPager != null) {
            viewPager.setScrollDuration(duration);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(TopBannerOperationResponse.TopBannerResponse banner, int position);
    }
}
