/*
 * Lists the users the signed-in account follows, in pages of 20, and lets one be picked and
 * returned to the calling activity by nickname and id. initListView reads the account id and
 * starts the first load with isRefreshing set. Pull-to-refresh does the same, while load-more
 * requests the page after the inherited filterKeyword cursor. onFollowListLoaded uses isRefreshing
 * to replace or append rows, then moves the cursor to the last rowKey.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.adapter.UserFollowAdapter;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserFollowListResponse;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 选择关注用户的Fragment
 */
public class UserSelectFragment extends BaseUserFragment implements UserFollowAdapter.OnFollowUserClickListener {

    private UserFollowAdapter adapter;
    /**
     * The signed-in user's id, set in initListView before the first request reads it.
     */
    private long currentUserId;

    /**
     * Stores the launch type under lauch_type only when non-empty. The arguments bundle is always
     * set.
     */
    public static UserSelectFragment newInstance(String launchType) {
        UserSelectFragment selectFragment = new UserSelectFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(launchType)) {
            bundle.putString("lauch_type", launchType);
        }
        selectFragment.setArguments(bundle);
        return selectFragment;
    }

    /**
     * A refresh replaces the adapter's rows and clears isRefreshing whenever a response arrived.
     * Other pages are appended.
     */
    private void onFollowListLoaded(UserFollowListResponse rsp) {
        if (rsp != null) {
            if (rsp.dataList != null && !rsp.dataList.isEmpty()) {
                if (isRefreshing) {
                    adapter.setUsers(rsp.dataList);
                    isRefreshing = false;
                } else {
                    adapter.addUsers(rsp.dataList);
                }
                emptyView.hide();
                // The last row key becomes the cursor for getFollowListPaged.
                filterKeyword = rsp.dataList.get(rsp.dataList.size() - 1).rowKey;
            } else {
                if (isRefreshing) {
                    // An empty refresh clears the adapter so earlier rows do not remain.
                    adapter.setUsers(new ArrayList<UserFollowListResponse.UserFollowItem>());
                    isRefreshing = false;
                }
                // The no-follow tip shows only when the adapter holds no rows, so an empty later
                // page leaves the list as it is.
                emptyView.showEmptyWithIcon(adapter.isEmpty(), R.string.other_user_no_follow_tip, R.drawable.icon_empty);
            }
            listView.setHasMore(rsp.hasMore, !adapter.isEmpty());
        } else {
            // A null response shows the network tip, but only if no rows are listed.
            emptyView.showEmpty(adapter.isEmpty(), R.string.user_no_net_video_tip);
        }
        stopRefreshAndLoading();
    }

    private void loadFollows(final boolean isRefresh) {
        RxUtils.subscribeOnMain(Observable.just(isRefresh).subscribeOn(Schedulers.io()).map(new Func1<Boolean, UserFollowListResponse>() {
            @Override
            public UserFollowListResponse call(Boolean refresh) {
                // A refresh asks for the first page. Otherwise filterKeyword is read here, on the
                // io thread, as the cursor.
                if (refresh) {
                    return UserApiImpl.getInstance().getFollowList(20, currentUserId, "follow");
                }
                return UserApiImpl.getInstance().getFollowListPaged(filterKeyword, 20, currentUserId, "follow");
            }
        }), new Action1<UserFollowListResponse>() {
            @Override
            public void call(UserFollowListResponse listResponse) {
                onFollowListLoaded(listResponse);
            }
        });
    }

    private void initListView() {
        // getUser() must return a user, because its id is needed before loadFollows runs below.
        currentUserId = UserSession.getInstance().getUser().getUid();
        adapter = new UserFollowAdapter(getActivity());
        adapter.setOnFollowUserClickListener(this);
        listView.setAdapter(adapter);
        // Setting isRefreshing before the first load makes its response replace the adapter's
        // rows.
        isRefreshing = true;
        loadFollows(isRefreshing);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                UserFollowListResponse.UserFollowItem followItem = (UserFollowListResponse.UserFollowItem) parent.getAdapter().getItem(pos);
                // Outside record_sdk launches, a tap returns the row's nickname (empty when null)
                // and id with RESULT_OK and closes the host. A null row returns RESULT_OK without
                // extras.
                if (!"record_sdk".equals(launchType)) {
                    Intent intent = new Intent();
                    if (followItem != null) {
                        intent.putExtra("user_name", followItem.nickName == null ? "" : followItem.nickName);
                        intent.putExtra("user_id", followItem.userId);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            }
        });
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        super.bindViews(inflater, view, savedInstanceState);
        if (listView != null) {
            listView.setPullLoadEnable(true);
            // Both gestures are on here. onRefresh raises isRefreshing so the reply replaces the
            // rows, and onLoadMore appends the next page.
            listView.setPullRefreshEnable(true);
            ViewCompat.setNestedScrollingEnabled(listView, true);
            listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    loadFollows(isRefreshing);
                }

                @Override
                public void onLoadMore() {
                    loadFollows(false);
                }
            });
        }
        // initListView relies on listView from super.bindViews and also starts the first load.
        initListView();
    }

    @Override
    public void onFollowUserClick(UserFollowListResponse.UserFollowItem user) {
        if (user != null) {
            OtherUserCenterActivity.start(getActivity(), user.userId);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_select;
    }
}
