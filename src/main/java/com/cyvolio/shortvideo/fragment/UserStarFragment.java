/*
 * Shows a vertical ranked list of users for one location, each carrying a list of videos, and
 * keeps that list in step with location changes and like events. loadStars fetches the ranking on
 * an io thread and passes it to onStarsLoaded, which drops answers for another location code,
 * fills the shared stars list or shows an empty tip, and then notifies locationCallback.
 * onItemClick records which group and video were opened, so that later RankedItem events can patch
 * the like count and onUserVisible can redraw that row. Video playback in the adapter is switched
 * on only when the fragment is visible, the list is idle and its page is selected.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.sybedor.android.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.cyvolio.shortvideo.activity.LocationVideoActivity;
import com.cyvolio.shortvideo.activity.VideoDetailActivity;
import com.cyvolio.shortvideo.adapter.UserStarAdapter;
import com.cyvolio.shortvideo.analytics.event.RankStarPvEvent;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.waterflow.XRecyclerView;
import com.cyvolio.shortvideo.user.UserInfo;
import com.cyvolio.shortvideo.user.event.UserVideoPage;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.model.RankedItem;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 视频红人页面
 */
public class UserStarFragment extends BaseFragment implements UserStarAdapter.OnStarVideoClickListener, PageSelector {

    private Activity activity;
    private Context context;
    private String locationCode;
    private String locationName;
    private int locationType;
    private String referer;
    private XRecyclerView recyclerView;
    private UserStarAdapter adapter;
    private List<UserInfo> stars = new ArrayList<>();
    private LocationVideoActivity.OnLocationRefreshListener locationCallback;
    /**
     * Starts as idle, so the first change that the listener acts on is a move into dragging or
     * settling.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private EmptyView emptyView;

    /**
     * These three hold -1 until a video is opened from the list; onVideoLikeEvent and
     * onUserVisible do nothing with them until then.
     */
    private int selectedGroup = -1;
    private int selectedPosition = -1;
    private int selectedVideoIndex = -1;

