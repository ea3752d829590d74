/*
 * Shows the topics a user liked, paging them through UserTopicRequester and applying results that
 * arrive as UserLikedTopicEvent on the main thread. Each request stamps requestTime, and only an
 * event carrying that same stamp is applied, so older responses are ignored. The refreshing and
 * loadingMore flags record which kind of request is pending: a refresh result replaces topicList,
 * a load-more result appends to it, and the cursor of the last item feeds the next page. A
 * FollowTopicEvent updates a row's follow state and sets needsRefresh. A tap that needs login
 * stores the topic and position, and the favorite is replayed once LoginActivity returns OK.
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.activity.TopicVideoActivity;
import com.cyvolio.shortvideo.activity.UserLikedTopicActivity;
import com.cyvolio.shortvideo.adapter.TopicListAdapter;
import com.cyvolio.shortvideo.user.TopicInfo;
import com.cyvolio.shortvideo.user.UserTopicRequester;
import com.cyvolio.shortvideo.user.event.UserLikedTopicEvent;
import com.cyvolio.shortvideo.utils.LikeCountListener;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.video.VideoFavoriteManager;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.video.event.FollowTopicEvent;
import com.cyvolio.shortvideo.view.EmptyView;
import com.cyvolio.shortvideo.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserLikedTopicFragment extends BaseFragment implements TopicListAdapter.TopicItemListener, LikeCountListener {
    private Activity activity;
    private RefreshListView listView;
    private TopicListAdapter topicAdapter;
    private EmptyView emptyView;
    private View headerView;
    /**
     * Backing list given to the adapter through setTopics. It is cleared when a refresh result
     * arrives or when refresh(true) runs.
     */
    private List<TopicInfo> topicList = new ArrayList<>();

    private VideoListCategory category;
    private long userId;
    /**
     * Set together with pendingPosition in onLoginRequired and read in onActivityResult after
     * login.
     */
    private String pendingTopicId;
    private int pendingPosition;
    private boolean loadingMore = false;
    private boolean refreshing = false;

    /**
     * Cursor of the last topic in the latest non-empty page, passed to loadNextPage.
     */
    private String lastCursor;

    /**
     * Stamp of the latest request. A UserLikedTopicEvent with any other stamp is ignored.
     */
    private long requestTime;

    /**
     * Set by FollowTopicEvent and cleared in onVisibilityChanged, which then reloads.
     */
    private boolean needsRefresh = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_user_liked_topic;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle args = getArguments();
        // The arguments must be present, and "category" is read as an ordinal of
        // VideoListCategory, defaulting to the first value; an out-of-range ordinal throws.
        category = VideoListCategory.values()[args.getInt("category", 0)];
        userId = args.getLong("userId", 0);

        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // life, including while it is invisible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View contentView, Bundle savedInstanceState) {
        emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
        emptyView.showLoading(true, null);

        listView = (RefreshListView) rootView.findViewById(R.id.list);
        listView.setRefreshingText(R.string.file_loading);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Both gestures start disabled. The first applied event enables pull refresh, and
        // setLoadMoreState decides load more.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        ViewCompat.setNestedScrollingEnabled(listView, true);
        String tag = category == VideoListCategory.Own ? "own_tag" : "other_tag";
        topicAdapter = new TopicListAdapter(activity, tag);
        topicAdapter.setTopicItemListener(this);
        listView.setAdapter(topicAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Positions count header views. With one header, position 3 maps to index 2. Rows
                // whose type is "header" open nothing.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < topicList.size() && !"header".equals(topicList.get(index).type)) {
                    Intent intent = new Intent(activity, TopicVideoActivity.class);
                    intent.putExtra("tag", topicList.get(index).tag);
                    startActivity(intent);
                }
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through refreshFirstPage, because requestTopics(false) is
                // used.
                requestTopics(false);
            }

            @Override
            public void onLoadMore() {
                // A load more that arrives while one or a refresh is still pending only stops the
                // footer and sends no second request.
                if (!loadingMore && !refreshing) {
                    loadMore(lastCursor);
                } else {
                    listView.stopLoadMore();
                }
            }
        });
    }

    @Override
    public void onLoginRequired(String topicId, int position) {
        pendingTopicId = topicId;
        pendingPosition = position;

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("action", 2);
        this.startActivityForResult(intent, 1);
    }

    /**
     * The parameter shadows the lastCursor field; the caller passes the field. Pages hold 20
     * items, and refreshing stays false, so the result is appended.
     */
    private void loadMore(String lastCursor) {
        loadingMore = true;
        requestTime = System.currentTimeMillis();
        UserTopicRequester.getInstance(activity).loadNextPage(lastCursor, 20, userId, "topic", requestTime);
    }

    /**
     * With showEmptyView true, the list is hidden and emptied and the loading view is shown, so
     * the next result fills it from scratch.
     */
    private void refresh(boolean showEmptyView) {
        if (showEmptyView) {
            emptyView.showLoading(true, null);
            listView.setVisibility(View.GONE);
            topicList.clear();
        }
        requestTopics(true);
    }

    /**
     * true uses loadFirstPage and false uses refreshFirstPage. Both set refreshing, so the
     * matching event replaces topicList.
     */
    private void requestTopics(boolean isByFragmentVisibilityChange) {
        refreshing = true;
        requestTime = System.currentTimeMillis();
        if (isByFragmentVisibilityChange) {
            UserTopicRequester.getInstance(activity).loadFirstPage(20, userId, "topic", requestTime);
        } else {
            UserTopicRequester.getInstance(activity).refreshFirstPage(20, userId, "topic", requestTime);
        }
    }

    @Override
    public void onUserVisible(boolean isFirstTime) {
        super.onUserVisible(isFirstTime);
        onVisibilityChanged(true);
    }

    @Override
    public void onUserInvisible(boolean isFirstTime) {
        super.onUserInvisible(isFirstTime);
        onVisibilityChanged(false);
    }

    /**
     * Becoming visible always reloads with the loading view. Becoming invisible reloads only when
     * a FollowTopicEvent set needsRefresh, and then refresh(false) keeps the rows on screen.
     */
    private void onVisibilityChanged(boolean isVisibleToUser) {
        if (isVisibleToUser || needsRefresh) {
            needsRefresh = false;
            refresh(isVisibleToUser);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserLikedTopicEvent event) {
        Logger.log("UserLikedTopicsFragment", "onEventMainThread  UserLikedTopicEvent=" + event);
        // Drops any response whose stamp does not match the latest request.
        if (requestTime == event.requestTime) {
            removeHeaderIfOwn();
            List<TopicInfo> topicInfoList = event.topics;
            listView.setPullRefreshEnable(true);
            // Clearing only for a refresh makes a refresh result replace the rows, while a
            // load-more result appends to them.
            if (refreshing) {
                topicList.clear();
            }
            // On error the tip is shown in its empty form only when no rows remain. A failed load
            // more keeps the existing rows, and a failed refresh hands the adapter the cleared
            // list.
            if (event.errorCode != 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showTip(topicList.isEmpty(), R.string.user_no_net_video_tip);

                if (refreshing) {
                    topicAdapter.setTopics(topicList);
                }
                stopLoading();
            } else if (topicInfoList != null && topicInfoList.size() > 0) {
                topicList.addAll(topicInfoList);
                // The cursor always comes from the last topic of the newest page.
                lastCursor = topicInfoList.get(topicInfoList.size() - 1).cursor;

                // The total count is reported to the host activity only for refresh results, not
                // for appended pages.
                if (activity != null && activity instanceof UserLikedTopicActivity && refreshing) {
                    ((UserLikedTopicActivity) activity).onCountChanged((int) event.count);
                }
                if (refreshing) {
                    listView.setSelection(0);
                }
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                topicAdapter.setTopics(topicList);
                // Load more is offered from the event's hasMore flag and only while the list has
                // rows.
                listView.setLoadMoreState(event.hasMore, !topicList.isEmpty());
                stopLoading();
            } else {
                // An empty page shows the empty view only when the list is empty as well; a load
                // more that returns nothing leaves the current rows visible.
                emptyView.showEmpty(topicList.isEmpty(), R.string.no_liked_topic, R.drawable.icon_empty, true);

                if (refreshing && activity != null && activity instanceof UserLikedTopicActivity) {
                    ((UserLikedTopicActivity) activity).onCountChanged((int) event.count);
                }
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(topicList.isEmpty() ? View.VISIBLE : View.GONE);
                if (refreshing) {
                    topicAdapter.setTopics(topicList);
                }
                listView.setLoadMoreState(event.hasMore, !topicList.isEmpty());
                stopLoading();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowTopicEvent event) {
        Logger.log("UserLikedTopicsFragment", "onEventMainThread  FollowTopicEvent=" + event);
        // The next visibility change to invisible will reload, so the like list reflects the
        // follow change.
        needsRefresh = true;

        // When code is -1 the host activity is not told; otherwise it gets the new followed state.
        if (event.code != -1 && activity != null && activity instanceof UserLikedTopicActivity) {
            UserLikedTopicActivity userTopicActivity = (UserLikedTopicActivity) activity;
            if (event.followed) {
                userTopicActivity.onLikeChanged(true);
            } else {
                userTopicActivity.onLikeChanged(false);
            }
        }
        // event.position indexes topicList directly and is applied only when within its size.
        TopicInfo oldTopic = event.position >= 0 && event.position < topicList.size() ? topicList.get(event.position) : null;
        if (oldTopic != null) {
            oldTopic.followed = event.followed;
        }
        // The list is redrawn even when the position matched no row.
        topicAdapter.notifyDataSetChanged();
    }

    /**
     * 如果是我的视频列表，则去掉头部信息
     */
    private void removeHeaderIfOwn() {
        if (category == VideoListCategory.Own && headerView != null) {
            listView.removeHeaderView(headerView);
            headerView = null;
        }
    }

    private void stopLoadingMore() {
        loadingMore = false;
        // stopLoadMore is called only while the footer is loading, and the flag is cleared either
        // way.
        if (listView.isLoadingMore()) {
            listView.stopLoadMore();
        }
    }

    private void stopRefreshing() {
        refreshing = false;
        if (listView.isRefreshing()) {
            listView.stopRefresh();
        }
    }

    /**
     * Clearing both flags lets the next load more through the guard in onLoadMore.
     */
    private void stopLoading() {
        stopLoadingMore();
        stopRefreshing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Other category replays the favorite, and only for request code 1 with
        // RESULT_OK, using the topic and position stored by onLoginRequired.
        if (category == VideoListCategory.Other && Activity.RESULT_OK == resultCode && 1 == requestCode) {
            VideoFavoriteManager.getInstance(activity).favorite(pendingTopicId, pendingPosition, "other");
        }

    }
}
