/*
 * Fragment showing a vertically paged video feed, with one VideoDetailFragment per page. Requests
 * run on the io scheduler through ShortVideoManager, and each result goes to onVideosLoaded. That
 * method merges it into the shared videos list and repositions the pager. While the list holds 300
 * videos or fewer, the adapter exposes 600 pages and wrapPosition maps each page to a list index
 * through the shared offset; above that, pages map one to one. The refreshing, loadingNext and
 * loadingPrevious flags gate overlapping loads. The fragment also hosts the comment panel, passes
 * keyboard height changes to it, and applies bus events for video stats and login results.
 */
package com.cyvolio.shortvideo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.ShareResultListener;
import com.cyvolio.shortvideo.analytics.event.VideoPvEvent;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.KeyboardHeightListener;
import com.cyvolio.shortvideo.common.widget.SoftKeyboardPopup;
import com.cyvolio.shortvideo.common.widget.VerticalViewPager;
import com.cyvolio.shortvideo.common.widget.ptr.PtrDefaultFooter;
import com.cyvolio.shortvideo.common.widget.ptr.PtrDefaultHeader;
import com.cyvolio.shortvideo.user.event.LoginResultCallbackA;
import com.cyvolio.shortvideo.user.event.LoginResultCallbackB;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.video.model.RankedItem;
import com.cyvolio.shortvideo.video.model.VideoListPage;
import com.cyvolio.shortvideo.view.EmptyView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 关注，热门信息流
 */
public class VideoPlayListFragment extends BaseFragment implements ShareResultListener, KeyboardHeightListener, VideoCommentFragment.CommentListener, VideoDetailFragment.VideoListCallback, BackPressHandler, Refreshable, CommentDismissListener, VideoActionListener {
    /**
     * Pages used to loop a short list; half of it, 300, is the list size above which pages map
     * directly to indices.
     */
    public static final int ADAPTER_COUNT = 600;
    private VideoListCategory category;
    private String categoryKey;
    private List<ShortVideo> videos = new ArrayList<>();
    private int pageNumber = 1;// 视频列表的下一页index
    private int hotPageNumber = 1;// 热门视频列表的下一页index
    /**
     * refreshVideos and loadMore each set at most one of these three flags. onVideosLoaded reads
     * them to choose between append and prepend, then clears all three.
     */
    private boolean loadingPrevious = false;
    private boolean loadingNext = false;
    private boolean refreshing = false;
    /**
     * Gates paging in onPageSelected. It is recomputed on every loaded page and forced false when
     * Followed needs a login.
     */
    private boolean hasMore = false;
    private boolean shown = false; // 此fragment是否show过
    private int lastPosition = 0;//上一个页面索引 用于判断滑动方向
    /**
     * Rotation added in wrapPosition so that, in looped mode, the page in view keeps showing the
     * same video after videos are prepended or appended.
     */
    private int offset = 0;
    /**
     * Set when a refresh moves the pager off page 0. getItem then marks the rebuilt page-0 detail
     * fragment to skip its next resume and clears the flag.
     */
    private boolean pendingShowComment = false;

    /**
     * Last keyboard height received, compared against scrollThreshold to detect a show or a hide.
     */
    private int lastScrollY = 0;
    private int scrollThreshold;
    private FragmentActivity activity;
    private Context context;
    private VerticalViewPager viewPager;
    private VideoPagerAdapter pagerAdapter;

    private ShortVideoManager videoRepository;

    private PtrFrameLayout refreshLayout;
    private EmptyView emptyView;

    private PtrDefaultFooter footer;
    /**
     * Recorded only by open refreshes; onUserVisible compares it against a six-hour limit.
     */
    private long lastRefreshTime;
    /**
     * Timestamp sent with every request, reset at each refresh or load more.
     */
    private long lastLoadTime;
    private SoftKeyboardPopup guideHelper;

