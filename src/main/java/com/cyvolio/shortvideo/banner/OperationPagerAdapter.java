/*
 * Supplies banner pages to OperationAd's ViewPager, reading the ad list, the inflater and the
 * context straight from the owning view. Many adapter pages map onto the few ads by modulo, so
 * swiping seems endless. Each page is a newly inflated ImageView filled by Glide. Its click
 * records a stat and reports a click event, then opens a URL or starts an activity.
 */
package com.cyvolio.shortvideo.banner;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.report.event.ClickEvent;
import com.cyvolio.shortvideo.report.EventReporter;
import com.cyvolio.shortvideo.banner.stat.AdStat;
import com.cyvolio.shortvideo.banner.stat.AdStatHelper;
import com.cyvolio.shortvideo.utils.CommonUtils;

import java.net.URISyntaxException;

class OperationPagerAdapter extends PagerAdapter {
    final OperationAd operationAd;

    OperationPagerAdapter(OperationAd operationAd) {
        super();
        this.operationAd = operationAd;
    }

    /**
     * With 0 ads the count is 0. With 1 ad it is 1, so there is no loop and no auto-scroll. With 3
     * ads it is 300.
     */
    @Override
    public int getCount() {
        int size = operationAd.mAdOrderList != null ? operationAd.mAdOrderList.size() : 0;
        return size == 1 ? size : size * 100;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && object instanceof View && object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, page 299 with 3 ads gives (299 + 3) % 3 = 2, the third ad.
        int adPosition = (position + operationAd.mAdOrderList.size()) % operationAd.mAdOrderList.size();
        AdOrder adOrder = operationAd.mAdOrderList.get(adPosition);
        View operationView = onCreateOperationView(container, adOrder);
        // addView throws when the child already has a parent, so any existing parent is removed
        // first.
        if (operationView.getParent() != null) {
            ((ViewGroup) operationView.getParent()).removeView(operationView);
        }
        container.addView(operationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return operationView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Inflated with no parent and returned to instantiateItem, which attaches it. Glide shows the
     * placeholder until the image loads, and it caches both source and resized images on disk.
     */
    private View onCreateOperationView(ViewGroup parent, final AdOrder order) {
        ImageView view = (ImageView) operationAd.mLayoutInflater.inflate(R.layout.item_operation, null);
        Glide.with(operationAd.mContext)
                .load(order.imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ad_loading)
                .centerCrop()
                .into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click stat is recorded for every order, whatever its action type.
                AdStat stat = new AdStat(order.orderId, order.positionId, 2, 1, "");
                AdStatHelper.getInstance().addStat(stat);
                // 埋点
                if (operationAd.mOperationPage == OperationPage.HOT ||
                        operationAd.mOperationPage == OperationPage.NEW ||
                        operationAd.mOperationPage == OperationPage.FOLLOW) {
                    // A ClickEvent is sent only when the page is one of the three known pages. A
                    // null mOperationPage skips it.
                    String page = OperationAd.getPageName(operationAd.mOperationPage);
                    ClickEvent clickEvent = new ClickEvent(page, order.actionUrl);
                    EventReporter.report(operationAd.mContext, clickEvent);
                }
                // A no-action order, or one with an empty URL, ends here after the stats. Launch
                // failures, such as a bad URI or no matching activity, are caught and printed.
                if (AdOrder.ACTION_LAUNCH_APP == order.actionType &&
                        !TextUtils.isEmpty(order.actionUrl)) {
                    try {
                        Intent intent = parseActionIntent(order.actionUrl);
                        operationAd.mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (AdOrder.ACTION_OPEN_URL == order.actionType &&
                        !TextUtils.isEmpty(order.actionUrl)) {
                    CommonUtils.openUrl(operationAd.mContext, order.actionUrl);
                }
            }
        });
        return view;
    }

    /**
     * Parses the action URL and then removes its selector, its clip data and the four
     * URI-permission grant flags. The activity it starts therefore gets neither a selector-chosen
     * target nor URI grants from the ad URL.
     */
    private static Intent parseActionIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, 0);
        intent.setSelector(null);
        intent.setClipData(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }
}
