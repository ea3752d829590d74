/*
 * Shows one category of short videos as a grid that loads pages on a background thread and applies
 * them on the main thread. Arguments fix the category and its filters (tag, audio, location, user,
 * album). refreshVideos and loadMore set the refreshing and loadingMore flags and a requestTime
 * stamp, and onVideoListLoaded merges each returned page into videoList through appendVideos, then
 * resets the flags and the footer state. Bus events posted elsewhere update counters, remove
 * videos, insert a draft upload, switch the location category or trigger refreshes. Empty and
 * offline states are shown through EmptyView according to the category and connectivity.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.ShareResultListener;
import com.cyvolio.shortvideo.adapter.ShortVideoFlowAdapter;
import com.cyvolio.shortvideo.adapter.VideoListAdapter;
import com.cyvolio.shortvideo.analytics.event.NewPageExpoEvent;
import com.cyvolio.shortvideo.analytics.event.VideoPvEvent;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.AccountManager;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.common.widget.waterflow.XRecyclerView;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.share.VideoListCache;
import com.cyvolio.shortvideo.share.ViewTyped;
import com.cyvolio.shortvideo.upload.UploadSdkHelper;
import com.cyvolio.shortvideo.upload.event.UploadResult;
import com.cyvolio.shortvideo.user.event.LoginRequest;
import com.cyvolio.shortvideo.user.event.LoginResultCallbackA;
import com.cyvolio.shortvideo.user.event.LoginResultCallbackB;
import com.cyvolio.shortvideo.video.AlbumInfo;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.video.VideoUriItem;
import com.cyvolio.shortvideo.video.model.FeedType;
import com.cyvolio.shortvideo.video.model.LoadState;
import com.cyvolio.shortvideo.video.model.RankedItem;
import com.cyvolio.shortvideo.video.model.VideoListPage;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * The fragment also acts as the VideoListCache loader: load hands over a callback that then
 * receives every page passed to onVideoListLoaded.
 */
