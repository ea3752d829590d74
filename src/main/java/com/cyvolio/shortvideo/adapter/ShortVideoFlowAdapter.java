/*
 * Binds short-video grid cells inside a RecyclerView delegate, reports item exposures and pauses
 * or resumes animated thumbnails. onBindViewHolder fills a cell either fully or, for a single
 * count payload, only its counters. Each cell's look depends on the current VideoListCategory.
 * Exposure reports go through reportExpo and are deduplicated by gcid in exposedGcids, within
 * rules set by the scroll state, statEnabled and the time since markLoadTime. The host is expected
 * to call onDataLoaded after loading, onScrollStateChanged on scroll changes and pauseFlow when
 * the list is hidden. A thumbnail tap opens the detail screen with just the video items, and
 * further taps are ignored until the next onDataLoaded.
 */
package com.cyvolio.shortvideo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvolio.shortvideo.activity.VideoDetailActivity;
import com.cyvolio.shortvideo.adapter.delegate.AdapterDelegate;
import com.cyvolio.shortvideo.analytics.event.FileExpoEvent;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.DurationUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.waterflow.XRecyclerView;
import com.cyvolio.shortvideo.share.VideoListCache;
import com.cyvolio.shortvideo.share.ViewTyped;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.view.dialog.IdentityDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShortVideoFlowAdapter extends AdapterDelegate<List<ViewTyped>> {

    private static final String TAG = "ShortVideoFlowDelegate";
    /**
     * Payload key meaning only the play and like counts changed. onDataLoaded sends it through the
     * delegate callback, and onBindViewHolder turns it into a counts-only rebind.
     */
    private static final String PAYLOAD_COUNT = "payload_count";

    /**
     * Stays false until the first onDataLoaded, so binds before the first load report no exposure.
     */
    private boolean hasLoaded = false;
    /**
     * Turned off by pauseFlow and back on by onDataLoaded. maybeReportExpo checks it.
     */
    private boolean statEnabled = true;
    private boolean autoPlay = true;
    /**
     * Set by a thumbnail tap and cleared only in onDataLoaded, so a second tap before the next
     * load does nothing.
     */
    private boolean clickPending;

    /**
     * Set by markLoadTime. It is used by maybeReportExpo to limit duplicate reports in the first
     * second after a load.
     */
    private long lastLoadTime;

    private final int dividerSize;
    private Activity activity;
    private Fragment fragment;
    private final XRecyclerView recyclerView;
    private VideoListCategory category;
    private VideoClickListener clickListener;
    /**
     * Only set when the fragment implements VideoLoader; otherwise null is passed on to the detail
     * screen.
     */
    private VideoListCache.VideoLoader flowHost;
    /**
     * Saved on each bind so that thumbnail clicks can rebuild the video list in openDetail.
     */
    private List<ViewTyped> items;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Holds the gcids already reported. It is emptied by pauseFlow, which lets later binds report
     * them again.
     */
    private HashMap<String, Boolean> exposedGcids = new HashMap<>();

    public ShortVideoFlowAdapter(Activity activity, Fragment fragment, XRecyclerView recyclerView, VideoListCategory category) {
        this.activity = activity;
        this.fragment = fragment;
        this.category = category;
        this.recyclerView = recyclerView;
        this.dividerSize = this.activity.getResources().getDimensionPixelSize(R.dimen.video_item_divider_size);
        if (this.fragment instanceof VideoListCache.VideoLoader) {
            this.flowHost = (VideoListCache.VideoLoader) this.fragment;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_video_flow, parent, false);
        int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        // Cell width is the screen width less the dividers between spans, split evenly; the height
        // keeps a 3:4 ratio. Example: width 1080, 2 spans and a 6 px divider give (1080 - 6) / 2 =
        // 537 and 537 / 0.75 = 716.
        int w = (AppUtils.getScreenWidth(this.activity) - (spanCount - 1) * dividerSize) / spanCount;
        int h = (int) (w / 0.75);
        view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        return new VideoViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(List<ViewTyped> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // Each bind replaces the stored list, so clicks always use the list from the latest bind.
        this.items = items;
        ShortVideo video = getVideoAt(items, position);
        if (video == null || holder == null) {
            return;
        }
        VideoViewHolder videoHolder = (VideoViewHolder) holder;

        // No payload or several payloads give a full rebind. Exactly one payload rebinds the
        // counters only when it equals PAYLOAD_COUNT; any other single payload leaves the cell as
        // it is, and a payload that is not a String is swallowed by the catch.
        if (payloads == null || payloads.size() != 1) {
            bindVideoItem(position, videoHolder, video);
        } else {
            try {
                String payload = (String) payloads.get(0);
                if (PAYLOAD_COUNT.equals(payload)) {
                    bindCounts(videoHolder, video);
                }
            } catch (Exception e) {
            }
        }

        // An exposure may be reported on every bind after the first load; maybeReportExpo decides
        // whether this one counts.
        if (hasLoaded) {
            maybeReportExpo(video);
        }
    }

    private void bindVideoItem(int position, VideoViewHolder videoHolder, ShortVideo video) {
        // Status, id and gcid are copied onto the holder, so its click handler can act without
        // looking up the list again.
        videoHolder.status = video.status;
        videoHolder.videoId = video.videoId;
        videoHolder.gcid = video.gcid;
        boolean isOwn = false;
        {
            UserSession session = UserSession.getInstance();
            // A uid of 0 or less means no signed-in user, so no video counts as the viewer's own.
            if (session.getUid() > 0 && session.getUid() == video.userId) {
                isOwn = true;
            }
        }

        int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        int w = (AppUtils.getScreenWidth(this.activity) - (spanCount - 1) * dividerSize) / spanCount;
        int h = (int) (w / 0.75);

        // The animated URL is preferred when present; otherwise the static thumbnail is used.
        String imageUrl = TextUtils.isEmpty(video.animatedUrl) ? video.thumbUrl : video.animatedUrl;
        // status -2: the video has been deleted
        if (video.status == -2) {
            videoHolder.thumbView.setActualImageResource(R.drawable.default_video_delete);
        } else {
            // The image is decoded at the cell size in RGB_565, and the holder's old controller is
            // passed on so the recycled view reuses it. animationListener then starts or stops any
            // animation according to autoPlay.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                    .setResizeOptions(new ResizeOptions(w, h))
                    .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true)
                            .setBitmapConfig(Bitmap.Config.RGB_565).build())
                    .build();
            AbstractDraweeController controller = Fresco
                    .newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setControllerListener(animationListener)
                    .setOldController(videoHolder.thumbView.getController())
                    .build();
            videoHolder.thumbView.setController(controller);
        }

        // The listed categories keep the thumbnail's existing rounding; all other categories get
        // the rounded-corner overlay color.
        if (category == VideoListCategory.MusicHot || category == VideoListCategory.MusicNew ||
                category == VideoListCategory.TagHot || category == VideoListCategory.TagNew ||
                category == VideoListCategory.Own || category == VideoListCategory.OwnLiked) {
        } else {
            RoundingParams params = videoHolder.thumbView.getHierarchy().getRoundingParams();
            params.setOverlayColor(ContextCompat.getColor(activity, R.color.round_overlay));
            videoHolder.thumbView.getHierarchy().setRoundingParams(params);
        }

        // Only hot tag, music and location lists show rank badges, and only the first three
        // positions have one (see getRankIconRes).
        if (VideoListCategory.TagHot == category || VideoListCategory.MusicHot == category || VideoListCategory.LocationHot == category) {
            int iconRes = getRankIconRes(position);
            if (iconRes != 0) {
                videoHolder.topIcon.setImageResource(iconRes);
            }
            videoHolder.topIcon.setVisibility(iconRes != 0 ? View.VISIBLE : View.GONE);
        } else {
            videoHolder.topIcon.setVisibility(View.GONE);
        }
        videoHolder.nameView.setText(category.isSchoolOrCity() ? video.userName : video.audioTitle);
        videoHolder.nameView.setVisibility(category.isProfileCategory() ? View.GONE : View.VISIBLE);
        String playCount = DurationUtils.formatDuration(activity, video.playNum);
        videoHolder.playCountView.setText(playCount);
        videoHolder.playCountView.setVisibility(category.isNoPlayCount() ? View.GONE : View.VISIBLE);
        String likeCount = DurationUtils.formatDuration(activity, video.likeNum);
        videoHolder.likeCountView.setText(likeCount);
        videoHolder.likeCountView.setVisibility(category == VideoListCategory.Own ? View.GONE : View.VISIBLE);
        String commentCount = DurationUtils.formatDuration(activity, video.commentCount);
        videoHolder.commentCountView.setText(commentCount);
        videoHolder.commentCountView.setVisibility(category.isSchoolOrCity() ? View.VISIBLE : View.GONE);
        videoHolder.infoLayout.setVisibility(category.isTagCategory() ? View.GONE : View.VISIBLE);

        // Profile lists are Own and Other. Only there can a cell swap its counters for a review or
        // rejected status, and only for the viewer's own videos.
        boolean isProfile = category == VideoListCategory.Own || category == VideoListCategory.Other;
        if (!isProfile) {
            videoHolder.stateView.setVisibility(View.GONE);
            videoHolder.youliaoValueView.setVisibility(View.GONE);
            videoHolder.countLayout.setVisibility(View.VISIBLE);
        } else {
            // status -1: under review, status 0: rejected
            if (isOwn && video.status == -1) {
                videoHolder.countLayout.setVisibility(View.GONE);
                videoHolder.stateView.setVisibility(View.VISIBLE);
                videoHolder.stateView.setText(R.string.video_status_review);
            } else if (isOwn && video.status == 0) {
                videoHolder.countLayout.setVisibility(View.GONE);
                videoHolder.stateView.setVisibility(View.VISIBLE);
                videoHolder.stateView.setText(R.string.video_status_reject);
            } else {
                videoHolder.countLayout.setVisibility(View.VISIBLE);
                videoHolder.stateView.setVisibility(View.GONE);
                if (category == VideoListCategory.Own) {
                    // Narrow cells of 160 px or less stack the counters vertically to fit the
                    // extra value field.
                    videoHolder.countLayout.setOrientation(w <= 160 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                    videoHolder.youliaoValueView.setVisibility(View.VISIBLE);
                    String valueText = DurationUtils.formatDuration(activity, video.youliaoValue);
                    videoHolder.youliaoValueView.setText(valueText);
                    videoHolder.youliaoValueView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IdentityDialog dialog = new IdentityDialog(activity,
                                    R.drawable.icon_value_dl, R.string.youliao_value_signal, R.string.youliao_value_desc);
                            dialog.show();
                        }
                    });
                } else {
                    videoHolder.youliaoValueView.setVisibility(View.GONE);
                    videoHolder.countLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
            }
        }

        // New-location lists show a location label instead of an admin tag; for SchoolNew the
        // label text comes from the audio title.
        if (category.isNewLocation()) {
            videoHolder.adminTagView.setVisibility(View.GONE);
            String locationName = category == VideoListCategory.SchoolNew ? video.audioTitle : video.locationName;
            boolean hasLabelName = !TextUtils.isEmpty(locationName);
            videoHolder.locationTagView.setText(locationName);
            videoHolder.locationTagView.setVisibility(hasLabelName ? View.VISIBLE : View.GONE);
        } else {
            videoHolder.locationTagView.setVisibility(View.GONE);
            String tag = null;
            // Only the first admin tag is shown, and a null, empty or missing tag hides the view.
            if (video.adminTags != null && video.adminTags.length > 0) {
                tag = video.adminTags[0];
            }
            boolean hasTag = !TextUtils.isEmpty(tag);
            videoHolder.adminTagView.setText(tag);
            videoHolder.adminTagView.setVisibility(hasTag ? View.VISIBLE : View.GONE);
        }
    }

    private void bindCounts(VideoViewHolder videoHolder, ShortVideo video) {
        // Only counters that the last full bind made visible are refreshed, so the category's
        // visibility rules still hold.
        if (videoHolder.playCountView.getVisibility() == View.VISIBLE) {
            String playCount = DurationUtils.formatDuration(activity, video.playNum);
            videoHolder.playCountView.setText(playCount);
        }
        if (videoHolder.likeCountView.getVisibility() == View.VISIBLE) {
            String likeCount = DurationUtils.formatDuration(activity, video.likeNum);
            videoHolder.likeCountView.setText(likeCount);
        }
    }

    /**
     * Maps list positions 0, 1 and 2 to the top-three badges. Any other position returns 0, which
     * the caller treats as having no badge.
     */
    private int getRankIconRes(int rank) {
        int iconRes = 0;
        switch (rank) {
            case 0:
                iconRes = R.drawable.icon_top1;
                break;
            case 1:
                iconRes = R.drawable.icon_top2;
                break;
            case 2:
                iconRes = R.drawable.icon_top3;
                break;
            default:
                break;
        }
        return iconRes;
    }

    private void maybeReportExpo(ShortVideo video) {
        // No reports are sent while a fling is settling; onScrollStateChanged makes them up when
        // the fling ends.
        if (video == null || this.scrollState == RecyclerView.SCROLL_STATE_SETTLING || !statEnabled) {
            return;
        }
        // For the first second after markLoadTime, only gcids not yet reported are sent; after
        // that, every call reports again. Example: a bind 400 ms after a load of an already
        // reported gcid is skipped, while the same bind at 1500 ms is reported.
        if ((System.currentTimeMillis() - lastLoadTime) > 1000) {
            reportExpo(video);
        } else if (!exposedGcids.containsKey(video.gcid)) {
            reportExpo(video);
        }
    }

    /**
     * Builds a list of only the videos and moves the clicked index down by one for each non-video
     * item before it. Example: [banner, A, B] with position 2 gives [A, B] and index 1.
     */
    private void openDetail(List<ViewTyped> list, int position, View view) {
        List<ShortVideo> videoList = new ArrayList<>();//视频子列表
        int listPosition = position; //总列表对应的 具体物件 的索引
        for (int i = 0; i < list.size(); i++) {
            ViewTyped pin = list.get(i);
            if (pin instanceof ShortVideo) {
                videoList.add((ShortVideo) pin);
            } else if (i < position) {
                listPosition--; //排除的物件索引减小
            }
        }
        String from = ShortVideoManager.getCategoryName(this.category);
        // The category name goes to the detail screen as its source, together with the loader,
        // which can be null.
        VideoDetailActivity.startFromFragment(fragment, videoList, listPosition, view, from, flowHost);
    }

    private void reportExpo(ShortVideo video) {
        if (video == null) {
            return;
        }
        // view type 0: a video item
        if (video.getViewType() == 0) {
            LogUtils.verbose(TAG, "video expo --> gcid = " + video.gcid + " title = " + video.title);
            // The gcid is recorded before the event is sent, so statVisibleExpo with IsScrollIdle
            // true skips it from then on.
            exposedGcids.put(video.gcid, true);
            String fromName = ShortVideoManager.getCategoryName(category);
            String tag = null;
            boolean hasTags = false;
            // The tag sent depends on the category: the first title tag for tag lists, the audio
            // title for music lists, the location code for location lists, and null otherwise.
            if (category == VideoListCategory.TagHot || category == VideoListCategory.TagNew) {
                hasTags = (video.titleTags != null && video.titleTags.length > 0);
            }
            if (hasTags) {
                tag = video.titleTags[0];
            }
            if (category == VideoListCategory.MusicHot || category == VideoListCategory.MusicNew) {
                tag = video.audioTitle;
            }
            if (category == VideoListCategory.LocationHot || category == VideoListCategory.LocationNew) {
                tag = video.locationCode;
            }
            FileExpoEvent event = FileExpoEvent.create(video, fromName, tag);
            EventReporter.report(this.activity, event);
        }
    }

    /**
     * Reports exposures for the grid positions now on screen. With IsScrollIdle true, gcids
     * already reported are skipped; with false, every visible video is reported again. Any
     * exception is logged and stops the pass.
     */
    private void statVisibleExpo(List<ViewTyped> list, boolean IsScrollIdle) {
        LogUtils.verbose(TAG, "statVideoExpoInScreen\uff1a" + IsScrollIdle);
        try {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Header rows (the refresh header and the added ones) count in layout positions but
                // not in the list, so they are subtracted.
                final int headerCount = recyclerView.getHeaderViewsCount() + 1;
                final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition() - headerCount;
                final int lastVisiblePosition = layoutManager.findLastVisibleItemPosition() - headerCount;
                int itemCount = (list == null ? 0 : list.size());
                for (int pos = firstVisiblePosition; pos <= lastVisiblePosition; pos++) {
                    // Visible positions past the end of the list, header rows, or NO_POSITION
                    // (-1), are skipped.
                    if (pos < 0 || pos >= itemCount) {
                        continue;
                    }
                    ShortVideo video = getVideoAt(list, pos);
                    {
                        // A null video is passed on as well, and reportExpo ignores it.
                        if (IsScrollIdle && video != null && exposedGcids.containsKey(video.gcid)) {
                            continue;
                        }
                        reportExpo(video);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Returns the item only when the position is inside the list and the item is a ShortVideo;
     * anything else gives null.
     */
    private ShortVideo getVideoAt(List<ViewTyped> list, int position) {
        int size = list == null ? 0 : list.size();
        if (size > 0 && position >= 0 && position < size) {
            ViewTyped pin = list.get(position);
            if (pin != null && pin instanceof ShortVideo) {
                return (ShortVideo) pin;
            }
        }
        return null;
    }

    /**
     * Stops exposure reports made on bind, forgets all reported gcids so they count again after
     * resuming, and stops thumbnail animations. onDataLoaded undoes the first and last of these.
     */
    protected void pauseFlow() {
        statEnabled = false;
        exposedGcids.clear();
        setPlaying(false); //暂停动图自动播放
    }

    public void setClickListener(VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds a cell's views together with the status, id and gcid from its last full bind. Its
     * onClick uses these rather than the current list item.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int status;
        public long videoId;
        public String gcid;

        public SimpleDraweeView thumbView;

        public ImageView topIcon;
        public LinearLayout infoLayout;
        public LinearLayout countLayout;

        public TextView nameView;
        public TextView stateView;
        public TextView likeCountView;
        public TextView playCountView;
        public TextView commentCountView;
        public TextView youliaoValueView;
        public TextView adminTagView;
        public TextView locationTagView;

        public VideoViewHolder(View view) {
            super(view);
            thumbView = (SimpleDraweeView) ViewUtils.findChildView(view, R.id.iv_thumb);
            topIcon = (ImageView) ViewUtils.findChildView(view, R.id.top_icon);
            infoLayout = (LinearLayout) ViewUtils.findChildView(view, R.id.video_info_layout);
            countLayout = (LinearLayout) ViewUtils.findChildView(view, R.id.count_layout);
            nameView = (TextView) ViewUtils.findChildView(view, R.id.tv_name);
            stateView = (TextView) ViewUtils.findChildView(view, R.id.tv_state);
            likeCountView = (TextView) ViewUtils.findChildView(view, R.id.tv_like_count);
            playCountView = (TextView) ViewUtils.findChildView(view, R.id.tv_play_count);
            commentCountView = (TextView) ViewUtils.findChildView(view, R.id.tv_comment_count);
            youliaoValueView = (TextView) ViewUtils.findChildView(view, R.id.tv_youliao_value);
            adminTagView = (TextView) ViewUtils.findChildView(view, R.id.admin_tag);
            locationTagView = (TextView) ViewUtils.findChildView(view, R.id.location_tag);
            thumbView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Blocks repeated taps after a detail screen has been opened, until onDataLoaded
            // clears the flag.
            if (clickPending) {
                return;
            }
            // status -2: the video has been deleted
            if (this.status == -2) {
                if (ShortVideoFlowAdapter.this.clickListener != null
                        && category == VideoListCategory.OwnLiked) {
                    ShortVideoFlowAdapter.this.clickListener.onUnavailableVideoClick(this.videoId, this.gcid);
                } else {
                    ToastUtils.showToast(activity, R.string.no_video_exist, Toast.LENGTH_SHORT);
                }
                return;
            }
            // Deleted-video taps return before this line, so they never block later taps.
            clickPending = true;
            // Header rows come before the list in layout positions, so their count is taken away
            // to get the list index.
            int position = getLayoutPosition() - recyclerView.getHeaderViewsCount();

            openDetail(items, position, thumbView);
        }
    }

    public void setCategory(VideoListCategory category) {
        this.category = category;
    }

    /**
     * Re-enables reporting and clicks, marks the first load as done and reports every visible
     * video again. When not scroll-idle, it also sends PAYLOAD_COUNT through the callback.
     */
    protected void onDataLoaded(List<ViewTyped> list, boolean IsScrollIdle) {
        statEnabled = true;
        clickPending = false;
        hasLoaded = true;
        statVisibleExpo(list, false);
        if (!IsScrollIdle && callback != null) {
            callback.onDelegateEvent(this, PAYLOAD_COUNT);
        }
        setPlaying(true); //启动视频自动播放
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it starts or stops animations in the
     * visible cells that have already decoded, and cells that finish decoding later follow
     * autoPlay through animationListener.
     */
    protected void setPlaying(boolean playing) {
        if (autoPlay == playing) {
            return;
        }
        autoPlay = playing;
        //刷新可见的视频缩略图
        try {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                final int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                final int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
                // A negative result means no visible item, such as an empty grid, so there is
                // nothing to toggle.
                if (firstVisible < 0 || lastVisible < 0)
                    return;
                // These are raw layout positions, headers included. Only holders that are
                // VideoViewHolder are touched.
                for (int pos = firstVisible; pos <= lastVisible; pos++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(pos);
                    if (viewHolder instanceof VideoViewHolder) {
                        VideoViewHolder videoHolder = (VideoViewHolder) viewHolder;
                        //判断是否动图
                        Animatable animatable = videoHolder == null ? null : videoHolder.thumbView.getController().getAnimatable();
                        if (animatable != null) {
                            if (autoPlay) {
                                animatable.start();
                            } else {
                                animatable.stop();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, e.toString());
        }
    }

    @Override
    protected boolean isForViewType(List<ViewTyped> list, int position) {
        ViewTyped pin = getVideoAt(list, position);
        // view type 0: a video item
        return pin != null && pin.getViewType() == 0;
    }

    /**
     * Runs when a thumbnail finishes loading. An animated image starts or stops at once according
     * to the current autoPlay, so newly bound cells match the scroll state.
     */
    ControllerListener<ImageInfo> animationListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            if (animatable != null) {
                //通过 animatable.start() 和 stop() 控制动画状态
                if (autoPlay) {
                    animatable.start();
                } else {
                    animatable.stop();
                }
            }
        }
    };

    public static interface VideoClickListener {
        public void onUnavailableVideoClick(final long videoId, final String gcid);
    }

    /**
     * Starts the one-second window in which maybeReportExpo sends only gcids not yet reported.
     */
    protected void markLoadTime() {
        this.lastLoadTime = System.currentTimeMillis();
    }

    /**
     * Animation plays only in the idle state. Example: from SETTLING to IDLE, playback resumes and
     * the visible videos not yet reported are sent, making up for binds skipped during the fling.
     */
    protected void onScrollStateChanged(List<ViewTyped> list, int newState) {
        if (this.scrollState != newState) {
            setPlaying(newState == RecyclerView.SCROLL_STATE_IDLE); //滑动中暂停视频播放
        }
        // The old state is checked before it is overwritten below, so this catch-up runs only when
        // leaving SETTLING.
        if (this.scrollState == RecyclerView.SCROLL_STATE_SETTLING && this.scrollState != newState) {
            //滑动停止，如果此前处于惯性滑动，则补报一次曝光
            statVisibleExpo(list, true);
        }
        this.scrollState = newState;
    }

}