    /**
     * A refresh of any category except Hot first clears the list. A normal load more appends,
     * while refreshes and previous-page loads prepend. Both page counters advance only for a
     * non-empty page, so an empty response requests the same page again next time. For example, a
     * Hot refresh returning 6 videos onto 6 gives 12, with the new ones first.
     */
    private void addVideos(List<ShortVideo> videos) {
        int count = videos != null ? videos.size() : 0;
        if (refreshing) {
            if (category != VideoListCategory.Hot) {
                this.videos.clear();
            }
        }
        if (count > 0) {
            if (!refreshing && !loadingPrevious) {
                this.videos.addAll(videos);
            } else {
                this.videos.addAll(0, videos);
            }
            pageNumber += 1;
            hotPageNumber += 1;
        }
    }

    private boolean containsVideo(long videoId) {
        for (ShortVideo video : videos) {
            if (video.videoId == videoId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps an adapter page to a list index. In looped mode (300 videos or fewer) it adds count and
     * offset, then takes the result modulo count. For example, count 6, offset 2 and page 300 give
     * (300+6+2)%6 = 2. In direct mode the page is the index, and an empty list gives 0.
     */
    private int wrapPosition( int position ) {
        int count = videos.size();
        if (count <= ADAPTER_COUNT / 2) {
            position = count > 0 ? (position + count + offset) % count : 0;
        }
        return position;
    }

    @Override
    public void onShareResult( int result ) {
        // Nothing happens while refreshing, or on Followed without a login.
        boolean notLoggedIn = category == VideoListCategory.Followed && !UserSession.getInstance().isLoggedIn();
        if (!refreshing && !notLoggedIn) {
            if (videos.size() > 0) {
                final int current = viewPager.getCurrentItem();
                // Subtracting the wrapped index gives the page that shows list index 0 in the
                // current loop cycle. For example, 6 videos, offset 0 and page 304 give index 4,
                // so page 300.
                final int delta = current - wrapPosition(current);
                final int position = 0 + delta;
                if (position >= 0 && position < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(position, false);
                }
            }
            refreshLayout.autoRefresh(false);
        }
    }

    @Override
    public void onKeyboardHeightChanged( int offset, int orientation ) {
        // The offset parameter here is a keyboard height and shadows the pager offset field. A
        // drop of at least scrollThreshold reports hidden, and a rise of at least that much
        // reports shown.
        if (lastScrollY != offset && commentFragment != null) { // 检查评论Fragment是否存在
            int dy = lastScrollY - offset;
            if (dy >= scrollThreshold) {
                commentFragment.onKeyboardHidden(offset, orientation);
            } else if (offset - lastScrollY >= scrollThreshold) {
                commentFragment.onKeyboardShown(offset, orientation);
            }
        }
        // Recorded even for small changes, so creeping changes never add up to a threshold jump.
        lastScrollY = offset;
    }

    @Override
    protected void bindViews( LayoutInflater inflater, View contentView, Bundle savedInstanceState ) {
        viewPager = (VerticalViewPager) contentView.findViewById(R.id.view_pager);
        // Child fragment manager, so the detail pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        refreshLayout = (PtrFrameLayout) contentView.findViewById(R.id.ptr_frame);
        PtrDefaultHeader header = new PtrDefaultHeader(activity);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // The footer is not attached to the layout here; onVideosLoaded only sets its no-data
        // state.
        footer = new PtrDefaultFooter(activity);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin( PtrFrameLayout frame ) {
                // Pull refresh passes open false, so Hot requests its current hotPageNumber
                // instead of resetting it.
                if (!refreshing) {
                    refreshVideos(false);
                }
            }

            @Override
            public boolean checkCanDoRefresh( PtrFrameLayout frame, View content, View header ) {
                // 处于第一条的时候显示header refresh
                int current = viewPager.getCurrentItem();
                // Pull refresh is allowed only on a page showing list index 0, in any loop cycle.
                int position = wrapPosition(current);
                return position == 0;
            }

            // Pull-up load: the served PtrFrameLayout has no footer, so paging relies on onPageSelected.
            public void onLoadMoreBegin( PtrFrameLayout frame ) {
                // Without more data, it only ends the refresh animation.
                if (!loadingNext && !refreshing) {
                    if (hasMore) {
                        loadMore(false);
                    } else {
                        refreshLayout.refreshComplete();
                    }
                }
            }

            public boolean checkCanDoLoadMore( PtrFrameLayout frame, View content, View header ) {
                // 处于最后一条的时候显示footer Loading
                int current = viewPager.getCurrentItem();
                // The non-empty check keeps wrapPosition's empty-list result of 0 from matching
                // the last index.
                return videos.size() > 0 && wrapPosition(current) == videos.size() - 1;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
            }

            @Override
            public void onPageScrollStateChanged( int state ) {

            }

            @Override
            public void onPageSelected( int position ) {
                // Pages load only after a response has allowed more and while no refresh is in
                // flight. The direction comes from comparing with lastPosition.
                if (!refreshing && hasMore) {
                    int nPos = wrapPosition(position);
                    if (lastPosition > position) {
                        // Backward loading applies only to Hot in looped mode, when the current
                        // index is 0 or 1.
                        if (category == VideoListCategory.Hot && videos.size() <= ADAPTER_COUNT / 2 && nPos < 2 && !loadingPrevious) {
                            // 往前加载
                            loadMore(true);
                        }
                    } else if (lastPosition < position) {
                        // 往后加载
                        if (videos.size() - 1 - nPos < 2 && !loadingNext) {
                            // Forward loading starts when fewer than two videos follow the current
                            // index. For example, with 6 videos at index 4, 6-1-4 = 1.
                            loadMore(false);
                        }
                    }
                }

                // Recorded even when no load starts, so the next swipe is compared with the page
                // just shown.
                lastPosition = position;
            }
        });

        emptyView = (EmptyView) contentView.findViewById(R.id.empty_view);
    }

    @Override
    public void onCommentClick( ShortVideo video ) {
        // Each click builds a new panel. It stays referenced until close() clears it, and back
        // presses, keyboard changes and refresh route to it meanwhile.
        commentFragment = VideoCommentFragment.newInstance(video, video.commentCount, categoryKey);
        commentFragment.setListener(this);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
        transaction.replace(R.id.comment_container, commentFragment);
        // Being on the back stack lets close() remove the panel with popBackStack.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onVideoAction( ShortVideo video, int action, boolean showDialog, String speName, String speValue, String entrance ) {
        // The action is passed on only when the host activity implements this interface; otherwise
        // it is dropped.
        if (activity instanceof VideoActionListener) {
            ((VideoActionListener) activity).onVideoAction(video, action, showDialog, speName, speValue, entrance);
        }
    }

    /**
     * 当视频刷新或加载更多完成后, 对viewPager进行定位
     * @param page
     */
    public void onVideosLoaded( VideoListPage page ) {
        List<ShortVideo> videos = page.videos;

        // The current page and its index are read before addVideos changes the list, so the
        // repositioning below compares the old mapping with the new one.
        int active = viewPager.getCurrentItem();
        int wrapActive = this.videos.size() > 0 ? wrapPosition(active) : 0;
        int count = videos != null ? videos.size() : 0;
        addVideos(videos);
        if (this.videos.size() > 0) {
            if (refreshing) {
                // Refresh of a long list: pages equal indices, so page 0 shows the first video.
                if (this.videos.size() > ADAPTER_COUNT / 2) {
                    offset = 0;
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(0, false);
                } else {
                    // Short refresh: resets offset and goes to the page holding index 0 near the
                    // middle. With 6 videos, 300%6 = 0, so the target is page 300.
                    int position = ADAPTER_COUNT / 2;
                    offset = 0;
                    position = position - wrapPosition(position);
                    if (position != active) {
                        // 停留在第0页时, 让重建的第0页详情页跳过下一次resume
                        if (active == 0) {
                            pendingShowComment = true;
                        }
                    }
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(position, false);
                }
            } else {
                // Load more keeps the same video in view. A previous-page load prepends count
                // videos, so the index shifts by count; for example, index 1 with 6 prepended
                // becomes 7.
                int position = wrapActive;
                if (loadingPrevious) {
                    position += count;
                }
                // Above 300 videos the adapter uses real indices, so the pager jumps straight to
                // the index.
                if (this.videos.size() > ADAPTER_COUNT / 2) {
                    offset = 0;
                    pagerAdapter.notifyDataSetChanged();
                    if (position != viewPager.getCurrentItem()) {
                        viewPager.setCurrentItem(position, false);
                    }
                } else {
                    // In looped mode, offset takes up the shift, and the current page number then
                    // shows the same video. Example: 6 videos, offset 0, page 300 at index 0, then
                    // 6 prepended. Position becomes 6, wrapPosition(300) with 12 videos is 0, and
                    // offset becomes 6. (300+12+6)%12 = 6.
                    offset += position - wrapPosition(active);
                    offset = offset % this.videos.size();
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        // Flags are cleared only now because getItemPosition reads refreshing while the adapter is
        // notified, which makes a refresh rebuild every page.
        refreshLayout.refreshComplete();

        refreshing = false;
        loadingPrevious = false;
        loadingNext = false;

        if (this.videos.isEmpty()) {
            showEmptyState(); //no data to display
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // More is assumed when the page reports a non-zero pageSize or hasMore, or while the list
        // is still empty.
        hasMore = page.pageSize != 0 || page.hasMore || !(this.videos.size() > 0);
        footer.setNoData(!hasMore);
    }

    public void onVideoEvent( RankedItem item ) {
        // Applies only when item.position is 0 and item.timestamp is positive. timestamp is
        // matched against videoId, rank picks the field to change, and type carries the new count.
        if (item.position == 0) {
            if (item.timestamp > 0) {
                switch (item.rank) {
                    case 2: // 分享数
                        for (ShortVideo video : videos) {
                            if (video.videoId == item.timestamp) {
                                video.shareNum = item.type;
                            }
                        }
                        break;
                    case 5: // 删除
                        for (int i = 0; i < videos.size(); i++) {
                            ShortVideo video = videos.get(i);
                            if (video.videoId == item.timestamp) {
                                int position = viewPager.getCurrentItem();
                                // Delete: the target index is the one before the current video,
                                // with a floor of 0, taken before removal.
                                int wrapPosition = wrapPosition(position) - 1 >= 0 ? wrapPosition(position) - 1 : 0;
                                videos.remove(i);
                                pagerAdapter.notifyDataSetChanged();
                                // Adds the loop base page, computed with the shorter list, so the
                                // pager stays in its current cycle.
                                wrapPosition = wrapPosition + (position - wrapPosition(position));
                                viewPager.setCurrentItem(wrapPosition, false);
                                // Stops at the first match because removal shifted the later
                                // indices.
                                break;
                            }
                        }
                        break;
                    case 3: // 点赞
                        for (int i = 0; i < videos.size(); i++) {
                            ShortVideo video = videos.get(i);
                            if (video.videoId == item.timestamp) {
                                video.likeNum = item.type;
                                video.isLiked = true;
                            }
                        }
                        break;
                    case 6: // 取消点赞
                        for (ShortVideo video : videos) {
                            if (video.videoId == item.timestamp) {
                                video.likeNum = item.type;
                                video.isLiked = false;
                            }
                        }
                        break;
                    case 4: // 播放数
                        for (ShortVideo video : videos) {
                            if (video.videoId == item.timestamp) {
                                video.playNum = item.type;
                            }
                        }
                        break;
                }
            }
        }
    }
    @Override
    public void onUserVisible( boolean isVisibleToUser ) {
        super.onUserVisible(isVisibleToUser);
        // Marks the fragment as shown, which makes the login bus handlers act.
        shown = true;

        // 关注没有登录的情景处理
        if (VideoListCategory.Followed == category && !UserSession.getInstance().isLoggedIn()) {
            showLoginRequired();
            refreshLayout.setEnabled(false);
            hasMore = false;
        } else {
            if (isVisibleToUser) {
                showLoading();
                refreshVideos(true);
            } else if (lastRefreshTime > 0 && System.currentTimeMillis() - lastRefreshTime >= 6 * 3600 * 1000l) {
                refresh();
            }

            // Visibility is passed down to the detail page in view.
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onUserVisible(isVisibleToUser);
            }
        }
    }

    @Override
    protected boolean shouldLoadOnResume() {
        boolean should = true;
        // Inside MainActivity it loads only while that activity's current fragment is a
        // HomepageFragment; in any other host it always loads.
        if (activity != null && activity instanceof MainActivity) {
            Fragment current = ((MainActivity) activity).getCurrentFragment();
            should = current != null && current instanceof HomepageFragment;
        }
        return should;
    }

    private void refreshVideos( final boolean open ) {
        // A refresh cancels both pagination flags, so a late load-more result is handled as part
        // of the refresh.
        refreshing = true;
        loadingNext = false;
        loadingPrevious = false;
        lastLoadTime = System.currentTimeMillis();

        // pageNumber resets on every refresh. hotPageNumber and lastRefreshTime reset only for an
        // open refresh.
        pageNumber = 1;
        if (open) {
            hotPageNumber = 1;
            lastRefreshTime = System.currentTimeMillis();
        }

        // The request runs on the io scheduler, and the page it returns goes to onVideosLoaded.
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<VideoListPage>() {
            @Override
            public void call(Subscriber<? super VideoListPage> subscriber ) {
                if (open) {
                    subscriber.onNext(videoRepository.openVideos(getLimit(), lastLoadTime, category, "", 0, "", 0));
                } else {
                    int refreshPage = category == VideoListCategory.Hot ? hotPageNumber : 1; //hot传hotpageNumber,否则1
                    subscriber.onNext(videoRepository.refreshVideos(refreshPage, getLimit(), lastLoadTime, category, "", 0, "", 0));
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()), new rx.functions.Action1<VideoListPage>() {
                    @Override
                    public void call( VideoListPage video ) {
                        onVideosLoaded(video);
                    }
                });

        // 埋视频pv点
        VideoPvEvent pvEvent = new VideoPvEvent(categoryKey, "", open ? "open" : "refresh");
        // The page-view event is reported when the request starts, not when it finishes.
        EventReporter.reportEvent(context, pvEvent);
    }

    private void loadMore( final boolean previous ) {
        // Exactly one direction flag is set, and it tells onVideosLoaded whether to prepend or
        // append.
        loadingPrevious = previous;
        loadingNext = !previous;
        refreshing = false;
        lastLoadTime = System.currentTimeMillis();

        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<VideoListPage>() {
            @Override
            public void call(Subscriber<? super VideoListPage> subscriber ) {
                int page = category == VideoListCategory.Hot ? hotPageNumber : pageNumber; // 加载更多的时候，请求的携带页数，hot为hotpageNumber,否则pageNumber
                String videoId = null;
                // The rowKey of the first or last video anchors the request, or null when the list
                // is empty.
                if (previous) {
                    videoId = videos.size() > 0 ? videos.get(0).rowKey : null;
                } else {
                    videoId = videos.size() > 0 ? videos.get(videos.size() - 1).rowKey : null; // load more要加载新的, 要带上当前最后一个
                }
                subscriber.onNext(videoRepository.loadMoreVideos(videoId, page, getLimit(), lastLoadTime, category, "", 0, "", 0));
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()), new rx.functions.Action1<VideoListPage>() {
                    @Override
                    public void call( VideoListPage video ) {
                        onVideosLoaded(video);
                    }
                });

        // 埋视频pv点
        VideoPvEvent pvEvent = new VideoPvEvent(categoryKey, "", "loadmore");
        EventReporter.reportEvent(context, pvEvent);
    }

    private int getLimit() {
        // Page size for every request.
        return 6;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_play_list;
    }

    @Override
    public void refresh() {
        // A running refresh is not restarted, but an open comment panel is closed either way.
        if (!refreshing) {
            refreshVideos(true);
        }

        if (commentFragment != null) {
            close();
        }
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    public Fragment getCurrentFragment() {
        // Returns null before binding or with an empty list. The weak reference may also have been
        // cleared.
        return pagerAdapter != null && videos.size() > 0 ? pagerAdapter.getPrimaryFragment() : null;
    }

    public void showLoading() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showMessage(true, null);
    }

    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        // A missing network takes priority over the category-specific empty messages.
        if (!ConnectivityUtils.isNetworkAvailable(context)) {
            emptyView.showMessage(videos.isEmpty(), R.string.user_no_net_video_tip);
        } else if (VideoListCategory.Followed == category) {
            emptyView.showEmptyIconMessage(videos.isEmpty(), R.string.no_follow_video, R.drawable.icon_empty);
        } else {
            emptyView.showEmptyIconMessage(videos.isEmpty(), R.string.user_no_video_tip, R.drawable.icon_empty);
        }
    }

    public void showLoginRequired() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showIconMessage(true, R.string.follow_not_login, R.drawable.icon_no_follow);
        emptyView.setActionButton(R.string.follow_login_immediately, new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Opens login with -1 and this category's key.
                LoginActivity.startLoginFromActivity(activity, -1, categoryKey);
            }
        });
    }

    /**
     * Returns at most one video before the adapter position and up to predownloadNum in total,
     * filled from after it. The position is mapped to a list index first, and entries outside the
     * list are skipped. Example: predownloadNum 3 gives one before and two after.
     */
    @Override
    public List<ShortVideo> getPlayList( ShortVideo video ) {
        List<ShortVideo> list = new ArrayList<>();
        int predownloadNum = ConfigureManager.getPredownloadNum(context);
        int currentPos = wrapPosition(viewPager.getCurrentItem());
        int length = videos.size();
        // Takes at most one earlier video; at index 0 the loop does not run.
        for (int i = currentPos - 1; i >= 0 && i < length; i--) {
            list.add(videos.get(i));
            if (list.size() >= 1) {
                break;
            }
        }

        // The size check comes after each add, so one following video is still added when one
        // exists. With predownloadNum 1 the list can therefore hold two.
        for (int i = currentPos + 1; i < videos.size() && i < length; i++) {
            list.add(videos.get(i));
            if (list.size() >= predownloadNum) {
                break;
            }
        }
        return list;
    }

    @Override
    public void onCommentDismissed() {
        // Pops the back stack only when a comment panel is open.
        if (commentFragment != null) {
            close();
        }
    }

    @Override
    public void onUserInvisible( boolean isVisibleToUser ) {
        super.onUserInvisible(isVisibleToUser);
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onUserInvisible(isVisibleToUser);
        }
    }

