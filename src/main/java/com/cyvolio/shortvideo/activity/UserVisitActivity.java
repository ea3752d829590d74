/*
 * Shows a paged list of visitors, with recent and total visitor counts in a list header.
 * setupStatusBar shows loading and asks for the first page. loadVisitors pages through
 * MessageRepository 20 at a time, using the rowkey of the last visitor held as the cursor.
 * showVisitors merges each result into the visitors list that the adapter reads. Pull refresh and
 * load-more both call loadVisitors, and RankedItem events from subscribeEvent clear the video id
 * of visitors whose video matches.
 */
package com.cyvolio.shortvideo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.VisitorAdapter;
import com.cyvolio.shortvideo.analytics.event.UserOwnClickEvent;
import com.cyvolio.shortvideo.api.message.UserVisitResponse;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.video.MessageRepository;
import com.cyvolio.shortvideo.video.model.RankedItem;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class UserVisitActivity extends BaseActivity {

    private RefreshListView listView;

    private EmptyView emptyView;

    private View headerView;

    private TextView recentVisitorText;

    private TextView totalVisitorText;

    private VisitorAdapter adapter;

    private String referer;

    /**
     * The rowkey of the last visitor received, passed as the cursor for the next page.
     */
    private String lastRowkey;

    private List<UserVisitResponse.UserVisitResp> visitors = new ArrayList<>();

    /**
     * Set while a request is in flight so that overlapping refresh or load-more calls are dropped;
     * showVisitors clears it on every response.
     */
    private boolean loading = false;

    public static void start(Context context, String referer) {
        Intent intent = new Intent(context, UserVisitActivity.class);
        intent.putExtra("referer", referer);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_visitor;
    }

    private void showVisitors(boolean refresh, UserVisitResponse response){
        loading = false;
        // A null response or a nonzero code keeps the visitors already held and shows the network
        // tip over them.
        if (response == null || response.code != 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showTip(visitors.isEmpty(), R.string.user_no_net_video_tip);
            listView.setHasMore(true, !visitors.isEmpty());
            isHuaweiDevice();
            return;
        }
        recentVisitorText.setText(getString(R.string.recent_visitor_num, NumberFormatUtils.formatCount(response.lastVisitorCount)));
        totalVisitorText.setText(getString(R.string.total_visitor_num, NumberFormatUtils.formatCount(response.visitorCount)));
        headerView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Pull refresh is turned on only after the first successful response.
        listView.setPullRefreshEnable(true);
        // Refresh results replace the list, while load-more results are appended to it.
        if (refresh){
            visitors.clear();
        }
        // A page with no visitors still updates the header counts and shows the empty view, and
        // lastRowkey keeps its old value.
        int size = response.visitors == null ? 0 : response.visitors.size();
        if (size <= 0){
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showEmpty(visitors.isEmpty(), R.string.no_visitors, R.drawable.icon_empty);
            adapter.notifyDataSetChanged();
            listView.setHasMore(response.hasMore, !visitors.isEmpty());
            isHuaweiDevice();
            return;
        }
        visitors.addAll(response.visitors);
        adapter.notifyDataSetChanged();
        // With a page of 20 visitors, the cursor becomes the rowkey at index 19.
        lastRowkey = response.visitors.get(size-1).rowkey;
        listView.setHasMore(response.hasMore, !visitors.isEmpty());
        isHuaweiDevice();
    }

    private void loadVisitors(final boolean refresh, String rowkey) {
        if (loading) {
            return;
        }
        loading = true;
        if (refresh){
            // A refresh ignores the rowkey passed in, so the first page is fetched.
            rowkey = null;
        }
        RxUtils.subscribeOnMain(MessageRepository.getInstance().fetchUserVisits(rowkey, 20, referer),
                new Action1() {
                    public void onLoaded(UserVisitResponse response) {
                        showVisitors(refresh, response);
                    }

                    @Override
                    public void call(Object o) {
                        onLoaded((UserVisitResponse) o);
                    }
                });
    }

    @SuppressLint("InflateParams")
    private void close() {
        emptyView = ViewUtils.findActivityView(this, R.id.empty_view);

        listView = ViewUtils.findActivityView(this, R.id.user_list);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        // Inflated without a parent so it can be added as a list header; it stays hidden until a
        // successful load fills its counts.
        headerView = getLayoutInflater().inflate(R.layout.header_visitor, null);
        listView.addHeaderView(headerView);
        headerView.setVisibility(View.GONE);
        recentVisitorText = ViewUtils.findChildView(headerView, R.id.recent_visitor);
        totalVisitorText = ViewUtils.findChildView(headerView, R.id.total_visitor);

        adapter = new VisitorAdapter(this, visitors);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVisitors(true, null);
            }

            @Override
            public void onLoadMore() {
                loadVisitors(false, lastRowkey);
            }
        });
        subscribeItemClick(listView, new Action1() {
            public void onItemClick(Integer integer) {
                // Header rows come first in list positions, so with one header a click at position
                // 1 maps to visitors index 0, and a click on the header gives a negative index and
                // is ignored.
                int pos = integer - listView.getHeaderViewsCount();
                if (pos >= 0) {
                    UserVisitResponse.UserVisitResp visitor = visitors.get(pos);
                    OtherUserCenterActivity.start(UserVisitActivity.this, visitor.userId);
                    EventReporter.report(UserVisitActivity.this, UserOwnClickEvent.create(getPageName(), "headinfo", visitor.userId, visitor.videoId));
                }
            }

            @Override
            public void call(Object o) {
                onItemClick((Integer) o);
            }
        });
    }

    private void setupStatusBar() {
        emptyView.showLoading(true, null);
        listView.setVisibility(View.GONE);
        loadVisitors(true, null);
    }

    /**
     * Ends both the refresh and the load-more indicators; each exit of showVisitors calls it.
     */
    private void isHuaweiDevice() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    // Drops the video link of visitors whose video was deleted
    public void onVisitorEvent(RankedItem item) {
        // Only events with rank 5, position 0 and a positive timestamp apply; the timestamp is
        // compared with each visitor's video id, and every match is cleared.
        if (item.rank == 5 && item.position == 0 && item.timestamp > 0) {
            boolean changed = false;
            for (UserVisitResponse.UserVisitResp visitor : visitors) {
                if (visitor.videoId == item.timestamp) {
                    visitor.videoId = 0;
                    changed = true;
                }
            }

            // The adapter is redrawn only when at least one visitor changed.
            if (changed) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle("own_visitor");
        referer = getIntent().getStringExtra("referer");
        // close has to run first, because setupStatusBar uses the views it looks up.
        close();
        setupStatusBar();
        subscribeEvent(RankedItem.class, new Action1() {
            public void onEvent(RankedItem rankedItem) {
                onVisitorEvent(rankedItem);
            }

            @Override
            public void call(Object o) {
                onEvent((RankedItem) o);
            }
        });
    }
}
