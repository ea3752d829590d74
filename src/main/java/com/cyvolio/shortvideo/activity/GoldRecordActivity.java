/*
 * Shows a paged list of gold-coin records loaded through GoldManager, whose replies arrive as
 * GoldRecordsEvent on the EventBus. loadRecords records whether a refresh or a load-more is
 * pending and requests 20 rows after the last shown row key, or from the start on refresh.
 * onEventMainThread drops replies that don't match that request. For the rest, it replaces or
 * extends the list, updates paging and the empty view, and clears the pending flag. Registering in
 * onCreate and unregistering in onDestroy tie the event flow to the activity's life.
 */
package com.cyvolio.shortvideo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.adapter.GoldRecordAdapter;
import com.cyvolio.shortvideo.api.user.GoldRecord;
import com.cyvolio.shortvideo.manager.GoldManager;
import com.cyvolio.shortvideo.manager.event.GoldRecordsEvent;
import com.cyvolio.shortvideo.utils.NetworkUtil;
import com.cyvolio.shortvideo.view.EmptyView;
import com.cyvolio.shortvideo.view.RefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币记录
 * */
public class GoldRecordActivity extends BaseActivity  {

    private RefreshListView recordList;
    private GoldRecordAdapter adapter;
    /**
     * Rows in load order; the last one supplies the key for the next page.
     */
    private List<GoldRecord> records = new ArrayList<GoldRecord>();
    private EmptyView emptyView;
    private GoldManager recordManager;

    /**
     * At most one of these flags is true after loadRecords; a matching reply clears it.
     */
    boolean isRefreshing = false;
    boolean isLoadingMore = false;
    /**
     * Key sent with the pending request; null for a refresh or when no rows are shown.
     */
    private String lastRowKey = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        recordManager = GoldManager.getInstance(this.getApplicationContext());
        EventBus.getDefault().register(this);

        //首次获取数据
        loadRecords(true);
    }

    /**
     * Example: with 20 rows shown, a load-more sends the 20th row's rowKey, so the next page
     * continues after it.
     */
    private void loadRecords(boolean isRefresh){
        if (isRefresh) {
            isRefreshing = true;
            isLoadingMore = false;
            lastRowKey = null;
        }else{
            isLoadingMore = true;
            isRefreshing = false;
            if (records != null && !records.isEmpty()) {
                GoldRecord record = records.get(records.size() -1);
                lastRowKey = record.rowKey;
            }else{
                lastRowKey = null;
            }
        }

        recordManager.loadGoldRecords(lastRowKey, 20);
    }

    private void initViews()
    {
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.showEmpty(true, 2131165414);

        recordList = (RefreshListView) findViewById(R.id.gold_list);
        // Both pull actions start off; the first accepted reply enables refresh, and hasMore
        // decides load-more.
        recordList.setPullRefreshEnable(false);
        recordList.setPullLoadEnable(false);
        recordList.setOnRefreshListener(new com.cyvolio.shortvideo.view.RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords(true);
            }

            @Override
            public void onLoadMore() {
                loadRecords(false);
            }
        });

        adapter = new GoldRecordAdapter(this);
        recordList.setAdapter(adapter);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gold_record;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(GoldRecordsEvent event) {
        if ((isRefreshing && !TextUtils.isEmpty(event.rowKey)) || (isLoadingMore && !TextUtils.equals(lastRowKey, event.rowKey))) {
            // 刷新时，传入 rowKey 不空
            // 加载更多时，传入的 rowKey 与当前视图最后一条数据不匹配
            // 则忽略
        }else{
            // On a non-zero resultCode, the rows are left unchanged, but the empty view and flag
            // handling below still run.
            if (event.resultCode == 0) {
                if (isRefreshing) {
                    // A refresh replaces the rows; a load-more appends to them.
                    records.clear();
                }

                if (event.records != null) {
                    records.addAll(event.records);
                }

                adapter.setData(records);
                adapter.notifyDataSetChanged();

                recordList.setPullLoadEnable(event.hasMore);
            }

            recordList.setPullRefreshEnable(true);

            // With no rows, the message depends on whether the network is available.
            if (records.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                if (NetworkUtil.isNetworkAvailable(GoldRecordActivity.this)) {
                    emptyView.showEmptyWithIcon(true, R.string.empty_gold_records_text, R.drawable.icon_folder_empty, false);
                } else {
                    emptyView.showError(true, R.string.network_error_hint);
                }
            }else{
                emptyView.setVisibility(View.GONE);
            }

            if (isRefreshing) {
                isRefreshing = false;
                recordList.stopRefresh();
            }

            if (isLoadingMore) {
                isLoadingMore = false;
                recordList.stopLoadMore();
            }
        }
    }
}
