/*
 * Builds the discovery tab: a pull-to-refresh list whose header holds a banner carousel and a
 * search bar, followed by a location-dependent ranking block and pages of video groups. onCreate
 * captures the activity, reads the current city or school into the location fields and subscribes
 * to deletion and location events, and initViews wires the list and starts the first load. Loading
 * is a chain of io-thread observables whose results are delivered through RxUtils.subscribeOnMain:
 * refreshFeed loads banners and the user feed, the feed callback either rebuilds the ranking item
 * or calls loadVideos, and onVideoListLoaded merges pages into feedData. The shared refreshing and
 * loadingMore flags decide whether a page replaces or appends and which completion call ends it.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.activity.SearchActivity;
import com.cyvolio.shortvideo.activity.ShareResultListener;
import com.cyvolio.shortvideo.adapter.UserListAdapter;
import com.cyvolio.shortvideo.analytics.event.CampaignClickEvent;
import com.cyvolio.shortvideo.analytics.event.SearchEntryClickEvent;
import com.cyvolio.shortvideo.api.config.TopBannerOperationResponse;
import com.cyvolio.shortvideo.api.config.TopBannerOperationResponse.TopBannerResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.waterflow.XRecyclerView;
import com.cyvolio.shortvideo.location.CityCampusPair;
import com.cyvolio.shortvideo.location.City;
import com.cyvolio.shortvideo.location.LocationManager;
import com.cyvolio.shortvideo.location.School;
import com.cyvolio.shortvideo.operation.OperationLauncher;
import com.cyvolio.shortvideo.operation.banner.BannerDataManager;
import com.cyvolio.shortvideo.operation.banner.TopBannerView;
import com.cyvolio.shortvideo.share.ListItem;
import com.cyvolio.shortvideo.share.SimpleListItem;
import com.cyvolio.shortvideo.share.VideoGroup;
import com.cyvolio.shortvideo.user.UserInfo;
import com.cyvolio.shortvideo.user.event.UserVideoList;
import com.cyvolio.shortvideo.user.event.UserVideoListWithLiked;
import com.cyvolio.shortvideo.video.TopicManager;
import com.cyvolio.shortvideo.video.model.RankedItem;
import com.cyvolio.shortvideo.video.model.VideoPage;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DiscoverFragment extends BaseMainFragment implements View.OnClickListener, ShareResultListener, Refreshable, TopBannerView.OnItemClickListener {

    /**
     * Lives in the list header; it is shown only when the banner request returns at least one
     * entry, and its auto-play is switched by page selection and by scroll position.
     */
    private TopBannerView topBanner;
    private EmptyView emptyView;
    /**
     * Built in initViews, so it is null before the view exists; the page and hidden callbacks
     * check for that.
     */
    private UserListAdapter adapter;
    private Activity activity;
    private Context appContext;

    private XRecyclerView discoverList;
    /**
     * Backing rows handed to the adapter at construction; index 0 is the ranking item placed by
     * refreshAdapter, and video groups follow it. Rows are changed in place and then announced
     * with notify calls.
     */
    private List<ListItem> feedData = new ArrayList<>();
    /**
     * Only the video groups that came from loadVideos, kept apart so a refresh can remove exactly
     * those rows from feedData with removeAll.
     */
    private List<VideoGroup> videoList = new ArrayList<>();

    /**
     * loadingMore and refreshing are set by loadVideos and cleared by stopLoadingMore and
     * stopRefreshing once onVideoListLoaded has run.
     */
    private boolean loadingMore = false;
    private boolean refreshing = false;

    private List<UserInfo> userFeeds;
    private List<UserInfo> locationFeeds;

    private String locationCode;
    private String locationName;
    /**
     * 2 when a school is known, 1 for a city only, 0 for neither, as set in applyLocation;
     * loadUserFeed and refreshAdapter branch on it.
     */
    private int locationType;
    /**
     * Set only when a first-page video load starts, so it stays 0 until one has run, which keeps
     * the timed refresh in onPageSelected from firing before any load.
     */
    private long lastRefreshTime;
    /**
     * Becomes true on the first loadVideos call; until then a location change only updates the
     * fields and lets the pending initial load use them.
     */
    private boolean locationRequested = false;

    /**
     * Holds a banner that needs login while the login screen is open, so onActivityResult can
     * launch it afterwards.
     */
    private TopBannerOperationResponse.TopBannerResponse pendingBanner;

    /**
     * A school takes priority over a city; with both null the code and name are cleared so the
     * unfiltered ranking is used.
     */
    private void applyLocation(City city, School school) {
        if (school != null) {
            locationType = 2;
            locationCode = school.getLocationCode();
            locationName = school.getLocationName();
        } else if (city != null) {
            locationType = 1;
            locationCode = city.getLocationCode();
            locationName = city.getLocationName();
        } else {
            locationType = 0;
            locationName = null;
            locationCode = null;
        }
    }

    /**
     * Page 0 means refresh and anything else means load-more; for load-more the caller passes the
     * number of videos already held, so with 40 loaded this asks for page 40 with a page size of
     * 20.
     */
    private void loadVideos(int page) {
        locationRequested = true;
        refreshing = page == 0;
        loadingMore = !refreshing;
        if (refreshing) {
            lastRefreshTime = System.currentTimeMillis();
        }
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<VideoPage>() {
            @Override
            public void call(Subscriber<? super VideoPage> subscriber) {
                // Runs on an io thread; the fetch is synchronous and its result, possibly null, is
                // handed straight to onVideoListLoaded.
                subscriber.onNext(TopicManager.getInstance(appContext).fetchHotTopics(page, 20));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<VideoPage>() {
            @Override
            public void call(VideoPage videoPage) {
                onVideoListLoaded(videoPage);
            }
        });
    }

    /**
     * With bannerOnly true, as on first view creation, it also shows the empty view in its loading
     * state and loads banners; a pull-to-refresh passes false and reloads only the user feed.
     */
    private void refreshFeed(boolean bannerOnly) {
        if (bannerOnly) {
            emptyView.showState(true, null);
            loadBanners();
        }
        loadUserFeed(false);
    }

    /**
     * Location types 1 and 2 request the ranking for locationCode and deliver to
     * onLocationFeedLoaded; type 0 requests the general top ranking and delivers to
     * onUserFeedLoaded. The flag is true only when a location change triggered the reload.
     */
    private void loadUserFeed(final boolean isHotRecommend) {
        switch (locationType) {
            case 1:
            case 2:
                RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<UserVideoListWithLiked>() {
                    @Override
                    public void call(Subscriber<? super UserVideoListWithLiked> subscriber) {
                        subscriber.onNext(UserApiImpl.getInstance().getRankList(locationCode, isHotRecommend));
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()), new Action1<UserVideoListWithLiked>() {
                    @Override
                    public void call(UserVideoListWithLiked videoListWithLiked) {
                        onLocationFeedLoaded(videoListWithLiked);
                    }
                });
                return;
            default:
                RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<UserVideoList>() {
                    @Override
                    public void call(Subscriber<? super UserVideoList> subscriber) {
                        subscriber.onNext(UserApiImpl.getInstance().getTopRanks(isHotRecommend));
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()), new Action1<UserVideoList>() {
                    @Override
                    public void call(UserVideoList userVideoList) {
                        onUserFeedLoaded(userVideoList);
                    }
                });
                return;
        }
    }

    /**
     * Makes sure feedData starts with the ranking item that matches the current location type,
     * then gives the adapter the user lists. An existing first row of item type 2 is kept, and any
     * other first row is replaced.
     */
    private void refreshAdapter() {
        switch (locationType) {
            case 1:
            case 2:
                if (feedData.isEmpty()) {
                    feedData.add(0, new SimpleListItem(3,
                            locationCode, locationName, locationType));
                } else if (feedData.get(0).getItemType() != 2) {
                    feedData.remove(0);
                    feedData.add(0, new SimpleListItem(3,
                            locationCode, locationName, locationType));
                }
                // Located feeds pass both lists; the unlocated branch below passes only userFeeds.
                adapter.updateUserLists(userFeeds, locationFeeds);
                break;
            default:
                if (feedData.isEmpty()) {
                    feedData.add(0, new SimpleListItem(1));
                } else if (feedData.get(0).getItemType() != 2) {
                    feedData.remove(0);
                    feedData.add(0, new SimpleListItem(1));
                }
                adapter.setTopUsers(userFeeds);
                break;
        }
    }

    private void loadBanners() {
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<List<TopBannerResponse>>() {
            @Override
            public void call(Subscriber<? super List<TopBannerResponse>> subscriber) {
                subscriber.onNext(BannerDataManager.getInstance(appContext).fetchTopBanners());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<List<TopBannerResponse>>() {
            @Override
            public void call(List<TopBannerResponse> banners) {
                // A null result is treated as an empty list, which hides the banner; the adapter
                // is refreshed in both cases because the header height may change.
                int bannerSize = banners == null ? 0 : banners.size();
                if (bannerSize > 0) {
                    topBanner.setData(banners);
                    topBanner.setVisibility(View.VISIBLE);
                } else {
                    topBanner.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPageSelected(boolean init) {
        super.onPageSelected(init);
        // Starts page tracking under the same page name that onPageUnselected ends.
        EventReporter.onPageStart(activity, "discovery");
        if (topBanner != null) {
            if (init) {
                // Auto-play is enabled here only on the first selection; later selections keep
                // whatever the scroll listener last set.
                topBanner.setAutoPlayAble(true);
            }
            topBanner.startAutoPlay();
            topBanner.reportCurrentBanner();
        }
        if (adapter != null) {
            adapter.setFooterVisible(true);
        }
        //force refresh after 6 hours
        if (!init && lastRefreshTime > 0 && System.currentTimeMillis() - lastRefreshTime >= 21600000L) {
            refresh();
        }
    }

    @Override
    public void onPageUnselected(boolean init) {
        super.onPageUnselected(init);
        EventReporter.onPageEnd(activity, "discovery");
        if (topBanner != null) {
            topBanner.stopAutoPlay();
        }
        if (adapter != null) {
            adapter.setFooterVisible(false);
        }
    }

    /**
     * The base class's own refresh handling is switched off; this fragment drives pull-to-refresh
     * through its XRecyclerView instead.
     */
    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    public void refresh() {
        if (discoverList != null) {
            // Scrolls to the top first so the refresh header is visible, and marks refreshing so
            // the next video result counts as a replacement.
            discoverList.scrollToPosition(0);
            refreshing = true;
            discoverList.startRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code passed to the login screen in onItemClick; the pending banner
        // is cleared whether or not login succeeded so a later login cannot replay it.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && pendingBanner != null) {
                OperationLauncher.launch(activity, pendingBanner.jumpType, pendingBanner.jumpUrl, pendingBanner.html5Title);
            }
            pendingBanner = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_bar:
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
                EventReporter.reportEvent(appContext, SearchEntryClickEvent.create(appContext, "discovery"));
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        // The header is inflated without a parent because XRecyclerView takes it as a header view
        // rather than through a layout.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_discovery_header, null);
        topBanner = ViewUtils.findChildView(headerView, R.id.top_banner);
        topBanner.setOnItemClickListener(this);
        topBanner.setVisibility(View.GONE);

        View searchBar = ViewUtils.findChildView(headerView, R.id.search_bar);
        searchBar.setOnClickListener(this);
        // Assumes the search bar sits in a FrameLayout; the extra top margin keeps it below the
        // status bar.
        FrameLayout.LayoutParams lp2Margin = (FrameLayout.LayoutParams) searchBar.getLayoutParams();
        int statusBarHeight = AppUtils.getStatusBarHeight(activity);
        if (Build.VERSION.SDK_INT >= 21) {//只在5.0版本以上才会添加偏移量
            lp2Margin.topMargin = lp2Margin.topMargin + statusBarHeight;
            searchBar.setLayoutParams(lp2Margin);
        }

        discoverList = ViewUtils.findChildView(view, R.id.discover_list);
        discoverList.prepare();
        discoverList.addHeaderView(headerView);
        discoverList.setConsiderScrollAngle(true);
        discoverList.setIgnoreChildTouchRequest(true);
        discoverList.setPullRefreshEnabled(true);
        // Load-more stays off until onVideoListLoaded enables it, so paging cannot start before
        // the first page has arrived.
        discoverList.setLoadingMoreEnabled(false);
        discoverList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the user feed; the video page is then reloaded from the
                // feed callback.
                refreshFeed(false);
            }

            @Override
            public void onLoadMore() {
                if (!ConnectivityUtils.isNetworkAvailable(appContext)) {
                    ToastUtils.showToast(appContext, R.string.network_not_available, Toast.LENGTH_SHORT);
                    stopLoadingMore();
                } else {
                    if (!loadingMore) {
                        // Uses the count of loaded videos as the page argument, so an empty list
                        // requests page 0, the refresh path.
                        int page = videoList.isEmpty() ? 0 : videoList.size();
                        loadVideos(page);
                    }
                    // Set even when a load was already running, so the next result is always
                    // followed by stopLoadingMore.
                    loadingMore = true;
                }
            }
        });
        discoverList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at 0, which is SCROLL_STATE_IDLE, so the first idle notification is skipped
            // as unchanged.
            private int mState = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mState != newState) {
                    mState = newState;
                    final boolean isIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);
                    if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // The banner auto-plays only at rest with position 0 or 1 as the first
                        // visible item, meaning the header is still on screen.
                        if (first <= 1 && isIdle) {
                            topBanner.setAutoPlayAble(true);
                        } else {
                            topBanner.setAutoPlayAble(false);
                        }
                    }

                    if (adapter != null) {
                        // Tells the adapter the new scroll state so it can update visible rows.
                        adapter.refreshItem(newState);
                    }

                    // load images only while the list is idle
                    if (isIdle) {
                        Fresco.getImagePipeline().resume();
                    } else {
                        Fresco.getImagePipeline().pause();
                    }
                }
            }
        });

        LinearLayoutManager ll = new LinearLayoutManager(getActivity());
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        discoverList.setLayoutManager(ll);

        adapter = new UserListAdapter(activity, discoverList, feedData);
        discoverList.setAdapter(adapter);

        emptyView = ViewUtils.findChildView(view, R.id.empty_view);

        // First load: passing true also fetches banners, which later refreshes never do.
        refreshFeed(true);
    }

    @Override
    public void onShareResult(int result) {
        if (discoverList != null) {
            discoverList.scrollToPosition(0);
            refreshing = true;
            discoverList.startRefresh();
        }
    }

    /**
     * Reloads with the hot-recommend flag only after the first video load has started; earlier
     * changes just update the fields used by the pending initial load.
     */
    public void onLocationChanged(CityCampusPair pair) {
        if (pair == null) {
            return;
        }
        applyLocation(pair.getCity(), pair.getSchool());
        if (locationRequested) {
            loadUserFeed(true);
        }
    }

    public void onUserFeedLoaded(UserVideoList result) {
        if (result != null) {
            // userFeeds is replaced only when total is 0; otherwise the previous list is kept and
            // passed to refreshAdapter.
            if (result.total == 0) {
                userFeeds = result.videos;
            }
            // When hasMore is false the video page is reloaded from page 0, and refreshAdapter
            // then runs inside onVideoListLoaded; otherwise the ranking item is rebuilt straight
            // away.
            if (!result.hasMore) {
                loadVideos(0);
            } else {
                refreshAdapter();
            }
        }
    }

    /**
     * Same flow as onUserFeedLoaded, but also keeps the liked list as locationFeeds for the
     * located ranking item.
     */
    public void onLocationFeedLoaded(UserVideoListWithLiked result) {
        if (result != null) {
            if (result.total == 0) {
                userFeeds = result.videos;
                locationFeeds = result.likedVideos;
            }
            if (!result.hasMore) {
                loadVideos(0);
            } else {
                refreshAdapter();
            }
        }
    }

    public void onVideoListLoaded(VideoPage videoPage) {
        // total of -1 is handled as a failed load: the tip appears in its empty state only when no
        // videos are held, paging is still enabled, and feedData is left as it was.
        if (videoPage.total == -1) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showState(videoList.isEmpty(), R.string.user_no_net_video_tip);
            discoverList.setLoadingMoreEnabled(true);
        } else {
            emptyView.setVisibility(View.GONE);
            discoverList.setLoadingMoreEnabled(true);
            // Taken before refreshAdapter, so a row count that stays equal later means the videos
            // were swapped one for one.
            int oldCount = feedData.size();
            if (refreshing) {
                refreshAdapter();
            }
            int size = videoPage.videos == null ? 0 : videoPage.videos.size();
            // Old videos are removed only when the new page has items, so an empty refresh keeps
            // the current rows on screen.
            if (refreshing && !videoList.isEmpty() && size > 0) {
                feedData.removeAll(videoList);
                videoList.clear();
            }
            if (size > 0) {
                videoList.addAll(videoPage.videos);
                feedData.addAll(videoPage.videos);
            }
            if (refreshing) {
                // One header view, ranking row plus 20 videos gives 21 rows; a refresh of 20 more
                // leaves 21, so only rows 2 to 21 (header views plus one) are marked changed.
                if (size > 0 && feedData.size() == oldCount) {
                    adapter.notifyItemRangeChanged(discoverList.getHeaderViewsCount() + 1, size);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // For an append with one header view, where feedData grew from 21 to 41 rows by 20
                // videos, end is 40 plus 1, giving 41, and start is 41 minus 20, giving 21.
                int end = (feedData.size() - 1) + discoverList.getHeaderViewsCount();
                int start = end - size;
                if (end > 0 && size > 0) {
                    adapter.notifyItemRangeInserted(start, size);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            // No-more is shown only after a successful page that says hasMore is false and with at
            // least one video held.
            if (!videoList.isEmpty() && videoPage.total != -1 && !videoPage.hasMore) {
                discoverList.setNoMore(true, true);
            }
        }
        // Both flags are cleared after success or failure, so the pull or load-more indicator
        // always stops.
        if (refreshing) {
            stopRefreshing();
        }
        if (loadingMore) {
            stopLoadingMore();
        }
    }

    /**
     * Acts only on events with position 0, rank 5 and a positive timestamp, where the timestamp is
     * compared against each videoId.
     */
    public void onVideoDeleted(RankedItem item) {
        if (item.position == 0 && item.timestamp > 0 && item.rank == 5) {
            int lists = feedData == null ? 0 : feedData.size();
            for (int i = 0; i < lists; i++) {
                ListItem listItem = feedData.get(i);
                if (listItem == null) {
                    continue;
                }
                if (listItem instanceof VideoGroup) {
                    VideoGroup people = (VideoGroup) listItem;
                    int videos = people.videos == null ? 0 : people.videos.size();
                    for (int j = 0; j < videos; j++) {
                        // Removes at most one match per group, but keeps scanning the remaining
                        // groups, so each group holding the video loses it.
                        if (people.videos.get(j).videoId == item.timestamp) {
                            people.videos.remove(j);

                            int pos = i + discoverList.getHeaderViewsCount();
                            // The payload lets the adapter update the row partly instead of
                            // rebinding it; the position is offset by the header views.
                            adapter.notifyItemChanged(pos, "payload_video_delete");
                            break;
                        }
                    }
                }
            }
        }
    }

    private void stopLoadingMore() {
        loadingMore = false;
        discoverList.loadMoreComplete();
    }

    private void stopRefreshing() {
        refreshing = false;
        discoverList.refreshComplete();
    }

    @Override
    public void onItemClick(TopBannerResponse banner, int position) {
        // A needLogin value of 1 with no session defers the launch until onActivityResult sees a
        // successful login.
        if (banner.needLogin == 1 && !UserSession.getInstance().isLoggedIn()) {
            pendingBanner = banner;
            LoginActivity.startLoginFromActivity(activity, 1001, "");
        } else {
            OperationLauncher.launch(activity, banner.jumpType, banner.jumpUrl, banner.html5Title);
        }
        // The click is reported in both branches, including when the launch waits for login.
        CampaignClickEvent event = new CampaignClickEvent(banner.operationPosId, "video", String.valueOf(banner.id));
        EventReporter.reportEvent(appContext, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity and appContext are used by initViews and every loader, so they must be set here
        // before any view work or event delivery.
        activity = getActivity();
        appContext = activity.getApplicationContext();
        LocationManager locationManager = LocationManager.getInstance(appContext);
        // Seeds the location fields so the first loadUserFeed from initViews already uses the
        // saved city or school.
        applyLocation(locationManager.getCurrentCity(), locationManager.getCurrentSchool());
        subscribeByClass(RankedItem.class, new Action1<RankedItem>() {
            @Override
            public void call(RankedItem rankedItem) {
                onVideoDeleted(rankedItem);
            }
        });
        subscribeByClass(CityCampusPair.class, new Action1<CityCampusPair>() {
            @Override
            public void call(CityCampusPair cityCampusPair) {
                onLocationChanged(cityCampusPair);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null) {
            // The adapter is told there is more to load only while the fragment is visible.
            adapter.setHasMore(!hidden);
        }
    }
}
