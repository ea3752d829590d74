/*
 * Shows a paged list of the fans of the user whose id arrives in the fragment arguments, labelled
 * as own or other by a category. Each visibility callback calls refreshFans, which clears the list
 * and requests the first page through requestFans. Pull-to-refresh also calls requestFans, and
 * load-more pages through loadFans with the last row key; all three paths end in onFansLoaded on
 * the main thread. The loading and refreshing flags record which kind of fetch is pending;
 * onFansLoaded clears the list when refreshing is set, and finishAllLoading resets both.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.UserOwnClickEvent;
import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.activity.UserFansActivity;
import com.cyvolio.shortvideo.adapter.FollowListAdapter;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserFollowListResponse;
import com.cyvolio.shortvideo.common.playback.EventReporter;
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

/**
 * 粉丝列表界面
 */
public class UserFansFragment extends BaseFragment implements FollowListAdapter.FollowChangeListener {

    private EmptyView emptyView;
    private RefreshListView fansList;
    private FollowListAdapter fansAdapter;

    private List<UserFollowListResponse.UserFollowItem> fans = new ArrayList<>();

    /**
     * Stored by onFollowChanged and read back in onActivityResult after login returns.
     */
    private long followUserId;
    private int followPosition;

    private Activity activity;
    private long userId;
    private VideoListCategory category;


    /**
     * Row key of the last fan received; loadFans sends it to fetch the next page.
     */
    private String lastRowKey;

    /**
     * loading marks a load-more in flight and refreshing marks a first-page request; onFansLoaded
     * uses refreshing to decide whether to replace or append.
     */
    private boolean loading = false;
    private boolean refreshing = false;


