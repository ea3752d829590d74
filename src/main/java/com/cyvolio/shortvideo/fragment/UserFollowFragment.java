/*
 * Shows the follow list of the user whose id arrives in the arguments. Pages of 20 are loaded on a
 * background scheduler, and each response is merged into the shared items list in
 * onFollowListLoaded. loadFollows and loadMore raise the refreshing and loadingMore flags, which
 * decide whether a response replaces or extends items, and finishLoading lowers both at the end of
 * every response. lastRowKey, taken from the last row of each non-empty page, is the cursor for
 * the next page. Follow taps go through a login screen first, and for another user's list the
 * follow is sent in onActivityResult. UserProfile events keep row follow flags and the host's
 * count in step.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.activity.UserFollowActivity;
import com.cyvolio.shortvideo.adapter.FollowListAdapter;
import com.cyvolio.shortvideo.analytics.event.UserOwnClickEvent;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserFollowListResponse;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.user.event.UserProfile;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserFollowFragment extends BaseFragment implements FollowListAdapter.FollowChangeListener {

    private Activity activity;
    private FollowListAdapter adapter;
    private RefreshListView listView;
    private EmptyView emptyView;
    /**
     * Set from the argument ordinal in onCreate. Own adds the empty header and the own_user
     * adapter tag, and Other enables follow-after-login.
     */
    private VideoListCategory category;
    private long userId;

    /**
     * Pending follow target, set by onFollowChanged and read by onActivityResult after login.
     * position is also overwritten by item clicks.
     */
    private long targetUserId;
    private int position;
    /**
     * Row key of the last loaded item, passed to getFollowListPaged to fetch the page after it. It
     * stays unchanged when a page comes back empty.
     */
    private String lastRowKey;

    /**
     * Single source for the adapter: cleared on refresh, appended to on every non-empty page and
     * handed whole to setFollowItems.
     */
    private List<UserFollowListResponse.UserFollowItem> items = new ArrayList<>();
    private boolean loadingMore = false;
    private boolean refreshing = false;
    private View headerView;

    /**
     * Raises refreshing whatever isRefresh is. So both the first load (getFollowList) and
     * pull-to-refresh (getFollowListByUser) replace the list in onFollowListLoaded rather than
     * append to it.
     */
    private void loadFollows(final boolean isRefresh) {
        refreshing = true;
        RxUtils.subscribeOnMain(Observable.just(isRefresh)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, UserFollowListResponse>() {
                    @Override
                    public UserFollowListResponse call(Boolean refresh) {
                        if (refresh) {
                            return UserApiImpl.getInstance().getFollowList(20, userId, "follow");
                        }
                        return UserApiImpl.getInstance().getFollowListByUser(20, userId, "follow");
                    }
                }), new Action1<UserFollowListResponse>() {
            @Override
            public void call(UserFollowListResponse listResponse) {
                onFollowListLoaded(listResponse);
            }
        });
    }

    /**
     * Fetches the page after lastRowkey. Because refreshing is normally false by then,
     * onFollowListLoaded appends it. loadingMore blocks a second request until finishLoadMore
     * clears it.
     */
    private void loadMore(String lastRowkey) {
        loadingMore = true;
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<UserFollowListResponse>() {
            @Override
            public void call(Subscriber<? super UserFollowListResponse> subscriber) {
                UserFollowListResponse response = UserApiImpl.getInstance().getFollowListPaged(lastRowkey, 20, userId, "follow");
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<UserFollowListResponse>() {
            @Override
            public void call(UserFollowListResponse listResponse) {
                onFollowListLoaded(listResponse);
            }
        });
    }

    /**
     * Clears the flag every time, but calls stopLoadMore only while the widget still reports it is
     * loading.
     */
    private void finishLoadMore() {
        loadingMore = false;
        if (listView.isLoadingMore()) {
            listView.stopLoadMore();
        }
    }

    private void finishRefresh() {
        refreshing = false;
        if (listView.isRefreshing()) {
            listView.stopRefresh();
        }
    }

    /**
     * Called at the end of every branch of onFollowListLoaded, so both flags are false again once
     * any response, including null, is handled.
     */
    private void finishLoading() {
        finishLoadMore();
        finishRefresh();
    }

    // remember the user to follow and ask for login first
    @Override
    public void onFollowChanged(long userId, int pos) {
        targetUserId = userId;
        position = pos;
        // Request code 1003 is matched in onActivityResult. The follow is sent only if login
        // returns with result -1 and this list belongs to another user.
        LoginActivity.startLoginFromFragment(this, 1003, "");
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View contentView, Bundle savedInstanceState) {
        emptyView = (EmptyView) contentView.findViewById(R.id.empty_view);
        emptyView.showEmpty(true, null);
        listView = (RefreshListView) contentView.findViewById(R.id.list);
        listView.setRefreshingText(R.string.file_loading);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Both pull gestures start disabled. onFollowListLoaded turns pull-refresh on once the
        // first response arrives.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        ViewCompat.setNestedScrollingEnabled(listView, true);

        // Called before setAdapter, which older ListView versions require for header views; only
        // the Own category gets a header.
        updateEmptyHeader(true);

        // The adapter is tagged own_user for the Own category and other_user otherwise.
        String pos = category == VideoListCategory.Own ? "own_user" : "other_user";
        adapter = new FollowListAdapter(activity, pos);
        adapter.setFollowListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views. With the Own header present, a tap at
                // position 1 maps to items index 0, and taps on the header itself fall out of
                // range and are ignored.
                int itemPosition = position - listView.getHeaderViewsCount();
                if (itemPosition >= 0 && itemPosition < items.size()) {
                    UserFollowListResponse.UserFollowItem user = items.get(itemPosition);
                    // Records the tapped index in the same field that onFollowChanged uses.
                    UserFollowFragment.this.position = itemPosition;
                    OtherUserCenterActivity.start(activity, user.userId);

                    EventReporter.report(activity, UserOwnClickEvent.create("own_user", "headinfo", user.userId, 0L));
                }
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh uses getFollowListByUser. refreshing is still raised, so the
                // result replaces items.
                loadFollows(false);
            }

            @Override
            public void onLoadMore() {
                // A pull while a page is already in flight only stops the indicator, so no second
                // request with the same row key is made.
                if (!loadingMore) {
                    loadMore(lastRowKey);
                } else {
                    listView.stopLoadMore();
                }
            }
        });
    }

    /**
     * Runs on first visibility: hides the list behind the empty view, drops old rows and requests
     * the first page.
     */
    private void resetAndRefresh() {
        emptyView.showEmpty(true, null);
        listView.setVisibility(View.GONE);
        items.clear();
        loadFollows(true);
    }

    public void onFollowListLoaded(UserFollowListResponse rsp) {
        // The first response removes the Own empty header. Later calls do nothing because
        // headerView is then null.
        removeEmptyHeader();
        listView.setPullRefreshEnable(true);
        // A refresh replaces the data: items is cleared before the new page is added, and this
        // happens even when the response is null. A load-more keeps the old rows and appends.
        if (refreshing) {
            items.clear();
        }
        if (rsp != null) {
            List<UserFollowListResponse.UserFollowItem> dataList = rsp.dataList;
            if (dataList != null && dataList.size() > 0) {
                items.addAll(dataList);
                // The next load-more starts after this row. For example, a page ending with row
                // key K makes the following request ask for rows after K.
                lastRowKey = dataList.get(dataList.size() - 1).rowKey;
                // The host's follow count is updated only on a refresh, and only when the host is
                // a UserFollowActivity.
                if (activity != null && activity instanceof UserFollowActivity && refreshing) {
                    ((UserFollowActivity) activity).setFollowCount((int) rsp.followCount);
                }
                if (refreshing) {
                    // Scrolls back to the top after a refresh so the replaced rows are seen from
                    // the first one.
                    listView.setSelection(0);
                }
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.setFollowItems(items);
                listView.setHasMore(rsp.hasMore, !items.isEmpty());
                finishLoading();
            } else {
                // An empty page shows the no-follow tip only when items is empty too. An empty
                // load-more page after earlier rows leaves them visible, and the empty view is
                // hidden below.
                emptyView.showEmptyWithIcon(items.isEmpty(), R.string.other_user_no_follow_tip, R.drawable.icon_empty);
                if (refreshing) {
                    // On a refresh the adapter gets the just-cleared list, so earlier rows
                    // disappear.
                    adapter.setFollowItems(items);
                    if (activity != null && activity instanceof UserFollowActivity) {
                        ((UserFollowActivity) activity).setFollowCount((int) rsp.followCount);
                    }
                }
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setHasMore(rsp.hasMore, !items.isEmpty());
                finishLoading();
            }
        } else {
            // A null response means the request failed and the network tip is shown. On a refresh
            // items was already cleared above, so the adapter is emptied as well.
            listView.setVisibility(View.VISIBLE);
            if (!ConnectivityUtils.isNetworkAvailable(activity)) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showEmpty(items.isEmpty(), R.string.user_no_net_video_tip);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showEmpty(items.isEmpty(), R.string.user_no_net_video_tip);
            }
            if (refreshing) {
                adapter.setFollowItems(items);
            }
            finishLoading();
        }
    }

    /**
     * Only the Own list has a header. It is inflated once, 125 dp tall with the no-follow text,
     * and added to the list. Passing true leaves it GONE and false makes it visible.
     */
    private void updateEmptyHeader(boolean show) {
        if (category == VideoListCategory.Own) {
            if (headerView == null) {
                headerView = LayoutInflater.from(activity).inflate(R.layout.layout_empty_header, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 125.0F));
                headerView.setLayoutParams(params);
                TextView tv = (TextView) headerView.findViewById(R.id.empty_header_tv);
                tv.setText(R.string.user_no_follow_user);
            }
            listView.addHeaderView(headerView);
            if (show) {
                headerView.setVisibility(View.GONE);
            } else {
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void removeEmptyHeader() {
        if (category == VideoListCategory.Own && headerView != null) {
            listView.removeHeaderView(headerView);
            headerView = null;
        }
    }

    @Override
    public void onUserVisible(boolean isFirstVisible) {
        super.onUserVisible(isFirstVisible);
        // Data is loaded lazily the first time the fragment becomes visible, not in onCreate or
        // bindViews.
        if (isFirstVisible) {
            resetAndRefresh();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_user_follow;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only another user's list acts on results; the Own category ignores them.
        if (category == VideoListCategory.Other) {
            // follow the pending user once the login succeeded
            if (-1 == resultCode && 1003 == requestCode) {
                // -1 equals Activity.RESULT_OK. targetUserId and position are the values saved by
                // onFollowChanged before login started.
                UserApiImpl.getInstance().followUserFromPage(String.valueOf(targetUserId), position, "other");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        // Arguments must be present, since userId is read without a null check. category is an
        // ordinal into VideoListCategory and falls back to 0, the first constant, when absent.
        userId = bundle.getLong("userId");
        category = VideoListCategory.values()[bundle.getInt("category", 0)];
        subscribeByClass(UserProfile.class, new Action1<UserProfile>() {

            @Override
            public void call(UserProfile userProfile) {
                // A profile event with userId 0 updates the host's follow count. In every case the
                // matching row is then searched for.
                if (userProfile.userId == 0 && activity != null && activity instanceof UserFollowActivity) {
                    ((UserFollowActivity) activity).updateFollowCount(userProfile.isFollowed);
                }
                for (UserFollowListResponse.UserFollowItem followUser : items) {
                    // Rows are matched by comparing the item's numeric id, as a string, with the
                    // event's userName. Only the first match is updated before the loop breaks.
                    if (String.valueOf(followUser.userId).equals(userProfile.userName)) {
                        followUser.isFollowed = userProfile.isFollowed;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }
}
