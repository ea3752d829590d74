/*
 * Shows the blacklist in a paged list where each row can open that user's page or be removed after
 * confirmation. Pages of 20 are fetched with the last loaded user id as the cursor, and a refresh
 * starts again from 0. requestSeq drops responses from superseded requests, and loading keeps
 * load-more from starting a second request. A removal calls the server on the io scheduler, then
 * removes the row locally and moves lastUserId to the new last row.
 */
package com.cyvolio.shortvideo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.UserBlacklistAdapter;
import com.cyvolio.shortvideo.analytics.event.ManageBlacklistEvent;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserBlacklistResponse;
import com.cyvolio.shortvideo.api.user.UserBlacklistResponse.BlacklistResp;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserBlacklistActivity extends BaseActivity implements UserBlacklistAdapter.BlacklistActionListener {
    private EmptyView emptyView;
    private RefreshListView listView;

    private UserBlacklistAdapter blacklistAdapter;
    /**
     * The adapter was given this list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<BlacklistResp> blacklist = new ArrayList<>();

    /**
     * Id of the last loaded row, sent as the offset of the next page.
     */
    private long lastUserId;
    private boolean loading;
    /**
     * Raised for each request; a response is used only if its captured number still equals this.
     */
    private int requestSeq;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_blacklist;
    }

    @Override
    public void onItemClick(long blackListUserId) {
        OtherUserCenterActivity.start(this, blackListUserId);
    }

    @Override
    public void onRemoveClick(final long blackListUserId) {
        // Both buttons report the choice; only confirm removes the user.
        new CustomAlertDialog.Builder(this).setMessage(R.string.blacklist_cancel).setTitleResource(R.string.blacklist_cancel_msg).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ManageBlacklistEvent manageEvent = new ManageBlacklistEvent("cancel");
                EventReporter.report(getApplicationContext(), manageEvent);
            }
        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelBlacklist(blackListUserId);
                ManageBlacklistEvent manageEvent = new ManageBlacklistEvent("ok");
                EventReporter.report(getApplicationContext(), manageEvent);
            }
        }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadInitialData();
    }

    /**
     * A refresh always asks with offset 0 and ignores userId; after rows with ids 5, 9 and 12 the
     * next page asks with offset 12.
     */
    private void loadBlacklist(final boolean refresh, long userId) {
        loading = true;
        long offset = refresh ? 0 : userId;
        final int seq = ++requestSeq;
        Observable<UserBlacklistResponse> request = UserApiImpl.getInstance().getBlacklist(offset, 20);
        RxUtils.subscribeOnMain(request, new Action1<UserBlacklistResponse>() {
            @Override
            public void call(UserBlacklistResponse blacklistResponse) {
                // Only the most recently started request updates the list.
                if (seq != requestSeq) {
                    return;
                }
                onBlacklistLoaded(refresh, blacklistResponse);
            }
        });
    }

    private void onBlacklistLoaded(boolean reset, UserBlacklistResponse response) {
        loading = false;
        // A null response or a non-zero code shows the error state and keeps the rows already
        // shown.
        if (null != response && response.code == 0) {
            emptyView.setVisibility(View.GONE);
            // Pull-to-refresh stays off from initViews until the first good response.
            listView.setPullRefreshEnable(true);
            // Clearing only when the response arrives keeps the old rows on screen during a
            // refresh.
            if (reset) {
                blacklist.clear();
            }
            int count = response.blackList == null ? 0 : response.blackList.size();
            // An empty page shows the empty view, passing whether the list is now empty, and
            // leaves lastUserId unchanged.
            if (count <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showEmptyState(blacklist.isEmpty(), R.string.blacklist_empty, R.drawable.icon_empty);
                blacklistAdapter.notifyDataSetChanged();
                listView.setHasMore(response.hasMore, !blacklist.isEmpty());
                finishRefreshing();
            } else {
                blacklist.addAll(response.blackList);
                blacklistAdapter.notifyDataSetChanged();
                // The next page continues after the last row of this one.
                lastUserId = response.blackList.get(count - 1).blackListUserId;
                listView.setHasMore(response.hasMore, !blacklist.isEmpty());
                finishRefreshing();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showErrorState(blacklist.isEmpty(), R.string.user_no_net_video_tip);
            finishRefreshing();
        }
    }

    private void cancelBlacklist(final long blackListUserId) {
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<CommonResultResponse>() {
            @Override
            public void call(Subscriber<? super CommonResultResponse> subscriber) {
                // The blocking call runs on the io scheduler; its result goes through
                // subscribeOnMain to the callback below.
                subscriber.onNext(UserApiImpl.getInstance().cancelDefriend(blackListUserId));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<CommonResultResponse>() {
            @Override
            public void call(CommonResultResponse response) {
                boolean isSuccess = response != null && response.code == 0;
                showToast(isSuccess ? R.string.blacklist_cancel_success : R.string.blacklist_cancel_failed);
                if (isSuccess) {
                    boolean remove = false;
                    // Removes only the first row with that id; when none matches, the list and
                    // views stay as they are.
                    for (Iterator<BlacklistResp> iterator = blacklist.iterator(); iterator.hasNext(); ) {
                        BlacklistResp item = iterator.next();
                        if (item.blackListUserId == blackListUserId) {
                            iterator.remove();
                            remove = true;
                            break;
                        }
                    }
                    if (remove) {
                        blacklistAdapter.notifyDataSetChanged();
                        int count = blacklist.size();
                        // lastUserId moves to the new last row so the next page starts from a row
                        // still shown; with no rows left, the empty state shows and loading more
                        // is turned off.
                        if (count > 0) {
                            lastUserId = blacklist.get(count - 1).blackListUserId;
                            listView.setPullLoadEnable(true);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.showEmptyState(true, R.string.blacklist_empty, R.drawable.icon_empty);
                            listView.setHasMore(false, false);
                        }
                    }
                }
            }
        });
    }

    private void initViews() {
        emptyView = ViewUtils.findActivityView(this, R.id.empty_view);
        listView = ViewUtils.findActivityView(this, R.id.user_list);
        // Both pull actions start off; refresh is enabled by the first good response and load-more
        // again after a removal.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        blacklistAdapter = new UserBlacklistAdapter(this, blacklist);
        blacklistAdapter.setListener(this);
        listView.setAdapter(blacklistAdapter);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBlacklist(true, 0);
            }

            @Override
            public void onLoadMore() {
                // While a request runs, load-more only stops its indicator, so the same page is
                // not requested twice.
                if (!loading) {
                    loadBlacklist(false, lastUserId);
                } else {
                    listView.stopLoadMore();
                }
            }
        });
    }

    private void loadInitialData() {
        emptyView.showLoading(true, null);
        loadBlacklist(true, 0);
    }

    private void finishRefreshing() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

}
