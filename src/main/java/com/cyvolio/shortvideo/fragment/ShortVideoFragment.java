/*
 * Shows one category of short videos in a pull-to-refresh list, plays the item the user taps or
 * the one centred after scrolling, and reacts to results that EventBus delivers on the main
 * thread. Loading is asynchronous: refreshVideos and loadMoreVideos stamp requestTime and set
 * refreshing or loadingMore, then the matching onEventMainThread handler checks the stamp, merges
 * the page through updateVideoList, updates the empty and load-more state and clears the flags.
 * Playback is started through playVideoAt, which picks direct streaming, the preloading downloader
 * or a mobile-data confirmation dialog. For a Followed list with no follows, or with no login, the
 * list adapter is swapped for a recommendation adapter until a video page arrives again. The
 * fragment needs arguments holding the category, registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;
import com.cyvolio.android.shortvideo.ShortVideoInterface;
import com.cyvolio.android.shortvideo.ShortVideoTask;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.stats.ActivityLauncher;
import com.cyvolio.shortvideo.stats.events.DislikeStat;
import com.cyvolio.shortvideo.stats.events.LoadMoreStat;
import com.cyvolio.shortvideo.stats.events.LoginRequestStat;
import com.cyvolio.shortvideo.stats.events.LoginResultStat;
import com.cyvolio.shortvideo.activity.LoginActivity;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.activity.ScrollToTopListener;
import com.cyvolio.shortvideo.activity.TopicVideoActivity;
import com.cyvolio.shortvideo.activity.VideoReportActivity;
import com.cyvolio.shortvideo.adapter.RecommendAdapter;
import com.cyvolio.shortvideo.adapter.VideoListAdapter;
import com.cyvolio.shortvideo.api.video.TopicRecommendResponse;
import com.cyvolio.shortvideo.api.video.UserRecommendResponse;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;
import com.cyvolio.shortvideo.model.MobileDataConfig;
import com.cyvolio.shortvideo.model.RecommendTopic;
import com.cyvolio.shortvideo.model.RecommendUser;
import com.cyvolio.shortvideo.model.ShareResources;
import com.cyvolio.shortvideo.model.VideoConfig;
import com.cyvolio.shortvideo.user.UserInfoManager;
import com.cyvolio.shortvideo.user.UserItem;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.user.event.DataChangedEvent;
import com.cyvolio.shortvideo.user.event.FollowEvent;
import com.cyvolio.shortvideo.user.event.PraiseCommentEvent;
import com.cyvolio.shortvideo.user.event.RefreshMyVideosEvent;
import com.cyvolio.shortvideo.user.event.UserInfoChangedEvent;
import com.cyvolio.shortvideo.user.event.UserListEvent;
import com.cyvolio.shortvideo.user.event.VideoOperationEvent;
import com.cyvolio.shortvideo.utils.AlbumInfoListener;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.utils.ToastUtils;
import com.cyvolio.shortvideo.video.AlbumInfo;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoItemView;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.VideoFrameLayout;
import com.cyvolio.shortvideo.video.VideoHeaderView;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.video.VideoPlayerManager;
import com.cyvolio.shortvideo.video.VideoReporter;
import com.cyvolio.shortvideo.video.event.AlbumVideosLoadedEvent;
import com.cyvolio.shortvideo.video.event.RecommendListEvent;
import com.cyvolio.shortvideo.video.event.RecommendVideosLoadedEvent;
import com.cyvolio.shortvideo.video.event.VideoActionEvent;
import com.cyvolio.shortvideo.video.event.VideoCommentsEvent;
import com.cyvolio.shortvideo.video.event.VideoCountEvent;
import com.cyvolio.shortvideo.video.event.VideoListLoadedEvent;
import com.cyvolio.shortvideo.video.player.PlayerManager;
import com.cyvolio.shortvideo.video.player.VideoShareView;
import com.cyvolio.shortvideo.view.RefreshListView;
import com.cyvolio.shortvideo.common.widget.ToastTextView;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;
import com.cyvolio.shortvideo.view.dialog.ShareDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ShortVideoFragment extends BaseFragment implements ScrollToTopListener, VideoListAdapter.OnItemActionListener,
        VideoListAdapter.OnShareClickListener, VideoListAdapter.OnVideoReplayListener, VideoListAdapter.OnItemPlayListener,
        BackPressHandler, RefreshListener, AlbumInfoListener, VideoFrameLayout.FullscreenListener {
    /**
     * Main-thread handler used only to delay the first auto-play by 1000 ms after a first page has
     * been applied.
     */
    private final Handler handler = new Handler();
    /**
     * Taken from getActivity() in onCreate and used as the context for dialogs, toasts and intents
     * for the rest of the fragment's life.
     */
    protected Activity activity;
    /**
     * Set once in onCreate from the "category" argument; almost every branch in this class
     * switches on it.
     */
    protected VideoListCategory category;
    protected RefreshListView videoListView;
    protected View emptyLayout;
    protected Button emptyButton;
    protected TextView emptyMessage;
    /**
     * Player container shared by all rows; it tracks which item view and list position are
     * playing.
     */
    protected VideoFrameLayout videoContainer;
    private Context appContext;
    private ToastTextView toastView;
    /**
     * Derived from the category in onCreate; sent with stats, shares and deletes, and used to
     * filter comment events.
     */
    private String pageName;
    private String videoTag;
    /**
     * Owner of the listed videos: read from the arguments, then replaced by the logged-in user's
     * id for the Own lists in loadVideosOnEnter.
     */
    private long userId;
    private long albumId;
    private ImageView emptyImage;
    private ProgressBar emptyProgress;
    private ShortVideoManager videoManager;
    /**
     * Backing list shared with videoAdapter. Besides real videos it can hold placeholder items of
     * type 2 (hot recommendation row) and type 1 (user recommendation row).
     */
    private List<ShortVideo> videos = new ArrayList<>();
    private VideoListAdapter videoAdapter;
    private VideoHeaderView headerView;
    /**
     * Index in videos of the item last played or centred; saved under the "position" key of the
     * instance state and restored in onCreate.
     */
    private int currentPosition = 0;
    /**
     * Ids of videos that already asked for recommendations at 40% progress; cleared on pull
     * refresh so they can ask again.
     */
    private HashSet<Long> recommendedVideoIds = new HashSet<>();
    /**
     * Row key of the last loaded video, passed as the cursor for the next load-more.
     */
    private String lastRowKey;
    /**
     * Stamp of the latest list request; responses that carry another stamp are dropped, so only
     * the newest request is ever applied.
     */
    private long requestTime;
    /**
     * Next page numbers. Both start at 1 and rise together for each non-empty page, but a pull
     * refresh resets only page, so the Hot feed keeps paging forward through hotPage when
     * refreshed.
     */
    private int page = 1;
    private int hotPage = 1;
    /**
     * Set while a load-more or refresh is in flight and cleared by finishLoadMore and
     * finishRefresh; refreshing also makes updateVideoList replace the list instead of appending
     * to it.
     */
    private boolean loadingMore = false;
    private boolean refreshing = false;
    /**
     * Whether headerView is currently attached to the list, so it is added or removed only once.
     */
    private boolean headerShown = false;
    /**
     * Set after a delete so that each later hide of this page posts RefreshMyVideosEvent.
     */
    private boolean needRefreshMyVideos = false;
    /**
     * The hosting activity when it implements FullscreenListener, otherwise null; fullscreen
     * changes are forwarded to it.
     */
    private VideoFrameLayout.FullscreenListener fullscreenListener;
    private FrameLayout rootView;

    /**
     * True between onUserInvisible and onUserVisible; blocks scroll auto-play and the delayed
     * first play.
     */
    private boolean paused = false;

    /**
     * The hosting activity when it implements ShareListener; without it sharing does nothing.
     */
    private ShareListener shareListener;
    /**
     * True while recommendAdapter, not videoAdapter, is attached to the list.
     */
    private boolean topicAdapterSet = false;

    private RecommendAdapter recommendAdapter;
    /**
     * Last topics and users received; reused when a RecommendListEvent did not load that kind.
     */
    private List<RecommendTopic> recommendTopics;
    private List<RecommendUser> recommendUsers;
    /**
     * When set, the next onUserVisible resume skips auto-play once and clears the flag.
     */
    private boolean skipAutoPlay = false;

    /**
     * Encrypted video waiting for a login or follow to finish; consumed by onActivityResult or the
     * FollowEvent handler.
     */
    private ShortVideo pendingVideo;
    /**
     * Keep each recommendation placeholder to a single insert until refreshVideos clears them.
     */
    private boolean hotRecommendInserted = false;
    private boolean userRecommendInserted = false;

    /**
     * Created lazily on the first downloader play and then reused for every preload.
     */
    private ShortVideoInterface shortVideoInterface;
    /**
     * Item view of the last play or item action; likeVideo reads its like icon and title from it.
     */
    private ShortVideoItemView currentItemView;

    /**
     * Only videos with status 1 may be shared; any other status shows a toast. index is the item
     * chosen in the share dialog or share view and is handed on as the share type to the
     * activity's ShareListener.
     */
    private void shareVideo(int index, ShortVideo video, boolean playing) {
        if (null == video) {
            return;
        }

        if (video.status != 1) {
            ToastUtils.show(activity, R.string.unreviewed_video_cannot_share);
            return;
        }

        if (null != shareListener) {
            shareListener.onShare(video, index, playing, pageName, videoTag);
        }
    }

    /**
     * Deletion is confirmed first; the list itself changes only when the resulting
     * VideoActionEvent with action 5 arrives.
     */
    private void showDeleteDialog(final long videoId, final String gcid) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(activity);
        builder.setTitle(R.string.delete_video_dialog_title)
                .setMessage(R.string.delete_video_dialog_tip)
                .setPositiveButton(R.string.delete_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Stops the player before the request if it is showing this very video, so
                        // it does not keep playing an item about to leave the list.
                        if (videoContainer != null && videoContainer.isPlayStarted()) {
                            ShortVideo playingVideo = videoContainer.getPlayingVideo();
                            if (playingVideo != null && playingVideo.videoId > 0 && playingVideo.videoId == videoId) {
                                videoContainer.stopPlaying();
                            }
                        }
                        videoManager.deleteVideo(videoId, gcid, pageName, videoTag);
                        videoListView.setPullLoadEnableWithData(true);

                    }
                })
                .setNegativeButton(R.string.operation_cancel, null)
                .create()
                .show();
    }

    /**
     * Optimistic update: the comment is marked praised and its count raised by one before the
     * report is sent, and a comment already praised is left alone, so one user cannot raise the
     * count twice.
     */
    private void praiseComment(ShortVideo video) {
        if (video.comment != null && !video.comment.isPraised) {
            video.comment.isPraised = true;
            video.comment.gcount += 1;
            videoAdapter.notifyDataSetChanged();
            VideoReporter.getInstance().reportPraise(getActivity().getApplicationContext(), video.gcid, video.videoId, video.comment.cid, video.comment.uid);
        }
    }

    /**
     * Single entry point for starting videos[position] in view. It stops any current play first,
     * so a call that then fails the network or null-view check still leaves nothing playing.
     * startPosition is passed through to the player unchanged; autoPlay marks plays started by
     * scrolling, resume or a first page rather than by a tap.
     */
    private void playVideoAt(ShortVideoItemView view, long startPosition, int position, boolean autoPlay) {
        if (position < 0 || position >= videos.size()) {
            return;
        }
        videoContainer.stopPlaying();
        videoContainer.setAutoPlay(autoPlay);
        // Without a network only a toast is shown and currentPosition keeps its old value.
        if (!NetworkUtils.isNetworkAvailable(activity)) { // 无网络
            Toast.makeText(activity, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isWifi = NetworkUtils.isWifi(activity);

        if (null == view) {
            return;
        }

        // Recorded before the play starts so the scroll listener, player share view and resume
        // logic all see this item as current.
        currentPosition = position;
        currentItemView = view;

        ShortVideo video = videos.get(position);
        video.isPlayed = false;

        Uri uri = Uri.parse(video.videoUrl);
        String videoTitle = video.title;

        boolean mobileAutoPlay = MobileDataConfig.isEnabled();
        // A manual play off wifi with MobileDataConfig enabled asks for confirmation first. Ticking
        // the box turns the setting off, so the dialog is not shown again.
        if (!autoPlay && !isWifi && mobileAutoPlay) {
            showMobileNetworkDialog(view, uri, startPosition, videoTitle, position);
            return;
        }

        // Cases: on wifi every play streams the URI. Off wifi an auto play does nothing, while a
        // manual play (with the mobile-data prompt off) goes through the downloader when downloads
        // are enabled and streams otherwise. The view is reported only when playback is started on
        // this path.
        if (!autoPlay || isWifi) {
            if (AppConfig.isDownloadEnabled() && !isWifi) {
                playVideoWithDownloader(view, uri, startPosition, videoTitle, position);
            } else {
                playVideoWithUri(view, uri, startPosition, videoTitle, position);
            }
            VideoReporter.getInstance().reportView(activity, video, pageName, null);
        }
    }

    /**
     * Requests the next page; the answer comes back as AlbumVideosLoadedEvent or
     * VideoListLoadedEvent and is accepted only if it carries the fresh requestTime. Album lists
     * page by page alone, the others send rowKey as a cursor together with hotPage for Hot or page
     * for the rest.
     */
    private void loadMoreVideos(String rowKey) {
        loadingMore = true;
        requestTime = System.currentTimeMillis();
        if (VideoListCategory.Album == category) {
            videoManager.loadAlbumVideos(requestTime, albumId, page, getPageSize(), false);
        } else {
            int pageNum;
            if(category == VideoListCategory.Hot){
                pageNum = hotPage;
            }else {
                pageNum = page;
            }
            videoManager.loadMoreRemoteVideos(rowKey, pageNum, getPageSize(), requestTime, category, videoTag, userId);
        }

        // Every load-more is reported as a "loadmore" stat for this page, whether or not it
        // succeeds.
        LoadMoreStat loadMoreStat = new LoadMoreStat(pageName, "", "loadmore");
        ActivityLauncher.report(appContext, loadMoreStat);
    }

    /**
     * Merges a loaded page into videos and hands the whole list to the adapter. A null or empty
     * page adds nothing but, during a refresh, still clears the old items. Only a non-empty page
     * moves the cursor and advances both page counters.
     */
    private void updateVideoList(List<ShortVideo> list) {
        int count = 0;
        if (list != null) {
            count = list.size();
        }
        if (refreshing) {
            videos.clear();
        }
        if (count > 0) {
            videos.addAll(list);
            lastRowKey = list.get(count - 1).rowKey;
            page++;
            hotPage++;
        }
        // The header is attached when the list first gains items and VideoHeaderView allows it for
        // this category, and detached again once the list becomes empty.
        if (!videos.isEmpty() && !headerShown && headerView != null) {
            if (VideoHeaderView.shouldShow(appContext, category)) {
                videoListView.addHeaderView(headerView);
                headerView.bind(category, VideoListCategory.Hot == category);
                headerShown = true;
            }
        } else if (videos.isEmpty() && headerShown && headerView != null) {
            videoListView.removeHeaderView(headerView);
            headerView.onHide();
            headerShown = false;
        }

        // With page size 10 this puts a type 2 placeholder at index 10 once the Hot list holds 11
        // to 20 items: after the second page the list grows from 20 to 21 entries, with the
        // placeholder between the two pages.
        if(VideoListCategory.Hot == category && videos.size() > getPageSize() && videos.size() <= getPageSize()*2 && videos.size() >= 10 && !hotRecommendInserted){
            ShortVideo insertVideo = new ShortVideo();
            insertVideo.type = 2; //热门推荐
            videos.add(10, insertVideo);
            hotRecommendInserted = true;
        }
        videoAdapter.setVideos(videos);
    }

    /**
     * Loading form of the empty layout: spinner and message with a 16 dp top margin, no image and
     * no button. isShow false hides the whole layout.
     */
    private void showEmptyState(boolean isShow, int msgId) {
        if (isShow) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            emptyProgress.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DensityUtil.dp2px(activity, 16), 0, 0);
            emptyMessage.setLayoutParams(params);
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(msgId);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Image form of the empty layout. For the four user lists (Own, Other, OwnLiked, OtherLiked)
     * the image is always icon_empty with a 23 dp margin and imgId is ignored; other categories
     * fall back to network_img when imgId is zero or negative.
     */
    private void showEmptyStateWithIcon(boolean isShow, int msgId, int imgId, boolean showButton) {
        if (isShow) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyProgress.setVisibility(View.GONE);
            emptyButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (VideoListCategory.Own == category || VideoListCategory.Other == category || VideoListCategory.OwnLiked == category
                    || VideoListCategory.OtherLiked == category) {
                params.setMargins(0, DensityUtil.dp2px(activity, 23), 0, 0);
                emptyImage.setImageResource(R.drawable.icon_empty);
            } else {
                params.setMargins(0, DensityUtil.dp2px(activity, 16), 0, 0);
                if(imgId <= 0){
                    imgId = R.drawable.network_img;
                }
                emptyImage.setImageResource(imgId);
            }
            emptyMessage.setLayoutParams(params);
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(msgId);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shares picked from this dialog are sent with playing false, unlike shares from the player or
     * the row buttons.
     */
    private void showShareDialog(final ShortVideo video) {
        ShareDialog dialog = new ShareDialog(activity, R.string.share_to,
                ShareResources.shareTexts, ShareResources.shareIcons,
                new ShareDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int i) {
                        shareVideo(i, video, false);
                    }
                });
        dialog.show();

    }

    /**
     * Image empty state with the network image and no button.
     */
    private void showEmptyMessage(boolean isShow, int message) {
        showEmptyStateWithIcon(isShow, message, R.drawable.network_img, false);
    }

    /**
     * Likes at most once per video and needs a network. The icon is selected and the animation
     * shown at once; the server's count is applied later from VideoActionEvent action 3. It relies
     * on onItemAction having set currentItemView just before.
     */
    private void likeVideo(ShortVideo video) {
        if (video.isLiked) {
            ToastUtils.show(activity, R.string.already_liked);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.show(activity, R.string.no_network_tip);
            return;
        }
        video.isLiked = true;
        currentItemView.likeIconView.setSelected(true);
        videoManager.praiseVideo(video, pageName, videoTag, "");
        videoManager.showPraiseAnimation(rootView, currentItemView.likeIconView.findViewById(R.id.iv_video_like), currentItemView.likeTitleView);
    }

    /**
     * Asks before playing over mobile data; cancelling leaves nothing playing, because playVideoAt
     * already stopped the old video.
     */
    private void showMobileNetworkDialog(final ShortVideoItemView view, final Uri uri, final long position, final String title, final int listPosition) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(activity);
        View checkView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_checkbox, null, true);
        final CheckBox checkBox = (CheckBox) checkView.findViewById(R.id.checkBox);
        checkBox.setChecked(false);
        builder.setTitle(R.string.mobile_network_dialog_title)
                .setMessage(R.string.mobile_network_dialog_tip)
                .setView(checkView)
                .setNegativeButton(R.string.mobile_network_dialog_cancle, null)
                .setPositiveButton(R.string.mobile_network_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkBox.isChecked()) {
                            MobileDataConfig.setEnabled(false);
                        }
                        // Confirming always streams the URI directly, never through the
                        // downloader, and reports the view here because playVideoAt returned
                        // before its own report.
                        playVideoWithUri(view, uri, position, title, listPosition);
                        VideoReporter
                                .getInstance()
                                .reportView(activity, view.getShortVideo(), pageName,
                                        null);
                    }
                })
                .create()
                .show();
    }

    /**
     * The uploader (a logged-in id above 0 equal to the video's userId) gets only delete; anyone
     * else gets dislike and report. As the item array differs per case, the chosen entry is
     * matched by its text rather than its index.
     */
    private void showMoreDialog(final ShortVideo video) {
        final CharSequence del = activity.getString(R.string.delete_video);
        final CharSequence dislike = activity.getString(R.string.dislike_video);
        final CharSequence report = activity.getString(R.string.title_report_video);

        final CharSequence[] items;

        long userId = UserManager.getInstance(activity).getUserId();
        if (userId > 0 && userId == video.userId) {
            items = new CharSequence[]{del};
        } else {
            items = new CharSequence[]{dislike, report};
        }

        new CommonDialog.DialogBuilder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CharSequence item = items[which];
                if (del.equals(item)) {
                    showDeleteDialog(video.videoId, video.gcid);
                } else if (dislike.equals(item)) {
                    ToastUtils.show(activity, R.string.dislike_toast);
                    ShortVideoManager.getInstance(activity).dislikeVideo(String.valueOf(video.videoId));
                    DislikeStat dislikeStat = new DislikeStat(video, "dislike");
                    ActivityLauncher.report(activity, dislikeStat);
                } else if (report.equals(item)) {
                    // The report screen gets the video together with this page's name and tag.
                    Intent intent = new Intent(activity, VideoReportActivity.class);
                    intent.putExtra("video", video);
                    intent.putExtra("pageName", pageName);
                    intent.putExtra("tag", videoTag);
                    activity.startActivity(intent);
                }
            }
        }).create().show();
    }

    /**
     * Finds the on-screen row whose bound video is this exact object (reference equality) and
     * plays it as a manual play. If the row has scrolled away, nothing happens.
     */
    private void playVideoIfVisible(ShortVideo shortVideo) {
        ShortVideoItemView view = null;
        int childCount = videoListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = videoListView.getChildAt(i);
            if (child instanceof ShortVideoItemView) {
                ShortVideo video = ((ShortVideoItemView) child).getShortVideo();
                if (video == shortVideo) {
                    view = ((ShortVideoItemView) child);
                }
            }
        }
        if (view != null) {
            Logger.d("VIDEO-AUTO", "play in screen: (" + view.getPosition() + ")");
            playVideoAt(view, 0, view.getPosition(), false);
        }
    }

    /**
     * isRequestHotKey is true for the first load on entering the page and false for a pull
     * refresh. The first load resets hotPage and uses firstLoadRemoteVideos; a refresh keeps
     * hotPage, so Hot continues with its next hot page, while other categories ask for page 1.
     */
    private void refreshVideos(boolean isRequestHotKey) {
        refreshing = true;
        requestTime = System.currentTimeMillis();
        page = 1;
        if(isRequestHotKey){
            hotPage = 1;
        }
        if (VideoListCategory.Album == category) {
            videoManager.loadAlbumVideos(requestTime, albumId, page, getPageSize(), isRequestHotKey);
        } else if (VideoListCategory.Followed == category && !UserManager.getInstance(appContext).isLogin()) {
            videoManager.loadRecommendTopicAndUser(true, null, true, 0);
        } else {
            if (isRequestHotKey) {
                videoManager.firstLoadRemoteVideos(getPageSize(), requestTime, category, videoTag, userId);
            } else {
                int pageNum;
                if(category == VideoListCategory.Hot){
                    pageNum = hotPage;
                }else {
                    pageNum = 1;
                }
                videoManager.refreshRemoteVideos(pageNum, getPageSize(), requestTime, category, videoTag, userId);
            }
        }
        // Re-arms load-more and lets both recommendation placeholders be inserted again into the
        // new list.
        videoListView.setPullLoadEnableWithData(true);
        hotRecommendInserted = false;
        userRecommendInserted = false;

        // The stat is "open" for the first load and "refresh" for a pull refresh.
        LoadMoreStat refreshStat = new LoadMoreStat(pageName, "", isRequestHotKey?"open":"refresh");
        ActivityLauncher.report(appContext, refreshStat);
    }

    /**
     * Picks the row to auto-play, in positions without headers: the second visible row when at
     * least three rows are visible, otherwise the first; when end equals getCount() - 1, end
     * itself. Example with one header, first visible 3 and last visible 5: start 2, end 4, next 3
     * < 4, so 3 is returned unless 4 equals getCount() - 1.
     */
    private int getCenterPosition() {
        int start = Math.max(videoListView.getFirstVisiblePosition() - videoListView.getHeaderViewsCount(), 0);
        int end = videoListView.getLastVisiblePosition() - videoListView.getHeaderViewsCount();
        int nextPos = start + 1;
        int center = nextPos < end ? nextPos : start;
        return end == videoListView.getCount() - 1 ? end : center;
    }

    /**
     * ShareRank pages hold 15 items, every other category 10.
     */
    private int getPageSize() {
        return VideoListCategory.ShareRank == category ? 15 : 10;
    }

    /**
     * Empty state for the viewer's own lists. Offline it also shows a toast; the uploads list
     * shows the button, the liked list does not. The layout is made visible first, but each branch
     * hides it again when videos is non-empty.
     */
    private void showMyEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showEmptyMessage(videos.isEmpty(), R.string.user_no_net_video_tip);
            ToastUtils.show(activity, R.string.user_no_net_video_tip);
        } else {
            if (VideoListCategory.OwnLiked == category) {
                showEmptyMessage(videos.isEmpty(), R.string.user_no_liked_video_tip);
            } else {
                showEmptyStateWithIcon(videos.isEmpty(), R.string.user_no_upload, R.drawable.icon_empty, true);
            }
        }
    }

    /**
     * Same as showMyEmptyState for someone else's lists, using the other-user wording and never
     * showing the button.
     */
    private void showOtherEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showEmptyMessage(videos.isEmpty(), R.string.user_no_net_video_tip);
            ToastUtils.show(activity, R.string.user_no_net_video_tip);
        } else {
            if (VideoListCategory.OtherLiked == category) {
                showEmptyMessage(videos.isEmpty(), R.string.other_user_no_liked_video_tip);
            } else {
                showEmptyMessage(videos.isEmpty(), R.string.user_no_upload);
            }
        }
    }

    /**
     * Returns the visible row at getCenterPosition() whose video needs a follow, or null; the
     * FollowEvent handler uses it to play or stop that row.
     */
    private ShortVideoItemView findEncryptedItemView() {
        int pos = getCenterPosition();
        int childCount = videoListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = videoListView.getChildAt(i);
            if (child instanceof ShortVideoItemView) {
                ShortVideoItemView view = (ShortVideoItemView) child;
                ShortVideo shortVideo = view.getShortVideo();
                // encrypt type 1: visible after following the uploader
                if (null != shortVideo && view.getPosition() == pos && shortVideo.encryptType == 1) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * pos is ignored; the list always jumps to its first row and resets its header.
     */
    @Override
    public void scrollToTop(int pos) {
        if (videoListView != null) {
            videoListView.setSelection(0);
            videoListView.resetHeader();
        }
    }

    /**
     * Stores view as currentItemView before dispatching, since likeVideo reads it. Actions are the
     * ids of the clicked views; unknown ids are ignored.
     */
    @Override
    public void onItemAction(int action, final ShortVideo video, final ShortVideoItemView view) {
        this.currentItemView = view;
        switch (action) {
            case R.id.video_share:
                showShareDialog(video);
                break;
            case R.id.video_more:
                showMoreDialog(video);
                break;
            case R.id.video_like:
                likeVideo(video);
                break;
            case R.id.ll_praise:
                praiseComment(video);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the list and wires every listener. It starts in the loading state with pull refresh
     * and load-more off; the first load response turns them on. It reads category and activity, so
     * onCreate must have run first.
     */
    @Override
    protected void initView(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        rootView = (FrameLayout) view;
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        emptyLayout.setVisibility(View.GONE);
        emptyButton = (Button) rootView.findViewById(R.id.empty_btn);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_iv);
        emptyMessage = (TextView) rootView.findViewById(R.id.empty_msg);
        emptyProgress = (ProgressBar) rootView.findViewById(R.id.empty_loading_progress);
        showEmptyState(true, R.string.file_loading);

        toastView = (ToastTextView) rootView.findViewById(R.id.toast);
        toastView.setLocationMode(1);

        videoListView = (RefreshListView) rootView.findViewById(R.id.video_list);
        videoListView.setRefreshingText(R.string.file_loading);
        videoListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        videoListView.setPullRefreshEnable(false);
        videoListView.setPullLoadEnable(false);
        ViewCompat.setNestedScrollingEnabled(videoListView, true);

        // videoAdapter is the list's adapter until a RecommendListEvent swaps in recommendAdapter.
        videoAdapter = new VideoListAdapter(activity, videoListView, this, category);
        videoAdapter.setOnVideoReplayListener(this);
        videoAdapter.setOnItemPlayListener(this);
        videoAdapter.setOnItemActionListener(this);

        if(category == VideoListCategory.Hot){
            videoAdapter.setHotMode(true);
        }else {
            videoAdapter.setHotMode(false);
        }

        videoListView.setAdapter(videoAdapter);
        videoListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            // Pull refresh stops every player, lets every video ask for recommendations again, and
            // refreshes without resetting hotPage.
            @Override
            public void onRefresh() {
                PlayerManager.getInstance().stopAll();
                recommendedVideoIds.clear();
                refreshVideos(false);
            }

            @Override
            public void onLoadMore() {
                // A load-more request is ignored while one is already in flight.
                if (!loadingMore) {
                    loadMoreVideos(lastRowKey);
                }
            }
        });
        videoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (null != videoAdapter) {
                    videoAdapter.setScrollState(scrollState);
                }
                // When scrolling stops with auto-play on, the centred row plays unless it is
                // already running, the page is paused, or it equals currentPosition while nothing
                // is running; in those cases currentPosition just follows the centre.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState && MobileDataConfig.isAutoPlay()) {
                    int currentCenter = getCenterPosition();
                    ShortVideoItemView currentCenterView = videoAdapter.getItemView(currentCenter);
                    int runningPosition = videoContainer.getPlayingPosition();
                    boolean positionChanged = Math.abs(currentPosition - currentCenter) == 0 && runningPosition == -1;
                    Logger.d("VIDEO-AUTO", "scroll play: (" + currentCenter + ")" + runningPosition + "/" + currentPosition + " : "
                            + positionChanged);
                    if (currentCenterView != null && currentCenter != runningPosition
                            && (!positionChanged && !paused)) {
                        playVideoAt(currentCenterView, 0, currentCenter, true);
                    } else {
                        currentPosition = currentCenter;
                    }

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                videoContainer.onScrolled();
            }
        });
        videoAdapter.setOnVideoClickListener(new VideoListAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(View view, int position, ShortVideo video, ShortVideoItemView itemView) {
                if (null != itemView) {
                    // A tap on the row already playing at that position is ignored, so the video
                    // does not restart.
                    if (itemView != videoContainer.getPlayingVideoItemView() || videoContainer.getPlayingPosition() != position) {
                        currentPosition = position;
                        playVideoAt(itemView, 0, position, false);
                    }
                }
            }
        });
        videoAdapter.setOnEncryptClickListener(new VideoListAdapter.OnEncryptClickListener() {
            @Override
            public void onEncryptClick(ShortVideo video, ShortVideoItemView view) {
                // Type 0 needs nothing. Type 1 stores the video and either starts a login (request
                // 102, follow after the result) or follows the uploader at once; playback then
                // comes from the FollowEvent handler. Type 2 needs only a login (request 101) and
                // plays at once when already logged in. Any other type shows a not-supported
                // notice.
                switch (video.encryptType) {
                    case 0:
                        break;
                    case 1: // follow the uploader to watch
                        pendingVideo = video;
                        if (!UserManager.getInstance(activity).isLogin()) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("loginByOneType", "wechat");
                            startActivityForResult(intent, 102);
                            ActivityLauncher.report(activity, new LoginRequestStat("2"));
                        } else {
                            UserInfoManager.getInstance(activity).follow(video.userId, -1, pageName, "ugc");
                        }
                        break;
                    case 2: // log in to watch
                        if (!UserManager.getInstance(activity).isLogin()) {
                            pendingVideo = video;
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("loginByOneType", "wechat");
                            startActivityForResult(intent, 101);
                            ActivityLauncher.report(activity, new LoginRequestStat("1"));
                        } else {
                            playVideoAt(view, 0, view.getPosition(), false);
                        }
                        break;
                    default:
                        DensityUtil.showEncryptNotSupported(activity);
                        break;
                }
            }
        });
        videoContainer = (VideoFrameLayout) rootView.findViewById(R.id.video_container_layout);
        videoContainer.getViewShareView().setShareItemListener(new VideoShareView.ShareItemListener() {
            @Override
            public void onItemSelected(VideoShareView view, int id) {
                // This share view belongs to the player, so it shares videos[currentPosition], the
                // item last played; an out-of-range index shares nothing.
                if (currentPosition < 0 || currentPosition >= videos.size()) {
                    return;
                }
                ShareResources.animateIcon(view.getShareIcon());
                shareVideo(id, videos.get(currentPosition), true);
            }
        });
        videoContainer.setListView(videoListView);
        videoContainer.setOnFullscreenListener(this);
        videoContainer.setCategory(category);

        // Progress-based recommendations are wired only for the Followed, Hot and New feeds.
        if (VideoListCategory.Followed == category || VideoListCategory.Hot == category
                || VideoListCategory.New == category) {
            videoContainer.setPlayPageCallback(new VideoFrameLayout.PlayPageCallbackAdapter() {
                @Override
                public void onProgress(long currentProgress, long totalProgress) {
                    ShortVideo playingVideo = videoContainer.getPlayingVideo();
                    // recommend videos: progress >= 40%, if the video already recommend videos, not recommend
                    if (playingVideo != null && !recommendedVideoIds.contains(playingVideo.videoId) && playingVideo.recommendLevel < 3) {
                        // Fires once the player passes 40%: totalProgress * 40 <= currentProgress
                        // * 100. With total 30000 and current 12000, 1200000 <= 1200000 triggers.
                        // Adding the id stops repeat requests for this video; recommendLevel 3 or
                        // higher never triggers.
                        if (totalProgress > 0 && currentProgress > 0 && totalProgress * 40 <= currentProgress * 100) {
                            String referSource = VideoListCategory.Followed == category ? "follow" : (VideoListCategory.Hot == category ? "rec" : "new");
                            // The answer arrives as RecommendVideosLoadedEvent, matched by
                            // category name and video id.
                            videoManager.loadRecommendVideos(playingVideo, videoContainer.getPlayingPosition(), 2, referSource, category.name());
                            recommendedVideoIds.add(playingVideo.videoId);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onShareClick(View v, int type, ShortVideo video) {
        shareVideo(type, video, true);
    }

    @Override
    public void onItemPlay(View view, int position, final ShortVideoItemView itemView) {
        playVideoAt(itemView, 0, position, false);
    }

    /**
     * Builds the preload list: the video to play first, then the entries that follow it, up to
     * VideoConfig's preload count in total and cut at the end of the list. With a count of 3 and
     * index 5 it adds items 6 and 7, three in all; null entries are skipped. The recommendation
     * handler passes a null callback.
     */
    void preloadVideos(ShortVideo shortVideo, int index, ShortVideoInterface.Callback callback) {
        ArrayList<ShortVideoInterface.VideoItem> list = new ArrayList<>();
        list.add(new ShortVideoInterface.VideoItem(shortVideo.videoUrl, shortVideo.gcid, shortVideo.title, (int) shortVideo.length));

        int conut = VideoConfig.getPreloadCount(activity.getApplicationContext());
        for (int i = index + 1; i < index + conut && i < videos.size(); i++) {
            ShortVideo video = videos.get(i);
            if (video != null) {
                list.add(new ShortVideoInterface.VideoItem(video.videoUrl, video.gcid, video.title, (int) video.length, 6));
            }
        }
        shortVideoInterface.preload(list, callback);
    }

    /**
     * Streams the original URI straight through the container, bypassing the downloader.
     */
    void playVideoWithUri(ShortVideoItemView view, Uri uri, long position, String videoTitle, int listPosition) {
        videoContainer.playVideo(view, uri, position, videoTitle, listPosition, true);
        Logger.d("ShortVideoFragment", "play title=" + videoTitle + ", origin url=" + uri.toString());
    }

    /**
     * Hides the list behind the fullscreen player; only a user-started fullscreen forces
     * landscape, and the event is forwarded to the activity when it listens.
     */
    @Override
    public void onEnterFullscreen(boolean fromUserAction) {
        videoListView.setVisibility(View.GONE);
        if (fromUserAction) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (null != fullscreenListener) {
            fullscreenListener.onEnterFullscreen(fromUserAction);
        }
    }

    /**
     * For the New, Hot and Followed feeds inside MainActivity, counts as selected only while the
     * activity's current fragment is a HomepageFragment; every other case counts as selected.
     */
    @Override
    protected boolean isTabSelected() {
        if ((VideoListCategory.New == category || VideoListCategory.Hot == category
                || VideoListCategory.Followed == category)
                && null != activity && activity instanceof MainActivity) {
            Fragment f = ((MainActivity) activity).getCurrentFragment();
            return null != f && f instanceof HomepageFragment;
        }
        return true;
    }

    /**
     * With the downloader ready, the interface is created on first use, the current and following
     * items are queued for preload, and the callback plays the returned local path on the UI
     * thread, skipped if the fragment is no longer attached. Otherwise any download is stopped and
     * the original URI streamed.
     */
    void playVideoWithDownloader(final ShortVideoItemView view, final Uri uri, final long position, final String videoTitle, final int listPosition) {
        if (VideoPlayerManager.getInstance().isDownloaderReady()) {
            if (shortVideoInterface == null) {
                // Built once and kept in the field, so later plays and recommendation preloads
                // reuse it.
                shortVideoInterface = ShortVideoInterface.create(appContext, 100 * 1024 * 1024, AppConfig.appId, AppConfig.appSecret);
            }
            final ShortVideo shortVideo = view.getShortVideo();
            preloadVideos(shortVideo, listPosition, new ShortVideoInterface.Callback() {
                @Override
                public void onResult(final String localPath, final ShortVideoTask.STATUS status) {
                    Activity currentActivity = getActivity();
                    if (null != currentActivity) {
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoContainer.playVideo(view, Uri.parse(localPath), position, videoTitle, listPosition, true, true, status);
                                Logger.d("ShortVideoFragment", "play title=" + shortVideo.title + ", downlaodlib url=" + localPath + ", status = " + String.valueOf(status));
                            }
                        });
                    }
                }
            });
        } else {
            VideoPlayerManager.getInstance().stopDownload();
            playVideoWithUri(view, uri, position, videoTitle, listPosition);
        }
    }

    /**
     * Shows the list again and always forces sensor portrait, however fullscreen was entered.
     */
    @Override
    public void onExitFullscreen(boolean fromUserAction) {
        videoListView.setVisibility(View.VISIBLE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (null != fullscreenListener) {
            fullscreenListener.onExitFullscreen(fromUserAction);
        }
    }


    /**
     * Runs each time the page becomes visible; paused is cleared first so later auto-play checks
     * pass. The first time, the listed categories load videos and the home feeds create their
     * header after the request is sent, so updateVideoList can attach it when the answer arrives.
     */
    @Override
    public void onUserVisible(boolean firstVisible) {
        Logger.d("ShortVideoFragment", "onUserVisible first=" + firstVisible);
        super.onUserVisible(firstVisible);
        paused = false;
        if (firstVisible && (VideoListCategory.New == category || VideoListCategory.Hot == category
                || VideoListCategory.Followed == category || VideoListCategory.Album == category
                || VideoListCategory.ShareRank == category)) {
            loadVideosOnEnter(true);
        }
        if (VideoListCategory.New == category || VideoListCategory.Hot == category
                || VideoListCategory.Followed == category) {
            ActivityLauncher.pageShow(appContext, pageName);
        }
        if (firstVisible && (VideoListCategory.New == category || VideoListCategory.Hot == category
                || VideoListCategory.Followed == category)) {
            headerView = new VideoHeaderView(activity);
            if (VideoHeaderView.shouldShow(appContext, category)) {
                headerView.bind(category, VideoListCategory.Hot == category);
            }
        }
        if (null != headerView) {
            headerView.onShow();
        }
        if (videoAdapter != null) {
            videoAdapter.resume();
        }
        // On later returns with auto-play on and nothing playing, the row at currentPosition
        // restarts from 0, unless skipAutoPlay consumes this one return.
        if (!firstVisible && MobileDataConfig.isAutoPlay() && !videoContainer.isPlayStarted()) {
            if (skipAutoPlay) {
                skipAutoPlay = false;
            } else {
                ShortVideoItemView currentView = videoAdapter.getItemView(currentPosition);
                if (currentView != null) {
                    Logger.d("VIDEO-AUTO", "auto play: (" + currentPosition + ")");
                    playVideoAt(currentView, 0, currentPosition, true);
                }
            }
        }
    }

    /**
     * Hides the page: paused blocks pending auto-play, the header and adapter are paused, and
     * stats record the page hide for the home feeds.
     */
    @Override
    public void onUserInvisible(boolean realInvisible) {
        Logger.d("ShortVideoFragment", "onUserInvisible first=" + realInvisible);
        super.onUserInvisible(realInvisible);
        paused = true;
        if (null != headerView) {
            headerView.onHide();
        }
        if (videoAdapter != null) {
            videoAdapter.pause();
        }
        // Playback is stopped, leaving fullscreen first, only when this container's row is the
        // view PlayerManager reports as current.
        if (videoContainer.getPlayingVideoItemView() != null && videoContainer.getPlayingVideoItemView() == PlayerManager.getInstance().getCurrentView()) {
            if (videoContainer.isFullscreen()) {
                videoContainer.exitFullscreen();
            }
            videoContainer.getViewShareView().updateVisibility(false, 1);
            videoContainer.stopPlaying();
        }
        // needRefreshMyVideos is never cleared here, so after one delete every later hide posts
        // the event again.
        if (needRefreshMyVideos) {
            EventBus.getDefault().post(new RefreshMyVideosEvent());
        }
        if (VideoListCategory.Hot == category || VideoListCategory.New == category
                || VideoListCategory.Followed == category) {
            ActivityLauncher.pageHide(appContext, pageName);
        }
    }

    /**
     * Consumes back only to leave fullscreen; otherwise the caller handles it.
     */
    @Override
    public boolean handleBackPressed() {
        if (null != videoContainer && videoContainer.isFullscreen()) {
            videoContainer.exitFullscreen();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_video_list;
    }

    /**
     * Full reload from the first page: the Own lists switch to the logged-in user's id, the
     * loading state is optional, and the New feed also checks for newer videos against the stored
     * last id.
     */
    public void loadVideosOnEnter(boolean showLoading) {
        if (VideoListCategory.Own == category || VideoListCategory.OwnLiked == category) {
            userId = UserManager.getInstance(appContext).getUserId();
        }
        if (showLoading) {
            showEmptyState(true, R.string.file_loading);
        }
        refreshVideos(true);
        if (VideoListCategory.New == category) {
            String lastTimestamp = MobileDataConfig.getLastVideoId();
            videoManager.checkNewVideo(lastTimestamp, true, false);
        }
    }

    /**
     * Refresh asked from outside; ignored while a refresh is already in flight.
     */
    @Override
    public void onRefreshRequested() {
        if (!refreshing) {
            recommendedVideoIds.clear();
            refreshVideos(false);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Clears loadingMore and closes the footer only if it is still spinning.
     */
    public void finishLoadMore() {
        loadingMore = false;
        if (videoListView.isLoadingMore()) {
            videoListView.stopLoadingMore();
        }
    }

    /**
     * Clears refreshing and closes the pull header only if it is still spinning.
     */
    public void finishRefresh() {
        refreshing = false;
        if (videoListView.isRefreshing()) {
            videoListView.stopRefreshing();
        }
    }

    /**
     * Chooses the empty message by network state and category. Offline it returns before any
     * background change. With a network, the Other lists use the "my" wording when the profile
     * belongs to the logged-in user, and the user lists turn the background divider-coloured when
     * videos exist and white when empty.
     */
    public void updateEmptyState() {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showEmptyMessage(videos.isEmpty(), R.string.user_no_net_video_tip);
            return;
        } else if (VideoListCategory.Own == category || VideoListCategory.OwnLiked == category) {
            showMyEmptyState();
            if (!videos.isEmpty()) {
                rootView.setBackgroundResource(R.color.background_divide);
            } else {
                rootView.setBackgroundResource(R.color.white);
            }
        } else if (VideoListCategory.Other == category || VideoListCategory.OtherLiked == category) {
            if (userId == UserManager.getInstance(activity).getUserId()) {
                showMyEmptyState();
            } else {
                showOtherEmptyState();
            }
            if (!videos.isEmpty()) {
                rootView.setBackgroundResource(R.color.background_divide);
            } else {
                rootView.setBackgroundResource(R.color.white);
            }
        } else {
            showEmptyStateWithIcon(videos.isEmpty(), R.string.user_no_video_tip, R.drawable.icon_empty, false);
        }
    }

    /**
     * 101 plays the pending video if it is still on screen after a successful login and clears it;
     * 102 follows its uploader and leaves pendingVideo set, so the FollowEvent handler can play it
     * and clear it. A cancelled login keeps pendingVideo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101: // login requested to watch
                if (resultCode == Activity.RESULT_OK && null != pendingVideo) {
                    playVideoIfVisible(pendingVideo);
                    pendingVideo = null;

                    LoginResultStat loginResultStat = new LoginResultStat("wechat", "1");
                    ActivityLauncher.report(activity, loginResultStat);
                }
                break;
            case 102: // login requested to follow
                if (resultCode == Activity.RESULT_OK && null != pendingVideo) {
                    UserInfoManager.getInstance(activity).follow(pendingVideo.userId, -1, pageName, "ugc");
                    LoginResultStat loginResultStat = new LoginResultStat("wechat", "2");
                    ActivityLauncher.report(activity, loginResultStat);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The arguments must exist: "category" is an ordinal into VideoListCategory (0 when absent),
     * read with the tag, user id and album id. The activity is adopted as fullscreen and share
     * listener when it implements them, and the EventBus registration here pairs with the
     * unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        appContext = activity.getApplicationContext();
        if (activity instanceof VideoFrameLayout.FullscreenListener) {
            fullscreenListener = (VideoFrameLayout.FullscreenListener) activity;
        }
        if (activity instanceof ShareListener) {
            shareListener = (ShareListener) activity;
        }
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("position", 0);
        }
        Bundle bundle = getArguments();
        int type = bundle.getInt("category", 0);
        category = VideoListCategory.values()[type];
        pageName = ShortVideoManager.getVideoListPageName(category);
        videoTag = bundle.getString("video_tag");
        userId = bundle.getLong("userId");
        albumId = bundle.getLong("albumId");
        videoManager = ShortVideoManager.getInstance(activity);
        EventBus.getDefault().register(this);
    }

    /**
     * Playback is stopped and, if the player was fullscreen, portrait is restored so the activity
     * does not stay in landscape.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (videoContainer.getVideoView().isFullscreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        videoContainer.stopPlaying();
    }

    /**
     * Hot only: once users arrived and the list holds at least 16 items, a type 1 placeholder goes
     * in at index 16, together with the users for that row, once per refresh. The adapter receives
     * the list even when nothing was inserted.
     */
    public void onEventMainThread(UserListEvent userListEvent){
        Logger.d("ShortVideoFragment", "UserListEvent ");
        if(VideoListCategory.Hot == category){
            List<UserItem> userItems = userListEvent.users;
            if (null != userItems && userItems.size() > 0 && videos.size() >= 16
                    && !userRecommendInserted) {
                ShortVideo insertVideo = new ShortVideo();
                insertVideo.type = 1;//推荐用户
                videos.add(16, insertVideo);
                userRecommendInserted = true;
                videoAdapter.setRecommendUsers(userItems);
            }
            videoAdapter.setVideos(videos);
        }
    }

    /**
     * Data or user info changes elsewhere only need a redraw of the bound rows.
     */
    public void onEventMainThread(DataChangedEvent event) {
        if (null != videoAdapter) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(UserInfoChangedEvent event) {
        if (null != videoAdapter) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a result of 0 triggers a redraw; the counts were already changed locally.
     */
    public void onEventMainThread(PraiseCommentEvent event) {
        Logger.d("PraiseCommentEvent", "PraiseCommentEvent++++++");
        if (event != null && event.result == 0) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Three steps: a follow started from an encrypted video (from -1001) on a user page plays or
     * stops the centred encrypted row; otherwise a follow of the pending video's uploader reports
     * the outcome, plays the video if still visible and clears pendingVideo; finally every listed
     * video by that user takes the new follow state.
     */
    public void onEventMainThread(FollowEvent event) {
        // -1001: follow triggered from an encrypted video
        if (-1001 == event.from && (category == VideoListCategory.Other || category == VideoListCategory.OtherLiked)) {
            ShortVideoItemView view = findEncryptedItemView();
            if (view != null) {
                // Plays as auto-play only when the follow succeeded and auto-play is on; an
                // unfollow stops the player.
                if (event.followed && MobileDataConfig.isAutoPlay()) {
                    playVideoAt(view, 0, view.getPosition(), true);
                } else {
                    videoContainer.stopPlaying();
                }
            }
        } else if (pendingVideo != null && pendingVideo.userId == event.userId && event.followed) {
            if (event.result == 0) {
                String msg = activity.getString(R.string.video_encrypt_follow_success, pendingVideo.userName);
                ToastUtils.show(activity, msg);
                pendingVideo.isFollowed = true;
                playVideoIfVisible(pendingVideo);
            } else {
                ToastUtils.show(activity, R.string.video_encrypt_follow_fail);
            }
            pendingVideo = null;
        }
        if (videoAdapter != null) {
            for (ShortVideo video : videos) {
                if (video.userId == event.userId) {
                    video.isFollowed = event.followed;
                }
            }
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Comments roll over the player only when the event's page name matches this page and its gcid
     * matches the playing video; an empty list leaves the current comments in place.
     */
    public void onEventMainThread(VideoCommentsEvent event) {
        String pageStr = null == event ? null : event.pageName;
        if (TextUtils.equals(pageStr, pageName)) {
            ShortVideo playingVideo = videoContainer.getPlayingVideo();
            ShortVideo videoFromActivity = playingVideo;
            String currentVideoId = null == videoFromActivity ? null : videoFromActivity.gcid;
            if (TextUtils.equals(null == event ? null : event.gcid, currentVideoId)) {
                List<VideoCommentListResponse.CommentResp> commentList = null == event ? null : event.comments;
                if (null != commentList && !commentList.isEmpty()) {
                    videoContainer.setRollComments(commentList);
                }
            }
        }
    }

    /**
     * Replaces the Followed feed with recommendations: a no-follow header, then topics and users,
     * each under its own header and only when present. A kind not loaded by this event reuses the
     * last list received for it.
     */
    public void onEventMainThread(RecommendListEvent event) {
        if (category != VideoListCategory.Followed) {
            Logger.d("ShortVideoFragment", "not this category, not handle");
            return;
        }

        if (event == null) {
            return;
        }

        // Hides the loading layout; it comes back below only if nothing can be recommended.
        emptyLayout.setVisibility(View.GONE);

        final List<Object> items = new ArrayList<>();
        items.add(RecommendExtra.NO_FOLLOW_HEADER);

        if (event.topicsLoaded) {
            recommendTopics = event.topics;
            if (event.topics != null && !event.topics.isEmpty()) {
                items.add(RecommendExtra.TOPIC_HEADER);
                items.addAll(event.topics);
            }
        } else {
            if (recommendTopics != null) {
                items.add(RecommendExtra.TOPIC_HEADER);
                items.addAll(recommendTopics);
            }
        }

        if (event.usersLoaded) {
            recommendUsers = event.users;
            if (event.users != null && !event.users.isEmpty()) {
                items.add(RecommendExtra.USER_HEADER);
                items.addAll(event.users);
            }
        } else {
            if (recommendUsers != null) {
                items.add(RecommendExtra.USER_HEADER);
                items.addAll(recommendUsers);
            }
        }

        // The adapter is created and attached on the first event and updated in place afterwards;
        // topicAdapterSet tells VideoListLoadedEvent to put videoAdapter back later.
        if (topicAdapterSet && recommendAdapter != null) {
            recommendAdapter.setItems(items);
            recommendAdapter.notifyDataSetChanged();
        } else {
            recommendAdapter = new RecommendAdapter(getActivity());
            recommendAdapter.setItems(items);
            videoListView.setAdapter(recommendAdapter);
        }
        topicAdapterSet = true;

        // Load-more pages by the last topic key or the last user id; with an empty list it starts
        // from null or 0.
        recommendAdapter.setOnLoadMoreListener(new RecommendAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadTopics() {
                String afterKey = (recommendTopics != null && recommendTopics.size() > 0) ? recommendTopics.get(recommendTopics.size() - 1).topicKey : null;
                videoManager.loadRecommendTopicAndUser(true, afterKey, false, 0);
            }

            @Override
            public void onLoadUsers() {
                long afterUid = (recommendUsers != null && recommendUsers.size() > 0) ? recommendUsers.get(recommendUsers.size() - 1).userId : 0;
                videoManager.loadRecommendTopicAndUser(false, null, true, afterUid);
            }
        });

        // The recommendation list can only be pulled to refresh, which runs refreshVideos again.
        videoListView.setPullLoadEnable(false);
        videoListView.setPullRefreshEnable(true);

        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Click positions include list headers, so they are shifted before indexing items;
                // header markers and out-of-range taps do nothing.
                int index = position - videoListView.getHeaderViewsCount();
                if (index >= 0 && index < items.size()) {
                    Object item = items.get(index);
                    if (item instanceof TopicRecommendResponse.ItemInfo) {
                        TopicRecommendResponse.ItemInfo info = (TopicRecommendResponse.ItemInfo) item;
                        Intent intent = new Intent(getActivity(), TopicVideoActivity.class);
                        intent.putExtra("tag", info.topicName);
                        intent.putExtra("pos", index);
                        startActivity(intent);
                    } else if (item instanceof UserRecommendResponse.ItemInfo) {
                        UserRecommendResponse.ItemInfo info = (UserRecommendResponse.ItemInfo) item;
                        OtherUserCenterActivity.start(getActivity(), info.userId);
                    }
                }
            }
        });

        // Any pending refresh or load-more ends here, including a Followed refresh handed over by
        // VideoListLoadedEvent.
        if (refreshing) {
            finishRefresh();
        }
        if (loadingMore) {
            finishLoadMore();
        }

        // Only the no-follow header means nothing to recommend, so the empty state is shown.
        if (items.size() <= 1) {
            updateEmptyState();
        }
    }

    /**
     * Inserts recommended videos right after the one still playing so they come next; the event is
     * dropped for another category, or if the player has moved to another video. The local
     * category and currentPosition shadow the fields: here currentPosition is the container's
     * playing index.
     */
    public void onEventMainThread(RecommendVideosLoadedEvent event) {
        String category = this.category.name();
        if (TextUtils.equals(event.category, category) && event.videoId > 0 && event.videos != null && !event.videos.isEmpty()) {
            ShortVideo currentVideo = videoContainer.getPlayingVideo();
            if (currentVideo != null && currentVideo.videoId == event.videoId) {
                int currentPosition = videoContainer.getPlayingPosition();
                if (currentPosition >= 0 && currentPosition < videos.size()) {
                    videos.addAll(currentPosition + 1, event.videos);
                    videoAdapter.notifyDataSetChanged();

                    // Preloads the newly inserted videos only on wifi and only if the downloader
                    // interface exists from an earlier play.
                    if (AppConfig.isDownloadEnabled() && shortVideoInterface != null
                            && NetworkUtils.isWifiConnected(activity.getApplicationContext())) {
                        preloadVideos(videoContainer.getPlayingVideo(), currentPosition, null);
                    }
                }
            }
        }
    }

    /**
     * Applies an album page only if it answers the latest request for this album.
     */
    public void onEventMainThread(AlbumVideosLoadedEvent event) {
        if (VideoListCategory.Album != category || event.requestTime != requestTime || albumId != event.albumId) {
            Logger.d("ShortVideoFragment", "not current load, not handle");
            return;
        }
        // Pull refresh stays available only after a failure; load-more is enabled when the page
        // returned videos.
        videoListView.setPullRefreshEnable(!event.success);
        if (loadingMore && event.success) {
            videoListView.setPullLoadEnable(event.videos != null && !event.videos.isEmpty());
        }
        if (refreshing) {
            videoListView.setPullLoadEnable(event.videos != null && !event.videos.isEmpty());
        }
        // The activity receives the album info when it implements VideoChangeListener.
        if (event.success && activity instanceof VideoChangeListener) {
            ((VideoChangeListener) activity).onAlbumChanged(event.albumInfo);
        }
        if (event.success) {
            updateVideoList(event.videos);
        }
        if (refreshing) {
            finishRefresh();
        }
        if (loadingMore) {
            finishLoadMore();
        }
        // The empty state is recomputed even after a failure, so a failed first load leaves the
        // loading spinner.
        updateEmptyState();
        // After a first load with auto-play on, waits 1000 ms and then plays row 0 if nothing has
        // started and the page is not paused.
        if (event.firstLoad && MobileDataConfig.isAutoPlay()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    ShortVideoItemView view = null== videoAdapter ? null : videoAdapter.getItemView(0);
                    if (view != null && videoContainer != null && !videoContainer.isPlayStarted() && !paused) {
                        Logger.d("VIDEO-AUTO", "firstPlay: (0)");
                        playVideoAt(view, 0, 0, true);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Counts above 99 read "99+": 120 gives "99+", 7 gives "7", while the plural form still
     * follows the real count.
     */
    public void onEventMainThread(VideoCountEvent event) {
        if (event.success && event.showTip && VideoListCategory.New == category) {
            String countStr = event.count > 99 ? "99+" : String.valueOf(event.count);
            toastView.show(getResources().getQuantityString(R.plurals.remote_video_update, event.count, countStr), true, 2000);
        }
    }

    /**
     * Applies a page of the remote list; responses for an older request or another category are
     * dropped.
     */
    public void onEventMainThread(VideoListLoadedEvent event) {
        List<ShortVideo> list = event.videos;
        if (event.requestTime != requestTime) {
            Logger.d("ShortVideoFragment", "not current load, not handle");
            return;
        } else if (category != null && category != event.category) {
            Logger.d("ShortVideoFragment", "not this category, not handle");
            return;
        } else {
            // Pull refresh is enabled for every category except ShareRank.
            if (category != null && category != VideoListCategory.ShareRank) {
                videoListView.setPullRefreshEnable(true);
            }
            // A load-more updates the load-more state only when it succeeded (result 0); a refresh
            // always does.
            if (loadingMore) {
                if (event.result == 0) {
                    videoListView.setPullLoadEnableWithData(list != null && !list.isEmpty());
                }
            } else if (refreshing) {
                videoListView.setPullLoadEnableWithData(list != null && !list.isEmpty());
            }

            // Measured before updateVideoList, which clears the list on refresh: true when the
            // list was already empty before this refresh.
            boolean isEmpty = refreshing && videos.size() == 0;
            updateVideoList(list);

            // Reports the exposure while the Hot list has just passed one page, at 11 to 21 items
            // with page size 10, which covers the 21 entries after the hot placeholder insert.
            if(VideoListCategory.Hot == category && videos.size() > getPageSize() && videos.size() <= getPageSize()*2 + 1){
                UserInfoManager.getInstance(appContext).reportExposure(3, "daren", "0");//上报达人露出
            }

            // A New refresh over an existing list with no new content shows a short toast saying
            // so.
            if (VideoListCategory.New == category && refreshing && !isEmpty && !event.hasNewContent) {
                toastView.show(getResources().getString(R.string.no_new_content_tip), true, 2000);
            }
            // A successful Followed refresh with no videos switches to recommendations; refreshing
            // stays set until RecommendListEvent finishes it.
            if (event.result == 0 && refreshing && VideoListCategory.Followed == category && videos.isEmpty()) { // 没有关注
                videoManager.loadRecommendTopicAndUser(true, null, true, 0);
            } else {
                // Puts the video adapter back if recommendations were showing.
                if (topicAdapterSet) {
                    videoListView.setAdapter(videoAdapter);
                    topicAdapterSet = false;
                }
                updateEmptyState();
                if (refreshing) {
                    finishRefresh();
                }
                if (loadingMore) {
                    finishLoadMore();
                }
                // && binds tighter than ||: the list ends when the server reports no more (with a
                // result other than -1), or when this page's size equals event.total, in both
                // cases only if some videos exist.
                if (event.result != -1 && !event.hasMore && videos.size() > 0 || list != null && list.size() == event.total && videos.size() > 0) {
                    videoListView.showNoMoreData();
                    videoListView.setPullLoadEnableWithData(false);
                } else {
                    videoListView.setPullLoadEnableWithData(true);
                }
                // A result of -1 always leaves load-more available.
                if (event.result == -1) {
                    videoListView.setPullLoadEnableWithData(true);
                }
                // When the event carries no rowKey and auto-play is on, row 0 plays after 1000 ms
                // if nothing has started and the page is not paused.
                if (event.rowKey == null && MobileDataConfig.isAutoPlay()) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            ShortVideoItemView view = null== videoAdapter ? null : videoAdapter.getItemView(0);
                            if (view != null && videoContainer != null && !videoContainer.isPlayStarted() && !paused) {
                                Logger.d("VIDEO-AUTO", "firstPlay: (0)");
                                playVideoAt(view, 0, 0, true);
                            }
                        }
                    }, 1000);
                }

            }
        }
    }

    /**
     * Applies action results (4 play, 2 share, 3 like, 5 delete, 6 comment praise) to the first
     * video with a matching positive id; a non-zero result changes nothing.
     */
    public void onEventMainThread(VideoActionEvent event) {
        boolean isDataChanged = false;
        if (event.result != 0) {
            return;
        }
        switch (event.action) {
            case 4: // play
                for (ShortVideo entry : videos) {
                    if (entry.videoId > 0 && entry.videoId == event.videoId) {
                        // A play adds one locally, while share and like take the server's count.
                        entry.playNum += 1;
                        isDataChanged = true;
                        break;
                    }
                }
                if (isDataChanged) {
                    videoAdapter.notifyDataSetChanged();
                }
                break;
            case 2: // share
                for (ShortVideo entry : videos) {
                    if (entry.videoId > 0 && entry.videoId == event.videoId) {
                        entry.shareNum = event.count;
                        isDataChanged = true;
                        break;
                    }
                }
                if (isDataChanged) {
                    videoAdapter.notifyDataSetChanged();
                }
                break;
            case 3: // like
                for (ShortVideo entry : videos) {
                    if (entry.videoId > 0 && entry.videoId == event.videoId) {
                        entry.likeNum = event.count;
                        entry.isLiked = true;
                        isDataChanged = true;
                        break;
                    }
                }
                if (isDataChanged) {
                    // A like also refreshes the user info before the redraw.
                    UserInfoManager.getInstance(activity).refresh();
                    videoAdapter.notifyDataSetChanged();
                }
                break;
            case 5: // delete
                if (event.videoId > 0) {
                    // Scans from the end and removes the last entry with this id, announces it
                    // with a VideoOperationEvent of action 2, and marks the page to post
                    // RefreshMyVideosEvent when hidden.
                    for (int i = videos.size() - 1; i >= 0; i--) {
                        ShortVideo video = videos.get(i);
                        if (video.videoId > 0 && video.videoId == event.videoId) {
                            videos.remove(i);
                            isDataChanged = true;
                            needRefreshMyVideos = true;

                            VideoOperationEvent operationEvent = new VideoOperationEvent();
                            operationEvent.action = 2;
                            EventBus.getDefault().post(operationEvent);

                            break;
                        }
                    }
                    if (isDataChanged) {
                        videoAdapter.notifyDataSetChanged();
                        // Emptying the list reloads from scratch; otherwise the cursor moves to
                        // the new last item and the empty state is rechecked.
                        if (videos.isEmpty()) {
                            lastRowKey = null;  // to support refresh when deleted all videos from a friends page
                            loadVideosOnEnter(true);
                        } else {
                            lastRowKey = videos.get(videos.size() - 1).rowKey;
                            updateEmptyState();
                        }
                    }
                }
                break;
            case 6: // praise comment
                for (ShortVideo entry : videos) {
                    if (entry.videoId > 0 && entry.videoId == event.videoId) {
                        // The count rises only if the comment was not yet praised here, so an
                        // earlier optimistic praiseComment is not counted twice.
                        if (entry.comment.cid == event.commentId) {
                            if (!entry.comment.isPraised) {
                                entry.comment.gcount += 1;
                            }
                            entry.comment.isPraised = true;
                            isDataChanged = true;
                            break;
                        }
                    }
                }
                if (isDataChanged) {
                    videoAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the "position" read in onCreate.
        outState.putInt("position", currentPosition);
    }

    /**
     * Marker rows placed in the recommendation list ahead of the no-follow block, the topics and
     * the users.
     */
    public enum RecommendExtra {
        NO_FOLLOW_HEADER, TOPIC_HEADER, USER_HEADER
    }

    /**
     * Implemented by the hosting activity to perform the share; isFromPlayer is true for shares
     * from the player share view or the row share buttons and false from the share dialog.
     */
    public interface ShareListener {
        void onShare(ShortVideo shortVideo, int shareType, boolean isFromPlayer, String pageName, String videoTag);
    }

    /**
     * Implemented by the hosting activity to receive the album info of each successfully loaded
     * album page.
     */
    public interface VideoChangeListener {
        void onAlbumChanged(AlbumInfo albumInfo);
    }
}