public class ShortVideoFlowFragment extends BaseFragment implements ShareResultListener,
        ShortVideoFlowAdapter.VideoClickListener, VideoListCache.VideoLoader, Permissions, BackPressHandler,
        PageSelector, Refreshable {
    protected Activity activity;
    /**
     * Chosen in onCreate from the argument ordinal; switchCategory may replace it later among the
     * location feeds.
     */
    protected VideoListCategory category;
    protected XRecyclerView recyclerView;
    protected EmptyView emptyView;
    private ShortVideoManager videoManager;
    private VideoListAdapter adapter;
    private List<ViewTyped> videoList = new ArrayList();
    private CustomAlertDialog dislikeDialog;
    private VideoListCache.LoadCallback flowListener;
    /**
     * Category name, used as the page key for view and page events.
     */
    private String requestKey;
    private String videoTag;
    private long audioId;
    private String locationCode;
    private String locationName;
    private long userId;
    /**
     * Page numbers for the next load; both advance only when a page brings at least one video.
     * pageIndex returns to 1 on every refresh, but hotPageIndex only on a first load, so a Hot
     * refresh keeps moving forward through pages.
     */
    private int pageIndex = 1;
    private int hotPageIndex = 1;
    /**
     * Set while a load-more is pending so the loading listener does not start another.
     */
    private boolean loadingMore = false;
    /**
     * True from refreshVideos until stopLoadMore runs; while it is set, appendVideos replaces the
     * list instead of extending it and loadMore returns at once.
     */
    private boolean refreshing = false;
    /**
     * Becomes true on the first reload; login events and switchCategory refetch only after that.
     */
    private boolean loaded = false;
    /**
     * Video the user chose to unlike from the OwnLiked list, stored with its reason; -1 means none
     * is pending.
     */
    private long dislikeVideoId = -1L;
    private String dislikeReason;
    /**
     * Set when likes change in the OwnLiked list, so the next onUserVisible refreshes it once.
     */
    private boolean ownLikedChanged = false;
    /**
     * User to follow or unfollow when request 1003 or 1004 returns OK; cleared after either
     * result.
     */
    private long followUserId;
    private Context appContext;
    /**
     * Time of the last refresh, compared in onUserVisible to decide on an automatic refresh.
     */
    private long lastRefreshTime;
    /**
     * Stamp of the newest request; a load-more result whose stamp no longer matches is ignored.
     */
    private long requestTime;
    /**
     * rowKey of the last video in the list, passed as the cursor for the next load-more.
     */
    private String lastRowKey;
    private long albumId;
    private AppBarLayout appBarLayout;

    /**
     * The activity hosting an Album list is told the album's name, creator and count.
     */
    public interface FlowAlbumListener {
        void onAlbumInfoLoaded(AlbumInfo info);
    }

    /**
     * The app bar above the list; it is expanded whenever the list is scrolled back to the top to
     * refresh. Returns this fragment for chaining.
     */
    public ShortVideoFlowFragment attachAppBar(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
        return this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_video_list_flow;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this.getActivity();
        this.appContext = this.activity.getApplicationContext();
        Bundle args = this.getArguments();
        // The category argument is an enum ordinal; a missing value gives the first constant.
        this.category = VideoListCategory.values()[args.getInt("category", 0)];
        this.requestKey = ShortVideoManager.getCategoryName(this.category);
        this.videoTag = args.getString("video_tag");
        this.audioId = args.getLong("audioId");
        this.locationCode = args.getString("location_code");
        this.locationName = args.getString("location_name");
        this.userId = args.getLong("userId");
        this.albumId = args.getLong("albumId");
        this.videoManager = ShortVideoManager.getInstance(this.activity);
        // RankedItem events carry the counter updates and removals handled in
        // onVideoCounterChanged.
        this.subscribeByClass(RankedItem.class, new Action1<RankedItem>() {
            @Override
            public void call(RankedItem rankedItem) {
                ShortVideoFlowFragment.this.onVideoCounterChanged(rankedItem);
            }
        });
        // Both login callback types refetch only the New feed, and only once it has been loaded.
        this.subscribeByClass(LoginResultCallbackB.class, new Action1<LoginResultCallbackB>() {
            @Override
            public void call(LoginResultCallbackB loginResultCallback) {
                if (ShortVideoFlowFragment.this.loaded && ShortVideoFlowFragment.this.category == VideoListCategory.New) {
                    ShortVideoFlowFragment.this.refreshVideos(false);
                }

            }
        });
        this.subscribeByClass(LoginResultCallbackA.class, new Action1<LoginResultCallbackA>() {
            @Override
            public void call(LoginResultCallbackA loginResultCallback) {
                if (ShortVideoFlowFragment.this.loaded && ShortVideoFlowFragment.this.category == VideoListCategory.New) {
                    ShortVideoFlowFragment.this.refreshVideos(false);
                }

            }
        });
        this.subscribeByClass(AlbumInfo.class, new Action1<AlbumInfo>() {
            @Override
            public void call(AlbumInfo albumInfo) {
                // Album details are forwarded only when this fragment shows an album and the host
                // activity implements FlowAlbumListener.
                if (VideoListCategory.Album == ShortVideoFlowFragment.this.category && ShortVideoFlowFragment.this.activity instanceof FlowAlbumListener) {
                    ((FlowAlbumListener) ShortVideoFlowFragment.this.activity).onAlbumInfoLoaded(albumInfo);
                }
            }
        });
        this.subscribeByClass(VideoListArgs.class, new Action1<VideoListArgs>() {
            @Override
            public void call(VideoListArgs videoListArgs) {
                ShortVideoFlowFragment.this.switchCategory(videoListArgs);
            }
        });
        this.subscribeByClass(FeedType.class, new Action1<FeedType>() {
            @Override
            public void call(FeedType feedType) {
                ShortVideoFlowFragment.this.onVideoUpdated(feedType);
            }
        });
        this.subscribeByClass(LoadState.class, new Action1<LoadState>() {
            @Override
            public void call(LoadState loadState) {
                ShortVideoFlowFragment.this.onLoadStateChanged(loadState);
            }
        });
        this.subscribeByClass(UploadResult.class, new Action1<UploadResult>() {
            @Override
            public void call(UploadResult loadState) {
                // A successful upload (status code 0) refetches the user's own list.
                if (loadState.statusCode == 0 && VideoListCategory.Own == ShortVideoFlowFragment.this.category) {
                    ShortVideoFlowFragment.this.refreshVideos(false);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1003 follows and 1004 unfollows followUserId when the activity returned OK.
        // Request 1002 returns a video id that only the New feed scrolls to.
        switch (requestCode) {
            case 1003:
                if (resultCode == Activity.RESULT_OK && followUserId > 0) {
                    UserApiImpl.getInstance().followUserFromPage(String.valueOf(followUserId), -1, "follow_user");
                }
                followUserId = 0;
                break;
            case 1004:
                if (resultCode == Activity.RESULT_OK && followUserId > 0) {
                    UserApiImpl.getInstance().unfollowUser(String.valueOf(followUserId), -1, "follow_user");
                }
                followUserId = 0;
                break;
            case 1002:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (videoList == null) return;
                    long videoId = data.getLongExtra("video_id", 0);
                    if (videoId > 0 && category == VideoListCategory.New) {
                        scrollToVideo(videoId);
                    }
                }
                break;
        }
    }

    /**
     * Leaves the list alone when the video is already on screen; otherwise it scrolls to the
     * video's adapter position, which is its list index plus the header count. Example: with one
     * header, the video at index 5 is scrolled to position 6. Nothing happens unless the layout
     * manager is a GridLayoutManager.
     */
    private void scrollToVideo(long videoId) {
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager flm = (GridLayoutManager) lm;
            int firstVisibleItem = flm.findFirstVisibleItemPosition();
            int lastVisibleItem = flm.findLastVisibleItemPosition();
            for (int pos = firstVisibleItem; pos <= lastVisibleItem; pos++) {
                // Visible positions include header rows, so they are shifted back to list indices,
                // and indices outside the list are skipped.
                int dataPos = pos - recyclerView.getHeaderViewsCount();
                if (dataPos < 0 || dataPos >= videoList.size()) continue;
                ViewTyped v = videoList.get(dataPos);
                if (v != null && v instanceof ShortVideo) {
                    ShortVideo shortVideo = (ShortVideo) v;
                    if (shortVideo.videoId == videoId) return;
                }
            }
            // still not found, search the whole list to scroll
            for (int i = 0; i < videoList.size(); i++) {
                ViewTyped v = videoList.get(i);
                if (v != null && v instanceof ShortVideo) {
                    ShortVideo shortVideo = (ShortVideo) v;
                    if (shortVideo.videoId == videoId) {
                        int position = i + recyclerView.getHeaderViewsCount();
                        if (position >= firstVisibleItem && position <= lastVisibleItem) return;
                        recyclerView.scrollToPosition(position);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void refresh() {
        // Ignored while a refresh is pending.
        if (!refreshing) refreshVideos(false);
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        emptyView = (EmptyView) ViewUtils.findChildView(rootView, R.id.empty_view);
        // The loading message shows until the first page arrives.
        showEmptyMessage(true, null);
        recyclerView = (XRecyclerView) ViewUtils.findChildView(rootView, R.id.id_stickynavlayout_innerscrollview);
        ((android.support.v7.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        // Location feeds leave room for the bottom bar and use a refresh header height of 91.
        if (category.isNewLocation()) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
            recyclerView.setLayoutParams(lp);
            recyclerView.setRefreshHeight(91.0F);
        }
        adapter = new VideoListAdapter(activity, this, recyclerView, category, videoList);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Tag and profile lists use three columns; all other lists use two.
        int spanCount = 2;
        if (category.isTagCategory() || category.isProfileCategory()) {
            spanCount = 3;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                ShortVideoFlowFragment.this.refreshVideos(false);
            }

            @Override
            public void onLoadMore() {
                if (!ShortVideoFlowFragment.this.loadingMore) {
                    ShortVideoFlowFragment.this.loadMore(ShortVideoFlowFragment.this.lastRowKey);
                }

            }
        });
        // Pull-to-refresh and load-more stay off until onVideoListLoaded receives a page.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (ShortVideoFlowFragment.this.adapter != null) ShortVideoFlowFragment.this.adapter.refreshItem(newState);
                // let the image pipeline work only while the list is idle
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume();
                else
                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
            }
        });
        // LocationHot loads here; onUserVisible skips the first load for it.
        if (category == VideoListCategory.LocationHot) {
            reload(true);
        }
    }

    /**
     * Requests the page after cursorKey on an io thread and hands it to onVideoListLoaded on the
     * main thread. Album lists page by pageIndex, Hot by hotPageIndex, and other lists by
     * pageIndex together with the cursor. A load-more view event is reported at once, before the
     * page arrives.
     */
    private void loadMore(final String cursorKey) {
        // A load-more waits for a pending refresh, whose page replaces the list.
        if (this.refreshing) return;
        this.loadingMore = true;
        this.refreshing = false;
        this.requestTime = System.currentTimeMillis();
        // Captured so the callback can tell whether a newer request began meanwhile, since
        // refreshVideos and later load-mores overwrite requestTime.
        final long loadTime = this.requestTime;
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<VideoListPage>() {
            @Override
            public void call(Subscriber<? super VideoListPage> subscriber) {
                VideoListPage pageData = VideoListCategory.Album == ShortVideoFlowFragment.this.category
                        ? ShortVideoFlowFragment.this.videoManager.loadAlbumVideos(ShortVideoFlowFragment.this.albumId, ShortVideoFlowFragment.this.pageIndex, ShortVideoFlowFragment.this.getPageSize(), ShortVideoFlowFragment.this.requestTime, "loadmore") :
                        ShortVideoFlowFragment.this.videoManager.loadMoreVideos(cursorKey, VideoListCategory.Hot == ShortVideoFlowFragment.this.category ? ShortVideoFlowFragment.this.hotPageIndex : ShortVideoFlowFragment.this.pageIndex, ShortVideoFlowFragment.this.getPageSize(), ShortVideoFlowFragment.this.requestTime, ShortVideoFlowFragment.this.category, ShortVideoFlowFragment.this.videoTag, ShortVideoFlowFragment.this.audioId, ShortVideoFlowFragment.this.locationCode, ShortVideoFlowFragment.this.userId);
                subscriber.onNext(pageData);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()), new Action1<VideoListPage>() {
            @Override
            public void call(VideoListPage pageData) {
                // A page from a load-more overtaken by a newer request is dropped.
                if (loadTime != ShortVideoFlowFragment.this.requestTime) return;
                ShortVideoFlowFragment.this.onVideoListLoaded(pageData, (VideoUriItem) null);
            }
        });
        VideoPvEvent event = new VideoPvEvent(this.requestKey, this.videoTag, "loadmore");
        EventReporter.report(this.appContext, event);
    }

    /**
     * Requests the first page on an io thread. The isLoadMore flag is true when refreshVideos runs
     * as a first load, and it then chooses openVideos (or the "open" album source). Otherwise
     * refreshVideos is called with page 1, or with hotPageIndex for Hot. Unlike loadMore, the
     * result is not checked against requestTime, and draftVideo is passed through so it can be
     * placed at the top.
     */
    private void requestVideos(final boolean isLoadMore, final VideoUriItem draftVideo) {
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<VideoListPage>() {
            @Override
            public void call(Subscriber<? super VideoListPage> subscriber) {
                VideoListPage pageData;
                if (VideoListCategory.Album == ShortVideoFlowFragment.this.category) {
                    pageData = ShortVideoFlowFragment.this.videoManager.loadAlbumVideos(ShortVideoFlowFragment.this.albumId, 1, ShortVideoFlowFragment.this.getPageSize(), ShortVideoFlowFragment.this.requestTime, isLoadMore ? "open" : "refresh");
                } else if (isLoadMore) {
                    pageData = ShortVideoFlowFragment.this.videoManager.openVideos(ShortVideoFlowFragment.this.getPageSize(), ShortVideoFlowFragment.this.requestTime, ShortVideoFlowFragment.this.category, ShortVideoFlowFragment.this.videoTag, ShortVideoFlowFragment.this.audioId, ShortVideoFlowFragment.this.locationCode, ShortVideoFlowFragment.this.userId);
                } else {
                    int nextPage = ShortVideoFlowFragment.this.category == VideoListCategory.Hot ? ShortVideoFlowFragment.this.hotPageIndex : 1;
                    pageData = ShortVideoFlowFragment.this.videoManager.refreshVideos(nextPage, ShortVideoFlowFragment.this.getPageSize(), ShortVideoFlowFragment.this.requestTime, ShortVideoFlowFragment.this.category, ShortVideoFlowFragment.this.videoTag, ShortVideoFlowFragment.this.audioId, ShortVideoFlowFragment.this.locationCode, ShortVideoFlowFragment.this.userId);
                }

                subscriber.onNext(pageData);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()), new Action1<VideoListPage>() {
            @Override
            public void call(VideoListPage pageData) {
                ShortVideoFlowFragment.this.onVideoListLoaded(pageData, draftVideo);
            }
        });
    }

    /**
     * Every request asks for 20 videos.
     */
    private int getPageSize() {
        return 20;
    }

    /**
     * Merges a page into videoList and notifies the adapter. On a refresh, the list is cleared,
     * any draft goes first, and the whole adapter is redrawn; otherwise only the new rows are
     * reported. Example: with 20 videos listed, one header and 20 arriving, listSize is 40 and
     * startPos is 40 - 20 + 1 = 21 for a count of 20.
     */
    private void appendVideos(List<ShortVideo> videos, VideoUriItem draftVideo) {
        if (this.refreshing) {
            this.videoList.clear();
        }

        if (this.refreshing && draftVideo != null) {
            this.videoList.add(0, draftVideo);
        }

        int count = videos != null ? videos.size() : 0;
        if (count > 0) {
            this.videoList.addAll(videos);
            // The last video's rowKey becomes the cursor for loadMore.
            this.lastRowKey = videos.get(count - 1).rowKey;
            ++this.pageIndex;
            ++this.hotPageIndex;
        }

        if (this.refreshing) {
            this.adapter.notifyAllChanged();
        } else {
            int listSize = this.videoList.size();
            int startPos = listSize - count + this.recyclerView.getHeaderViewsCount();
            if (listSize > 0) {
                this.adapter.notifyItemsInserted(startPos, count);
            } else {
                this.adapter.notifyAllChanged();
            }
        }

        // After a refresh of the Own list a LoginRequest is posted; its flag is true only when the
        // network is up and the page held no videos.
        if (this.category == VideoListCategory.Own && this.refreshing) {
            boolean requestLogin = ConnectivityUtils.isNetworkAvailable(this.appContext) && count <= 0;
            RxBus.getInstance().post(new LoginRequest(requestLogin, "own_upload"));
        }

    }

    /**
     * Uses the network image as the icon, without a shadow.
     */
    private void showEmptyState(boolean show, int resId) {
        this.emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        showEmptyStateWithIcon(show, resId, R.drawable.network_img, false);
    }

    private void showEmptyStateWithIcon(boolean show, int resId, int drawableId, boolean hasShadow) {
        this.emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.emptyView.showTip(show, resId, drawableId, hasShadow);
    }

    private void showEmptyMessage(boolean show, String message) {
        this.emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.emptyView.showMessage(show, message);
    }

    /**
     * Acts only while the list shows New, CityNew or SchoolNew, and then takes the new category
     * and the location key and name from the args. A loaded list is cleared, shows the loading
     * message and refetches; an unloaded one waits for its first load. The exposure event is
     * reported only while the page is visible.
     */
    public void switchCategory(VideoListArgs args) {
        if (this.category == VideoListCategory.New || this.category == VideoListCategory.CityNew || this.category == VideoListCategory.SchoolNew) {
            this.category = args.category;
            this.locationCode = args.key;
            this.locationName = args.value;
            this.adapter.setCategory(this.category);
            if (this.loaded) {
                this.videoList.clear();
                // Load-more stays off until the refetched page arrives.
                this.recyclerView.setLoadingMoreEnabled(false);
                this.adapter.notifyDataSetChanged();
                this.showEmptyMessage(true, null);
                this.refreshVideos(false);
            }

            if (this.isUserVisible) {
                this.reportLocationCategory();
            }
        }

    }

    @Override
    public void load(VideoListCache.LoadCallback listener) {
        // The callback stays set, so later pages loaded by scrolling are passed to it too.
        this.flowListener = listener;
        this.loadMore(this.lastRowKey);
    }

    /**
     * Only the Own list reacts. A finished state requests the list with the state's video as the
     * draft. Otherwise a draft row is added at the top when a video arrives and none is shown, or
     * removed when the state has no video and one is shown; other combinations leave the list as
     * it is.
     */
    public void onLoadStateChanged(LoadState state) {
        if (state != null && VideoListCategory.Own == this.category) {
            if (state.isFinished) {
                this.requestVideos(state.isLoading, state.video);
            } else {
                // view type 1 marks the draft item at the top of the list
                boolean hasOldDraft = !this.videoList.isEmpty() && this.videoList.get(0).getViewType() == 1;
                // Adapter positions count header rows ahead of list items.
                int insertPosition = 0 + this.recyclerView.getHeaderViewsCount();
                if (state.video != null && !hasOldDraft) {
                    this.videoList.add(0, state.video);
                    this.adapter.notifyItemsInserted(insertPosition, 1);
                } else if (hasOldDraft && state.video == null) {
                    this.videoList.remove(0);
                    this.adapter.notifyItemsRemoved(insertPosition, 1);
                }

                this.updateEmptyState();
            }
        }

    }

    public void onVideoUpdated(FeedType type) {
        // Refetches when the reported feed type matches this list's category; it is ignored during
        // a refresh. Own and OwnLiked both refresh on an own-type change.
        if (!this.refreshing && type != null) {
            switch (this.category) {
                case Own:
                case OwnLiked:
                    if (type.isOwn()) {
                        this.refreshVideos(false);
                    }
                default:
                    break;
                case TagHot:
                    if (type.isTagHot()) {
                        this.refreshVideos(false);
                    }
                    break;
                case TagNew:
                    if (type.isTagNew()) {
                        this.refreshVideos(false);
                    }
                    break;
                case MusicNew:
                    if (type.isMtagNew()) {
                        this.refreshVideos(false);
                    }
                    break;
                case MusicHot:
                    if (type.isMtagHot()) {
                        this.refreshVideos(false);
                    }
                    break;
                case LocationNew:
                    if (type.isLbsNew()) {
                        this.refreshVideos(false);
                    }
                    break;
                case LocationHot:
                    if (type.isLbsHot()) {
                        this.refreshVideos(false);
                    }
            }

        }
    }

    /**
     * Runs on the main thread for first pages and load-mores alike. The steps that read refreshing
     * (the load-more switch, appendVideos and the scroll to top) must come before stopLoadMore,
     * which clears the flag.
     */
    public void onVideoListLoaded(VideoListPage pageData, VideoUriItem draftVideo) {
        List<ShortVideo> videos = pageData.videos;

        // Pull-to-refresh is enabled only for categories that allow it.
        if (category != null && category.isAllowRefresh()) recyclerView.setPullRefreshEnabled(true);

        // After a refresh, load-more is allowed only if the page held videos; the checks below can
        // turn it on again.
        if (refreshing) recyclerView.setLoadingMoreEnabled(videos != null && !videos.isEmpty());

        this.appendVideos(videos, draftVideo);
        if (this.flowListener != null) {
            this.flowListener.onVideosLoaded(videos, pageData.hasMore);
        }

        this.updateEmptyState();
        if (this.refreshing) {
            this.recyclerView.scrollToPosition(0);
        }

        this.stopLoadMore();
        this.stopRefresh();
        // A page size of 0 with no further pages ends the list with a footer hint, unless the list
        // is empty. SchoolNew uses its own hint.
        if (pageData.pageSize == 0 && !pageData.hasMore && this.videoList.size() > 0) {
            this.recyclerView.setNoMore(true, false);
            this.recyclerView.setFooterHintText(this.category == VideoListCategory.SchoolNew ? R.string.no_school_anymore : R.string.no_data_anymore);
        } else {
            this.recyclerView.setNoMore(false, false);
            this.recyclerView.setLoadingMoreEnabled(true);
        }

        // A page size of -1 keeps load-more on.
        if (pageData.pageSize == -1) {
            this.recyclerView.setLoadingMoreEnabled(true);
        }

        // An empty list never offers load-more, whatever the page reported.
        if (this.videoList.size() <= 0) {
            this.recyclerView.setLoadingMoreEnabled(false);
        }

    }

    /**
     * Applies a counter change for one video. Events count only when the position field is 0 and
     * the timestamp field is positive; the timestamp is matched against videoId and the type field
     * carries the new value. Ranks 2, 3, 4 and 6 change the share, like, play and like counts in
     * place without notifying the adapter, and rank 5 removes the video.
     */
    public void onVideoCounterChanged(RankedItem item) {
        if (item.position == 0 && item.timestamp > 0) {
            ShortVideo shortVideo;
            switch (item.rank) {
                case 2:
                    Iterator shareIterator = this.videoList.iterator();

                    while (shareIterator.hasNext()) {
                        ViewTyped it = (ViewTyped) shareIterator.next();
                        if (it != null && it instanceof ShortVideo) {
                            shortVideo = (ShortVideo) it;
                            if (shortVideo.videoId == item.timestamp) {
                                shortVideo.shareNum = item.type;
                                break;
                            }
                        }
                    }

                    return;
                case 3:
                    Iterator likeIterator = this.videoList.iterator();

                    while (likeIterator.hasNext()) {
                        ViewTyped it = (ViewTyped) likeIterator.next();
                        if (it != null && it instanceof ShortVideo) {
                            shortVideo = (ShortVideo) it;
                            if (shortVideo.videoId == item.timestamp) {
                                shortVideo.likeNum = item.type;
                                shortVideo.isLiked = true;
                                break;
                            }
                        }
                    }

                    // A like in the OwnLiked list marks it for a refresh when it is next shown.
                    if (VideoListCategory.OwnLiked == this.category) {
                        this.ownLikedChanged = true;
                    }

                    return;
                case 4:
                    Iterator playIterator = this.videoList.iterator();

                    while (playIterator.hasNext()) {
                        ViewTyped it = (ViewTyped) playIterator.next();
                        if (it != null && it instanceof ShortVideo) {
                            shortVideo = (ShortVideo) it;
                            if (shortVideo.videoId == item.timestamp) {
                                shortVideo.playNum = item.type;
                                break;
                            }
                        }
                    }

                    return;
                case 5:
                    boolean videoRemoved = false;
                    if (item.timestamp <= 0) {
                        return;
                    }

                    int videoIndex;
                    // Searches from the end and removes only the first match.
                    for (videoIndex = this.videoList.size() - 1; videoIndex >= 0; --videoIndex) {
                        ViewTyped vv = this.videoList.get(videoIndex);
                        if (vv != null && vv instanceof ShortVideo) {
                            ShortVideo sv = (ShortVideo) vv;
                            if (sv.videoId > 0 && sv.videoId == item.timestamp) {
                                this.videoList.remove(videoIndex);
                                videoRemoved = true;
                                break;
                            }
                        }
                    }

                    if (videoRemoved) {
                        this.adapter.notifyAllChanged();
                        // If the last video was removed, the cursor is cleared and the list
                        // reloads without the loading message.
                        if (this.videoList.isEmpty()) {
                            this.lastRowKey = null;
                            this.reload(false);
                            return;
                        }

                        // The cursor follows the new last item if it is a video; a draft row
                        // leaves the cursor unchanged.
                        ViewTyped lastItem = this.videoList.get(this.videoList.size() - 1);
                        if (lastItem != null && lastItem instanceof ShortVideo) {
                            this.lastRowKey = ((ShortVideo) lastItem).rowKey;
                        }

                        this.updateEmptyState();
                    }

                    return;
                case 6:
                    Iterator unlikeIterator = this.videoList.iterator();

                    while (unlikeIterator.hasNext()) {
                        ViewTyped it = (ViewTyped) unlikeIterator.next();
                        if (it != null && it instanceof ShortVideo) {
                            shortVideo = (ShortVideo) it;
                            if (shortVideo.videoId == item.timestamp) {
                                shortVideo.likeNum = item.type;
                                shortVideo.isLiked = false;
                                break;
                            }
                        }
                    }

                    // In the OwnLiked list, an unlike that arrives while dislikeVideoId is set
                    // clears the pending video and refreshes now; any other unlike only marks the
                    // list for a refresh when it is next shown.
                    if (VideoListCategory.OwnLiked == this.category) {
                        if (this.dislikeVideoId > 0) {
                            this.dislikeVideoId = -1;
                            this.dislikeReason = null;
                            this.refreshVideos(false);
                        } else {
                            this.ownLikedChanged = true;
                        }
                    }
            }

        }
    }

    /**
     * Ends the header refresh animation and clears loadingMore.
     */
    public void stopRefresh() {
        this.loadingMore = false;
        this.recyclerView.refreshComplete();
    }

    /**
     * Ends the footer loading animation and clears refreshing.
     */
    public void stopLoadMore() {
        this.refreshing = false;
        this.recyclerView.loadMoreComplete();
    }

    /**
     * Starts a reload of the first page. Paging resets: pageIndex goes to 1, and hotPageIndex only
     * on a first load. Own and OwnLiked lists take the signed-in account's user id. For Own, no
     * request is made here; the draft helper is asked to load, and onLoadStateChanged requests the
     * list when a finished state arrives. The view event is sent as open or refresh.
     */
    private void refreshVideos(boolean isFirstLoad) {
        this.refreshing = true;
        this.loadingMore = false;
        this.requestTime = System.currentTimeMillis();
        this.lastRefreshTime = System.currentTimeMillis();
        this.pageIndex = 1;
        if (isFirstLoad) {
            this.hotPageIndex = 1;
        }

        if (VideoListCategory.Own == this.category || VideoListCategory.OwnLiked == this.category) {
            this.userId = AccountManager.getInstance().getUserId();
        }

        if (VideoListCategory.Own == this.category) {
            UploadSdkHelper.loadDraft(true, isFirstLoad);
        } else {
            this.requestVideos(isFirstLoad, null);
        }

        VideoPvEvent event = new VideoPvEvent(this.requestKey, this.videoTag, isFirstLoad ? "open" : "refresh");
        EventReporter.report(this.appContext, event);
    }

    /**
     * Location feeds inside MainActivity load on resume only while the home page is the current
     * page; every other case loads.
     */
    @Override
    protected boolean shouldLoadOnResume() {
        boolean shouldLoad = true;
        if (this.category.isNewLocation() && this.activity != null && this.activity instanceof MainActivity) {
            Fragment currentPage = ((MainActivity) this.activity).getCurrentFragment();
            shouldLoad = currentPage != null && currentPage instanceof HomepageFragment;
        }

        return shouldLoad;
    }

    @Override
    public void onUserVisible(boolean first) {
        super.onUserVisible(first);
        LogUtils.verbose("ShortVideoFlowFragment", "onUserVisible first=" + first);
        // The first time the page becomes visible, every category except LocationHot starts its
        // first load; LocationHot loads in bindViews.
        if (first && this.category != VideoListCategory.LocationHot) {
            this.reload(true);
        }

        // refresh when the last refresh is at least six hours old
        if (!first && this.lastRefreshTime > 0L && System.currentTimeMillis() - this.lastRefreshTime >= 21600000L) {
            this.refresh();
        }

        // Catches up on like changes made while the OwnLiked list was out of sight.
        if (this.ownLikedChanged && this.category == VideoListCategory.OwnLiked) {
            this.ownLikedChanged = false;
            this.refreshVideos(false);
        }

        if (this.category.isNewLocation()) {
            EventReporter.enterPage(this.appContext, this.requestKey);
            this.reportLocationCategory();
        }

        if (this.adapter != null) {
            this.adapter.setLoadMoreEnabled(first);
        }

        // Returning to the Own list asks the draft helper to load again, without the refresh or
        // first-load flags.
        if (!first && VideoListCategory.Own == this.category) {
            UploadSdkHelper.loadDraft(false, false);
        }

    }

    @Override
    public void onUserInvisible(boolean first) {
        // Leaving the page resets the adapter's paging and closes the dislike dialog.
        super.onUserInvisible(first);
        LogUtils.verbose("ShortVideoFlowFragment", "onUserInvisible first=" + first);
        if (this.adapter != null) {
            this.adapter.resetPaging();
        }

        if (this.category.isNewLocation()) {
            EventReporter.leavePage(this.appContext, this.requestKey);
        }

        if (this.dislikeDialog != null && this.dislikeDialog.isShowing()) {
            this.dislikeDialog.dismiss();
        }

    }

    /**
     * Marks the list as loaded, shows the loading message if asked, and refreshes; showLoading
     * also makes the refresh a first load.
     */
    public void reload(boolean showLoading) {
        this.loaded = true;
        if (showLoading) {
            this.showEmptyMessage(true, null);
        }

        this.refreshVideos(showLoading);
    }

    /**
     * Chooses the empty-state text. Being offline overrides the category; Other and OtherLiked use
     * the other-user texts, Own and OwnLiked the own texts, and all other lists the generic one.
     * The view is shown only while videoList is empty.
     */
    public void updateEmptyState() {
        if (!ConnectivityUtils.isNetworkAvailable(this.appContext)) {
            this.showEmptyState(this.videoList.isEmpty(), R.string.user_no_net_video_tip);
        } else if (VideoListCategory.Own != this.category && VideoListCategory.OwnLiked != this.category) {
            if (VideoListCategory.Other == this.category || VideoListCategory.OtherLiked == this.category) {
                this.showOtherEmptyState();
                return;
            }

            this.showEmptyStateWithIcon(this.videoList.isEmpty(), R.string.user_no_video_tip, R.drawable.icon_empty, false);
        } else {
            this.showOwnEmptyState();
        }

    }

    /**
     * When offline it also shows a toast; the liked list uses the no-liked text and the upload
     * list the empty icon.
     */
    private void showOwnEmptyState() {
        if (!ConnectivityUtils.isNetworkAvailable(this.appContext)) {
            this.showEmptyState(this.videoList.isEmpty(), R.string.user_no_net_video_tip);
            ToastUtils.showToast(this.activity, R.string.user_no_net_video_tip, Toast.LENGTH_SHORT);
        } else {
            if (VideoListCategory.OwnLiked == this.category) {
                this.showEmptyState(this.videoList.isEmpty(), R.string.user_no_liked_video_tip);
            } else {
                this.showEmptyStateWithIcon(this.videoList.isEmpty(), R.string.user_no_upload, R.drawable.icon_empty, false);
            }

        }
    }

    /**
     * Works like the own variant for another user's lists, but the upload text uses the network
     * icon rather than the empty icon.
     */
    private void showOtherEmptyState() {
        if (!ConnectivityUtils.isNetworkAvailable(this.appContext)) {
            this.showEmptyState(this.videoList.isEmpty(), R.string.user_no_net_video_tip);
            ToastUtils.showToast(this.activity, R.string.user_no_net_video_tip, Toast.LENGTH_SHORT);
        } else {
            if (VideoListCategory.OtherLiked == this.category) {
                this.showEmptyState(this.videoList.isEmpty(), R.string.other_user_no_liked_video_tip);
            } else {
                this.showEmptyState(this.videoList.isEmpty(), R.string.user_no_upload);
            }

        }
    }

    /**
     * Sends the exposure event for location feeds: New with fixed values, city and school with the
     * location name. Other categories send nothing.
     */
    private void reportLocationCategory() {
        if (VideoListCategory.New == this.category) {
            EventReporter.report(this.appContext, new NewPageExpoEvent("new", "new"));
        } else if (VideoListCategory.CityNew == this.category) {
            EventReporter.report(this.appContext, new NewPageExpoEvent("city", this.locationName));
        } else if (VideoListCategory.SchoolNew == this.category) {
            EventReporter.report(this.appContext, new NewPageExpoEvent("school", this.locationName));
        }

    }

    /**
     * After sharing, expands the app bar, scrolls to the top and starts a pull refresh.
     */
    @Override
    public void onShareResult(int result) {
        if (this.appBarLayout != null) {
            this.appBarLayout.setExpanded(true);
        }
        if (this.recyclerView != null) {
            this.recyclerView.scrollToPosition(0);
            this.recyclerView.startRefresh();
        }

    }

    /**
     * Only the OwnLiked list asks; the clicked video and reason are stored for the confirm
     * listener. The dialog is built once and reused.
     */
    @Override
    public void onUnavailableVideoClick(long videoId, String reason) {
        if (this.category == VideoListCategory.OwnLiked) {
            this.dislikeVideoId = videoId;
            this.dislikeReason = reason;
            if (this.dislikeDialog == null) {
                this.dislikeDialog = (new CustomAlertDialog.Builder(this.activity)).setTitleResource(R.string.dialog_dislike_title).setMessage(R.string.dialog_dislike_message).setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null).setPositiveButton(R.string.ok, this.dislikeConfirmListener).create();
            }

            this.dislikeDialog.show();
        }

    }

    /**
     * Reads the stored video and reason at click time, so a reused dialog acts on the latest
     * clicked video. dislikeVideoId stays set until an unlike counter event reaches
     * onVideoCounterChanged.
     */
    DialogInterface.OnClickListener dislikeConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ShortVideoManager.getInstance(ShortVideoFlowFragment.this.activity).unpraiseVideo(ShortVideoFlowFragment.this.dislikeVideoId, ShortVideoFlowFragment.this.dislikeReason);
        }
    };

    @Override
    public void selectPage(int pageIndex) {
        if (this.adapter != null) {
            this.adapter.setLoadingEnabled(pageIndex == 0);
        }

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