    /**
     * Non-null from onCommentClick until close() runs.
     */
    private VideoCommentFragment commentFragment;

    @Override
    public void close() {
        // Without an attached activity, nothing is popped and the reference is kept.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            commentFragment = null;
        }
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = activity.getApplicationContext();
        Bundle b = getArguments();
        // Reads the ordinal set by VideoFragmentFactory; a missing key gives ordinal 0. Arguments
        // must be present.
        category = VideoListCategory.values()[b.getInt("category", 0)];
        categoryKey = ShortVideoManager.getCategoryName(category);
        videoRepository = ShortVideoManager.getInstance(activity);
        // subscribe video event
        subscribeByClass(RankedItem.class, new rx.functions.Action1<RankedItem>() {
            @Override
            public void call( RankedItem item ) {
                onVideoEvent(item);
            }
        });
        // Once shown, Followed clears its list, turns off pull refresh and shows the login prompt;
        // other categories refresh.
        subscribeByClass(LoginResultCallbackB.class, new rx.functions.Action1<LoginResultCallbackB>() {
            @Override
            public void call( LoginResultCallbackB callback ) {
                if (shown) {
                    if (category == VideoListCategory.Followed) {
                        videos.clear();
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }

                        refreshLayout.setEnabled(false);
                        showLoginRequired();
                    } else {
                        refreshVideos(false);
                    }
                }
            }
        });
        // Once shown, Followed turns pull refresh back on and reloads behind a loading view.
        subscribeByClass(LoginResultCallbackA.class, new rx.functions.Action1<LoginResultCallbackA>() {
            @Override
            public void call( LoginResultCallbackA callback ) {
                if (shown && category == VideoListCategory.Followed) {
                    refreshLayout.setEnabled(true);
                    showLoading();
                    refreshVideos(false);
                }
            }
        });

        guideHelper = new SoftKeyboardPopup(activity);
        // 100dp in pixels, for example 300 at density 3.0.
        scrollThreshold = (int) (100 * getResources().getDisplayMetrics().density);

        // The keyboard popup is shown one second after creation, through the decor view.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                guideHelper.show();
            }
        }, 1000);

    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when a comment panel exists and it handles the press itself.
        return commentFragment != null && commentFragment.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (guideHelper != null) {
            guideHelper.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (guideHelper != null) {
            // The keyboard listener is attached only between onStart and onStop.
            guideHelper.setListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (guideHelper != null) {
            guideHelper.setListener(null);
            // Reports a height of 0, so an open panel is told the keyboard is hidden if the last
            // height was at least scrollThreshold.
            onKeyboardHeightChanged(0, guideHelper.getOrientation());
            AppUtils.toggleSoftInput(activity, false);
        }
    }

    /**
     * Creates a new detail fragment for each page, and the state adapter may destroy pages out of
     * view.
     */
    private class VideoPagerAdapter extends FragmentStatePagerAdapter {
        private WeakReference<Fragment> primaryFragment;

        public VideoPagerAdapter( FragmentManager fm ) {
            super(fm);
        }

        public Fragment getPrimaryFragment() {
            return primaryFragment != null ? primaryFragment.get() : null;
        }

        /**
         * For example, 6 videos give 600 pages, 301 give 301, and 0 give 0.
         */
        @Override
        public int getCount() {
            //视频数量大于300时使用真实数量, 否则用600个页面循环展示
            return videos.size() > ADAPTER_COUNT / 2 ? videos.size() : videos.size() > 0 ? ADAPTER_COUNT : 0;
        }

        @Override
        public Fragment getItem( int position ) {
            // Each page shows the video at its wrapped index, so many pages share one video in
            // looped mode.
            int wrapped = wrapPosition(position);
            VideoDetailFragment fragment = VideoDetailFragment.newInstance(videos.get(wrapped), categoryKey, "");
            fragment.setVideoListCallback(VideoPlayListFragment.this);
            // Only page 0 can consume the skip flag, and only once.
            if (pendingShowComment && position == 0) {
                fragment.setSkipNextResume(true);
                pendingShowComment = false;
            }
            return fragment;
        }

        @Override
        public int getItemPosition( Object object ) {
            // A long list or a refresh in progress drops every page, so all of them rebuild on the
            // next notify.
            if (videos.size() > ADAPTER_COUNT / 2 || refreshing) {
                return POSITION_NONE;
            }

            // In looped mode, a page is dropped only if its video has left the list; otherwise it
            // keeps its fragment.
            if ((object instanceof VideoDetailFragment)) {
                VideoDetailFragment fragment = (VideoDetailFragment) object;
                ShortVideo video = fragment.getVideo();
                if (!containsVideo(video.videoId)) {
                    return POSITION_NONE;
                }
            }

            return POSITION_UNCHANGED;
        }

        @Override
        public void setPrimaryItem( ViewGroup container, int position, Object object ) {
            if (object instanceof Fragment) {
                // Held weakly, so getPrimaryFragment returns null once the page has been
                // collected.
                this.primaryFragment = new WeakReference<>((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