    private void loadStars() {
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<UserVideoPage>() {
            @Override
            public void call(Subscriber<? super UserVideoPage> subscriber) {
                UserVideoPage response = UserApiImpl.getInstance().getHongrenRank(locationCode);
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<UserVideoPage>() {
            @Override
            public void call(UserVideoPage response) {
                onStarsLoaded(response);
            }
        });
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        emptyView = (EmptyView) ViewUtils.findChildView(rootView, R.id.empty_view);
        emptyView.setTip(true, null);
        recyclerView = (XRecyclerView) ViewUtils.findChildView(rootView, R.id.id_stickynavlayout_innerscrollview);
        ((android.support.v7.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new UserStarAdapter(activity, recyclerView, stars);
        adapter.setOnStarVideoClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only on real transitions, so repeated callbacks with the same state do not
                // toggle playback or the image pipeline again.
                if (scrollState != newState) {
                    scrollState = newState;
                    boolean isPlaying = scrollState == RecyclerView.SCROLL_STATE_IDLE;
                    adapter.setPlaying(isPlaying);
                    // image loading continues only while the list is idle
                    if (isPlaying) {
                        Fresco.getImagePipeline().resume();
                    } else {
                        Fresco.getImagePipeline().pause();
                    }
                }
            }

        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_star;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The application context is kept for the page-view report, so the report does not hold a
        // reference to the activity.
        context = activity.getApplicationContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            locationCode = bundle.getString("location_code");
            locationName = bundle.getString("location_name");
            locationType = bundle.getInt("location_type");
            referer = bundle.getString("referer");
        }
        // RankedItem events arrive through the base class subscription and are routed to
        // onVideoLikeEvent for the whole life of the fragment.
        subscribeByClass(RankedItem.class, new Action1<RankedItem>() {
            @Override
            public void call(RankedItem event) {
                onVideoLikeEvent(event);
            }
        });
    }

    @Override
    public void onItemClick(View view, int groupPosition, int childPosition, List<ShortVideo> childList, int videoIndex) {
        // The stored indexes point into stars and into that star's videos; a like event coming
        // back from the detail screen is matched against them later.
        selectedGroup = groupPosition;
        selectedVideoIndex = videoIndex;
        selectedPosition = childPosition;
        VideoDetailActivity.startFromList(activity, childList, videoIndex, view, "rankstar", null);
    }

    public void setLocationCallback(LocationVideoActivity.OnLocationRefreshListener locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void onStarsLoaded(UserVideoPage response) {
        // A response whose cursor differs from the current location code is dropped before the try
        // block, so locationCallback is not notified for it.
        if (response == null || !TextUtils.equals(response.cursor, locationCode)) {
            return;
        }
        try {
            emptyView.setVisibility(View.GONE);
            List<UserInfo> videos = response.videos;
            int pageSize = videos != null ? videos.size() : 0;
            // A non-zero pageIndex is treated as a failed load: the no-network tip is shown and
            // the list already on screen is kept.
            if (response.pageIndex != 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setTipText(stars.isEmpty(), R.string.user_no_net_video_tip);
                return;
            }
            if (pageSize <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                // A locationType of 1 selects the city wording, and any other value selects the
                // school wording.
                int emptyTextId = locationType == 1 ? R.string.no_city_star : R.string.no_school_star;
                emptyView.setTipWithIcon(stars.isEmpty(), emptyTextId, R.drawable.icon_empty);
                return;
            }
            // stars is the list that was given to the adapter in bindViews, so it is refilled in
            // place before notifyDataSetChanged.
            stars.clear();
            if (pageSize > 0) {
                stars.addAll(videos);
            }
            adapter.notifyDataSetChanged();
        } finally {
            // This runs on every path inside the try, including the empty and error returns, so
            // the listener hears about each answer that matches the location.
            if (locationCallback != null) {
                locationCallback.onRefresh(locationCode);
            }
        }
    }

    public void onVideoLikeEvent(RankedItem event) {
        // An event is used only when its position is 0, its timestamp is positive and a video has
        // been opened from this list.
        if (event.position != 0 || event.timestamp <= 0 || selectedGroup < 0 || selectedVideoIndex < 0) {
            return;
        }
        switch (event.rank) {
            case 3:
            case 6:
                try {
                    boolean hasStar = stars != null && !stars.isEmpty();
                    // stars.get uses the recorded group index. If the list was reloaded with fewer
                    // entries, for example selectedGroup 2 against a list of size 1, the lookup
                    // throws and the catch below ignores the event.
                    UserInfo star = hasStar ? stars.get(selectedGroup) : null;
                    boolean hasChild = star != null && star.videos != null && !star.videos.isEmpty();
                    ShortVideo video = hasChild ? star.videos.get(selectedVideoIndex) : null;
                    // The event's timestamp carries the video id; on a match, the event's type
                    // value becomes the new like count.
                    if (video != null && video.videoId == event.timestamp) {
                        video.likeNum = event.type;
                    }
                } catch (Exception e) {
                    // stale selection indices are ignored
                }
                break;
        }
    }

    public void onLocationRefresh(String code) {
        if (TextUtils.equals(code, locationCode)) {
            loadStars();
        }
    }

    public void onLocationTypeChanged(String cityCode, int type) {
        if (TextUtils.equals(cityCode, locationCode)) {
            locationType = type;
            // The tip is rewritten only while the empty view is showing, so it matches the new
            // location type.
            if (emptyView.getVisibility() == View.VISIBLE) {
                int emptyTextId = locationType == 1 ? R.string.no_city_star : R.string.no_school_star;
                emptyView.setTipWithIcon(true, emptyTextId, R.drawable.icon_empty);
            }
        }
    }

    @Override
    public void onUserVisible(boolean firstTime) {
        super.onUserVisible(firstTime);
        if (firstTime) {
            loadStars();
            RankStarPvEvent event = new RankStarPvEvent(this.referer, locationName);
            EventReporter.report(context, event);
        } else {
            if (selectedPosition >= 0) {
                // The payload "payload_count" asks the adapter for a partial rebind of the row
                // that was opened, so a like count changed in onVideoLikeEvent shows up without
                // reloading the list.
                adapter.notifyItemChanged(selectedPosition, "payload_count");
            }
        }
        adapter.setPlaying(true);
    }

    @Override
    public void onUserInvisible(boolean nextInvisible) {
        super.onUserInvisible(nextInvisible);
        adapter.setPlaying(false);
    }

    @Override
    public void selectPage(int position) {
        if (adapter != null) {
            // Only the page at position 0 plays videos; any other selected page stops playback in
            // this list.
            adapter.setPlaying(position == 0);
        }
    }
}
