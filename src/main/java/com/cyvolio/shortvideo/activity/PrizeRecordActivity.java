/*
 * Shows a paged list of prize log records fetched from PrizeManager, with pull-to-refresh and
 * pull-to-load-more. onCreate sets up the views through close() and then starts a first refresh.
 * After that, the list listener calls loadPrizeLogs for each refresh or next page. loadPrizeLogs
 * runs the fetch on Schedulers.io() and applies the result in a callback. The callback shares the
 * refreshing, loadingMore, offset and requestId fields with the listener: each new request bumps
 * requestId, and only the latest response updates the list and the empty view.
 */
package com.cyvolio.shortvideo.activity;

import rx.schedulers.Schedulers;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.adapter.PrizeRecordAdapter;
import com.cyvolio.shortvideo.api.prize.PrizeLog;
import com.cyvolio.shortvideo.api.prize.PrizeLogListResponse;
import com.cyvolio.shortvideo.api.prize.PrizeManager;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.Observable;
import rx.Subscriber;

public class PrizeRecordActivity extends BaseActivity {

    /**
     * Records gathered across pages: a refresh clears it, a load-more appends to it, and its size
     * is the offset of the next page.
     */
    private List<PrizeLog> prizeLogs = new ArrayList<>();
    private PrizeManager prizeApi;
    private PrizeRecordAdapter adapter;

    private View headerView;
    private RefreshListView listView;
    private EmptyView emptyView;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private int offset = 0;
    /**
     * Bumped once per request; each callback compares its captured copy against this to tell
     * whether a newer request has been issued since.
     */
    private int requestId = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_prize_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadPrizeLogs, because the response callback uses listView, emptyView,
        // adapter and headerView set up here.
        close();
        prizeApi = PrizeManager.getInstance();
        loadPrizeLogs(true);
    }

    private void close() {
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.showLoading(true, null);

        headerView = LayoutInflater.from(this).inflate(R.layout.header_prize_record, null);
        listView = (RefreshListView) findViewById(R.id.list_view);
        // Both pulls stay off until the first response arrives; the callback then enables refresh,
        // and enables load-more only when a page came back non-empty.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!refreshing) {
                    loadPrizeLogs(true);
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more is ignored while either kind of request is in flight, but a refresh is
                // blocked only by another refresh. A refresh can therefore supersede a pending
                // load-more, whose response is then dropped by the requestId check.
                if (!refreshing && !loadingMore) {
                    loadPrizeLogs(false);
                }
            }
        });
        adapter = new PrizeRecordAdapter(this);
    }

    private void loadPrizeLogs(boolean refresh) {
        final int request = ++requestId;
        if (refresh) {
            refreshing = true;
            loadingMore = false;
            offset = 0;
        } else {
            loadingMore = true;
            refreshing = false;
            // Example: with 40 records already held, load-more asks for offset 40 with the page
            // size of 20 used below.
            offset = prizeLogs != null ? prizeLogs.size() : 0;
        }
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<PrizeLogListResponse>() {
            @Override
            public void call(Subscriber<? super PrizeLogListResponse> subscriber) {
                subscriber.onNext(prizeApi.getPrizeLog(offset, 20));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<PrizeLogListResponse>() {
            @Override
            public void call(PrizeLogListResponse response) {
                // A response to a request that a later one has replaced is dropped.
                if (request != requestId) {
                    return;
                }
                // A null response or null data leaves the list and the load-more setting
                // unchanged, but the steps below still enable refresh, update the empty view and
                // stop the spinners.
                if (response != null && response.data != null) {
                    if (refreshing) {
                        prizeLogs.clear();
                    }
                    if (response.data != null) {
                        prizeLogs.addAll(response.data);
                    }
                    adapter.setPrizes(prizeLogs);
                    // The header and adapter are attached only once, on the first non-empty
                    // result; every later result only notifies the adapter.
                    if (listView.getAdapter() == null && !prizeLogs.isEmpty()) {
                        listView.addHeaderView(headerView);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // A page with no items turns load-more off, so no further page is requested
                    // until a later non-empty response turns it back on.
                    listView.setPullLoadEnable(response.data != null && !response.data.isEmpty());
                }
                listView.setPullRefreshEnable(true);
                // Every response that passes the requestId check, failed ones included, replaces
                // the initial loading indicator with either the list or a message.
                if (prizeLogs.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    // distinguish "no records" from "no network"
                    if (ConnectivityUtils.isNetworkAvailable(ShortVideoApplication.getInstance().getApplicationContext())) {
                        emptyView.showEmpty(true, R.string.no_prize_record, R.drawable.icon_empty);
                    } else {
                        emptyView.showMessage(true, R.string.user_no_net_video_tip);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // loadPrizeLogs sets at most one of these flags, so only the spinner matching this
                // request is stopped.
                if (refreshing) {
                    refreshing = false;
                    listView.stopRefresh();
                }
                if (loadingMore) {
                    loadingMore = false;
                    listView.stopLoadMore();
                }
            }
        });
    }

}
