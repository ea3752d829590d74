/*
 * Shows the user's point records as a paged list, fetching 20 records at a time and continuing
 * from a row key. loadRecords(true) reloads from the start, while loadRecords(false) continues
 * after the last loaded record. Each fetch runs on an io thread. Its subscriber sets the
 * isRefreshing and isLoadingMore flags and remembers the key its request used, so showRecords can
 * drop responses that no longer match the current request. onCompleted updates the empty view and
 * stops the list indicators. Pull-to-refresh becomes available after the first load completes, and
 * load-more is enabled only after a full page of 20 arrives.
 */
package com.cyvolio.shortvideo.activity;

import rx.schedulers.Schedulers;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.adapter.PointRecordAdapter;
import com.cyvolio.shortvideo.api.prize.GetPointRecordsResponse;
import com.cyvolio.shortvideo.api.prize.PointRecord;
import com.cyvolio.shortvideo.api.prize.PrizeManager;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 积分记录
 */
public class PointRecordActivity extends BaseActivity {

    private PointRecordAdapter adapter;
    private RefreshListView refreshListView;
    private EmptyView emptyView;

    private List<PointRecord> records = new ArrayList<>();

    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    /**
     * Holds the row key the current request starts from; null means the first page. The
     * subscriber's onStart sets it, and the fetch reads it.
     */
    private String lastRowKey = null;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_point_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        loadRecords(true);
    }

    private void initView() {
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // A tip is shown while the first load is still running.
        emptyView.showTip(true, null);

        refreshListView = (RefreshListView) findViewById(R.id.list_view);
        // Both pull actions stay disabled until the first load completes.
        refreshListView.setPullRefreshEnable(false);
        refreshListView.setPullLoadEnable(false);
        refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // These guards prevent a second load of the same kind from starting while one is
                // running; a refresh also blocks load-more.
                if (!isRefreshing) {
                    loadRecords(true);
                }
            }

            @Override
            public void onLoadMore() {
                if (!isRefreshing && !isLoadingMore) {
                    loadRecords(false);
                }
            }
        });

        adapter = new PointRecordAdapter(this);
        refreshListView.setAdapter(adapter);
    }

    private void loadRecords(final boolean isFirstLoad) {
        RxUtils.subscribeWithObserver(Observable.create(new Observable.OnSubscribe<GetPointRecordsResponse>() {

            @Override
            public void call(Subscriber<? super GetPointRecordsResponse> subscriber) {
                GetPointRecordsResponse response =
                        PrizeManager.getInstance().getPoints(lastRowKey, 20);

                // A null response emits nothing but still completes, so onCompleted still updates
                // the empty view and stops the indicators.
                if (response != null) {
                    subscriber.onNext(response);
                }

                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io()), new Subscriber<GetPointRecordsResponse>() {
            // Captures the key this request started from. showRecords compares it with the shared
            // lastRowKey, which a later request may already have changed.
            private String requestRowKey;

            @Override
            public void onStart() {
                if (isFirstLoad) {
                    isRefreshing = true;
                    isLoadingMore = false;
                    lastRowKey = null;
                } else {
                    isLoadingMore = true;
                    isRefreshing = false;
                    if (records == null || records.isEmpty()) {
                        lastRowKey = null;
                    } else {
                        // The next page starts from the rowkey of the last loaded record; for
                        // example, after 20 records it uses the 20th record's key.
                        lastRowKey = records.get(records.size() - 1).rowkey;
                    }
                }
                requestRowKey = lastRowKey;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(GetPointRecordsResponse response) {
                showRecords(requestRowKey, response);
            }

            @Override
            public void onCompleted() {
                refreshListView.setPullRefreshEnable(true);
                // With no records, the empty view shows a no-records message when the network is
                // available, and a no-network tip otherwise.
                if (records.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);

                    if (ConnectivityUtils.isNetworkAvailable(ShortVideoApplication.getInstance().getApplicationContext())) {
                        // 没有获取到任何数据
                        emptyView.showEmpty(true, R.string.no_point_record, R.drawable.icon_empty);
                    } else {
                        // 没有联网
                        emptyView.showTip(true, R.string.user_no_net_video_tip);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // Only the kind of load that set its flag stops its own indicator, so a completing
                // load-more does not end a refresh that replaced it.
                if (isFirstLoad && isRefreshing) {
                    isRefreshing = false;
                    refreshListView.stopRefresh();
                }

                if (!isFirstLoad && isLoadingMore) {
                    isLoadingMore = false;
                    refreshListView.stopLoadMore();
                }
            }
        });
    }

    /**
     * The parameter shadows the field: the parameter is the key the response was requested with,
     * and the field is the key of the latest request. A refresh response must have been requested
     * from the start. A load-more response is dropped if a newer request has changed the key
     * since. A refresh clears the old records before adding the new ones.
     */
    private void showRecords(String lastRowKey, GetPointRecordsResponse response) {
        if (isRefreshing && !TextUtils.isEmpty(lastRowKey)) {
            return;
        }

        if (isLoadingMore && !TextUtils.equals(this.lastRowKey, lastRowKey)) {
            return;
        }

        if (isRefreshing) {    //刷新
            records.clear();
        }

        if (response.points != null) {
            records.addAll(response.points);
        }

        adapter.setData(records);
        adapter.notifyDataSetChanged();

        // A full page of exactly 20 records suggests more may exist; fewer means the end was
        // reached. For example, pages of 20 and then 7 first enable and then disable load-more. If
        // the total is exactly 20, one extra empty load is needed to reach the end.
        if (response.points != null && response.points.size() == 20) {  //可以加载更多
            refreshListView.setPullLoadEnable(true);
        } else {     //全部加载完成
            refreshListView.setPullLoadEnable(false);
        }
    }
}