    /**
     * Starts login with request code 1003; the follow itself runs in onActivityResult only if
     * login returns RESULT_OK.
     */
    @Override
    public void onFollowChanged(long followUserId, int position) {
        this.followUserId = followUserId;
        this.followPosition = position;
        LoginActivity.startLoginFromFragment(UserFansFragment.this, 1003,
                "");
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        emptyView.showLoading(true, null);
        fansList = (RefreshListView) view.findViewById(R.id.list);
        fansList.setRefreshingText(R.string.file_loading);
        fansList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fansList.setPullRefreshEnable(false);
        fansList.setPullLoadEnable(false);
        ViewCompat.setNestedScrollingEnabled(fansList,true);

        // The adapter is told whether these are the user's own fans or another user's, based on
        // category.
        String type = category == VideoListCategory.Own ? "own_fans" : "other_fans";
        fansAdapter = new FollowListAdapter(activity, type);
        fansAdapter.setFollowListener(this);
        fansList.setAdapter(fansAdapter);
        fansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,final View view, int position, long id) {
                // Shifts the position past the header rows and ignores taps outside the data. For
                // example, with one header a tap at row 3 opens fans.get(2).
                position = position - fansList.getHeaderViewsCount();
                if(position >=0 && position<fans.size() ) {
                    followPosition = position;
                    long uid = fans.get(position).userId;
                    OtherUserCenterActivity.start(activity, uid);
                    EventReporter.reportEvent(activity, UserOwnClickEvent.create("own_fans","headinfo",uid,0L));
                }
            }
        });

        fansList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false, so it uses getFollowListByUser, whereas
                // refreshFans passes true and uses getFollowList.
                requestFans(false);
            }

            @Override
            public void onLoadMore() {
                // If a load-more is already running, the new gesture is ended at once rather than
                // queued.
                if (!loading) {
                    loadFans(lastRowKey);
                } else {
                    fansList.stopLoadMore();
                }
            }
        });
    }

    /**
     * The blocking paged API call runs on the io scheduler inside Observable.create and asks for
     * 20 fans after rowKey. Its result, which may be null, goes to onFansLoaded on the main
     * thread.
     */
    private void loadFans(final String rowKey) {
        loading = true;
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<UserFollowListResponse>() {
            @Override
            public void call(Subscriber<? super UserFollowListResponse> subscriber) {
                UserFollowListResponse response= UserApiImpl.getInstance().
                        getFollowListPaged(rowKey, 20, userId, "fans");
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<UserFollowListResponse>() {
            @Override
            public void call(UserFollowListResponse followListResponse) {
                onFansLoaded(followListResponse);
            }
        });
    }

    /**
     * Sets refreshing so that onFansLoaded replaces the list. Observable.just carries the flag
     * onto the io thread, where map picks one of two first-page API calls of 20 fans.
     */
    private void requestFans(final boolean isRefresh) {
        refreshing = true;
        Observable<Boolean> observable = Observable.just(isRefresh);
        Observable<UserFollowListResponse> response = observable.subscribeOn(Schedulers.io()).map(new Func1<Boolean, UserFollowListResponse>() {
            @Override
            public UserFollowListResponse call(Boolean refresh) {
                return refresh ? UserApiImpl.getInstance().getFollowList(20, userId, "fans") :
                        UserApiImpl.getInstance().getFollowListByUser(20, userId, "fans");
            }
        });
        RxUtils.subscribeOnMain(response, new Action1<UserFollowListResponse>() {
            @Override
            public void call(UserFollowListResponse followListResponse) {
                onFansLoaded(followListResponse);
            }
        });
    }


    /**
     * 重新刷新界面
     */
    public void refreshFans() {
        // Hides the list and shows the loading state before the request, so an empty list is not
        // shown while data loads.
        emptyView.showLoading(true,null);
        fansList.setVisibility(View.GONE);
        fans.clear();
        requestFans(true);
    }

    /**
     * stopLoadMore is called only if the list is in its load-more state.
     */
    private void finishLoading() {
        loading = false;
        if(fansList.isLoadingMore()) {
            fansList.stopLoadMore();
        }
    }

    private void finishRefresh() {
        refreshing = false;
        if(fansList.isRefreshing()) {
            fansList.stopRefresh();
        }
    }

    private void finishAllLoading(){
        finishLoading();
        finishRefresh();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_user_follow;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }



    /**
     * Only a successful login with request code 1003 follows the saved user, passing the saved
     * list position and the "own" source.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && 1003 == requestCode) {
            UserApiImpl.getInstance().followUserFromPage(String.valueOf(followUserId), followPosition, "own");
        }
    }



    /**
     * Always reveals the list and enables pull-to-refresh, then handles three cases: a null
     * response, a non-empty page and an empty page.
     */
    public void onFansLoaded(UserFollowListResponse response) {
        //数据返回，显示listview。
        fansList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        fansList.setPullRefreshEnable(true);

        // A refresh clears before adding; a load-more appends to the current fans.
        if (refreshing) {
            fans.clear();
        }

        // A null response shows the no-network tip. During a refresh the adapter is also given the
        // now-empty list, so stale rows disappear.
        if (response == null) {
            //显示无网络提示view
            if (!ConnectivityUtils.isNetworkAvailable(activity)) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showTip(fans.isEmpty(), R.string.user_no_net_video_tip);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showTip(fans.isEmpty(), R.string.user_no_net_video_tip);
            }

            if (refreshing) {
                fansAdapter.setFollowItems(fans);
            }

            finishAllLoading();

            return;
        }

        List<UserFollowListResponse.UserFollowItem> responseList = response.dataList;
        // The new page is appended and its last row key becomes the cursor. The title count is
        // updated only on a refresh, so load-more pages never change the title.
        if (responseList != null && responseList.size() > 0) {
            //显示粉丝列表
            fans.addAll(responseList);
            lastRowKey = responseList.get(responseList.size() - 1).rowKey;
            fansAdapter.setFollowItems(fans);

            //更新标题粉丝个数
            if (activity != null && activity instanceof UserFansActivity) {
                if (refreshing) {
                    ((UserFansActivity) activity).updateTitleCount((int) response.followCount);
                }
            }

            //判断是否有更多数据
            fansList.setHasMore(response.hasMore, !fans.isEmpty());
            finishAllLoading();
        } else {
            //显示无粉丝提示
            emptyView.setVisibility(View.VISIBLE);
            // The tip text depends on whether these are another user's fans or the user's own.
            int tipText = category == VideoListCategory.Other ? R.string.other_user_no_fans_tip
                    : R.string.user_no_fans_tip;
            emptyView.showTipWithIcon(fans.isEmpty(), tipText, R.drawable.icon_empty);

            //更新标题粉丝个数
            if (refreshing) {
                fansAdapter.setFollowItems(fans);
                if (activity != null && activity instanceof UserFansActivity) {
                    ((UserFansActivity) activity).updateTitleCount((int) response.followCount);
                }
            }
            fansList.setHasMore(response.hasMore, !fans.isEmpty());

            finishAllLoading();
        }
    }

    /**
     * Every time the fragment becomes visible, the list reloads from the first page.
     */
    @Override
    public void onUserVisible(boolean isVisibleToUser) {
        super.onUserVisible(isVisibleToUser);
        if (isVisibleToUser) {
            refreshFans();
        }
    }

    /**
     * Arguments must include userId. category is read as an index into VideoListCategory.values(),
     * with 0 when absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        userId = bundle.getLong("userId");
        int categoryValue = bundle.getInt("category", 0);
        category = VideoListCategory.values()[categoryValue];
        //监听用户更新
        subscribeByClass(UserProfile.class, new Action1<UserProfile>() {
            @Override
            public void call(UserProfile userProfile) {
                // A profile update matches a fan by comparing the fan's userId as a string with
                // userName. Only the first match gets the new follow state.
                for (UserFollowListResponse.UserFollowItem item : fans) {
                    if (String.valueOf(item.userId).equals(userProfile.userName) ) {
                        item.isFollowed = userProfile.isFollowed;
                        fansAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }
}
