/*
 * Shows one banner as either a muted, looping video or a thumbnail, with an optional row of user
 * info over it. Callers call bind() with a slot and its data, then show() and hide() flip the
 * active flag, and each of the three ends in refreshPlayer(), which chooses video or thumbnail or
 * just stops the player. Playback goes through the shared PlayerManager singleton. When the
 * short-video SDK is on and the item has a gcid, the play URL is fetched asynchronously and
 * applied on the UI thread only if the view is still active and bound to the same data. Taps on
 * the video or thumbnail route to the jump target, and taps on the user row open that user's page.
 */
package com.cyvolio.shortvideo.operation.banner;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.android.shortvideo.ShortVideoInterface;
import com.cyvolio.android.shortvideo.ShortVideoTask;
import com.cyvolio.shortvideo.stat.event.StatBannerClickEvent;
import com.cyvolio.shortvideo.stat.event.StatBannerShowEvent;
import com.cyvolio.shortvideo.stat.event.StatVideoDetailEvent;
import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.stat.StatReporter;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.operation.OperationRouter;
import com.cyvolio.shortvideo.user.UserTypeUtils;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.VideoPlayerManager;
import com.cyvolio.shortvideo.video.player.DiscoveryPlayPageCallback;
import com.cyvolio.shortvideo.video.player.PlayerManager;
import com.cyvolio.shortvideo.video.player.VideoTextureView;
import com.cyvolio.shortvideo.video.player.VideoView;
import com.cyvolio.shortvideo.view.AvatarView;

import java.util.ArrayList;

public class VideoBannerView extends FrameLayout implements View.OnClickListener {
    /**
     * Cast to Activity in the play-URL callback, so the SDK path needs this view built with an
     * Activity context, or the cast throws ClassCastException.
     */
    private Context context;

    private ShortVideo shortVideo;
    /**
     * Created lazily on the first SDK request and then reused for every later bind.
     */
    private ShortVideoInterface shortVideoInterface;
    private VideoView videoView;
    private ImageView thumbView;
    private View userInfoView;
    private AvatarView avatarView;
    private TextView nameView;
    private TextView descView;

    private VideoBannerPosition position;
    private VideoBannerData data;
    /**
     * Set by show() and cleared by hide(); refreshPlayer() only plays while this is true.
     */
    private boolean active = false;
    /**
     * Saved by hide() when the video is playing and passed to the video view by the next
     * startPlay(); bind() leaves it as it is.
     */
    private long seekPos = 0;
    /**
     * bind() sets this to null so that the next startPlay() builds a callback around the new
     * ShortVideo.
     */
    private VideoView.PlayPageCallback playPageCallback;

    public VideoBannerView(Context context) {
        this(context, null);
    }

    public VideoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * The uri, autoPlay and status go to the PlayerManager, while the video view itself is given
     * the banner's play URL as its content URI.
     */
    private void startPlay(Uri uri, boolean autoPlay, ShortVideoTask.STATUS status) {
        // PlayerManager is a process-wide singleton, so it is reset before this banner's settings
        // are applied to it.
        PlayerManager.getInstance().reset();
        PlayerManager.getInstance().setUri(uri);
        PlayerManager.getInstance().setAutoPlay(autoPlay);
        PlayerManager.getInstance().setStatus(status);

        // Created on the first play after each bind(), capturing that bind's ShortVideo.
        if (playPageCallback == null) {
            playPageCallback = new DiscoveryPlayPageCallback(context.getApplicationContext(), shortVideo, "discovery", true, "");
        }
        // Banner playback loops and is muted, shows no loading indicator, ignores the volume keys
        // and starts from the position that hide() saved.
        videoView.setLoopedPlay(true);
        videoView.setLoadingEnable(false);
        videoView.setSeekPos(seekPos);
        videoView.setVolumeKeyEnable(false);
        videoView.setVideoVolume(false);
        videoView.setScaleType(VideoTextureView.ScaleType.CENTER_CROP);
        videoView.setContentUri(Uri.parse(data.getPlayUrl()));
        videoView.setPlayPageCallback(playPageCallback);
        videoView.play();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's children directly under this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.operation_video_banner_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        videoView = (VideoView) findViewById(R.id.video_view);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        userInfoView = findViewById(R.id.user_info);
        avatarView = (AvatarView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        descView = (TextView) findViewById(R.id.tv_desc);

        // All five views share one listener, and onClick() tells them apart by view id.
        videoView.setOnClickListener(this);
        thumbView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        descView.setOnClickListener(this);
    }

    private void bindUserInfo() {
        if (data.getUserId() > 0) { // 绑定了用户信息
            userInfoView.setVisibility(VISIBLE);
            nameView.setText(data.getUserName());
            // An empty description falls back to the no_user_desc string resource, so the line is
            // never blank.
            descView.setText(!TextUtils.isEmpty(data.getUserDesc()) ? data.getUserDesc() : context.getString(R.string.no_user_desc));
            if (!TextUtils.isEmpty(data.getUserHeader())) {
                avatarView.setAvatar(data.getUserHeader());
            } else {
                avatarView.setAvatar(R.drawable.default_head_icon);
            }
            // The badge comes from the whole userTypes array, which may be null if it was never
            // set.
            avatarView.setUserType(UserTypeUtils.resolveUserType(data.getUserTypes()));
        } else {
            userInfoView.setVisibility(GONE);
        }
    }

    /**
     * Picks one of three outcomes: play the video, show the thumbnail, or, when inactive or
     * unbound, only reset the player.
     */
    private void refreshPlayer() {
        if (active && data != null) { // 需要播放视频
            // The video plays only on Wi-Fi and with a play URL; mobile data or an empty URL gives
            // the thumbnail.
            if (NetworkUtils.isWifiConnected(context.getApplicationContext()) && !TextUtils.isEmpty(data.getPlayUrl())) { // 满足条件时播放视频
                thumbView.setVisibility(GONE);
                videoView.setVisibility(VISIBLE);

                // 发送事件统计
                StatReporter.sendEvent(context.getApplicationContext(), StatVideoDetailEvent.create(data, "discovery"));

                // A video that is already playing is left alone, so calling show() or bind() again
                // does not restart it; a stopped player is reset and then started again.
                if (videoView.getPlayer() == null || !videoView.isPlaying()) {
                    if (videoView.getPlayer() != null) {
                        videoView.reset();
                    }
                    final Uri uri = Uri.parse(data.getPlayUrl());
                    // The SDK path needs both the global switch and a non-empty gcid; if either is
                    // missing, the play URL is used as it is.
                    if (AppConfig.isShortVideoSdkEnabled() && !TextUtils.isEmpty(data.getGcid())) {
                        if (VideoPlayerManager.getInstance().isEnabled()) {
                            if (shortVideoInterface == null) {
                                // Created once with the app context and the app key and secret
                                // from AppConfig.
                                shortVideoInterface = ShortVideoInterface.create(context.getApplicationContext(),
                                        104857600L, AppConfig.appKey, AppConfig.appSecret);
                            }
                            ArrayList<ShortVideoInterface.VideoItem> list = new ArrayList<>();
                            list.add(new ShortVideoInterface.VideoItem(data.getPlayUrl(), data.getGcid(), "", (int) data.getLength()));
                            // Captures the data in use when the request is made; the callback
                            // compares it by reference to spot a rebind.
                            final VideoBannerData requestData = data;
                            shortVideoInterface.requestPlayUrls(list, new ShortVideoInterface.PlayUrlCallback() {
                                @Override
                                public void onPlayUrl(final String url, final ShortVideoTask.STATUS status) {
                                    ((Activity)context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Stale answers are dropped: if hide() ran, or bind()
                                            // swapped in other data before the URL arrived,
                                            // nothing starts.
                                            if (active && data == requestData) {
                                                startPlay(Uri.parse(url), true, status);
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // With the VideoPlayerManager disabled, it is paused and the banner
                            // plays the plain URL with autoPlay off and no status.
                            VideoPlayerManager.getInstance().pause();
                            startPlay(uri, false, null);
                        }
                    } else {
                        startPlay(uri, false, null);
                    }
                }
            } else { // 显示视频封面
                // The thumbnail branch stops any player first, so the video and the image are
                // never both live.
                if (videoView.getPlayer() != null) {
                    videoView.reset();
                }
                videoView.setVisibility(GONE);
                thumbView.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(data.getThumbUrl())) {
                    // Glide caches the thumbnail on disk with DiskCacheStrategy.ALL and uses
                    // default_video_bg as its fallback drawable.
                    Glide.with(context).load(data.getThumbUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .a()
                            .a(R.drawable.default_video_bg)
                            .into(thumbView);
                } else {
                    // An empty thumbnail URL shows the default background.
                    thumbView.setImageResource(R.drawable.default_video_bg);
                }
            }
        } else {
            // Inactive or unbound: the player is reset, but neither view's visibility is changed.
            if (videoView.getPlayer() != null) {
                videoView.reset();
            }
        }
    }

    /**
     * Works only on a change from hidden to shown, so repeated calls send one show event; if data
     * is set, position must also be set, which bind() does.
     */
    public void show() {
        if (!active) {
            active = true;

            // 显示统计事件
            if (data != null) {
                StatReporter.sendEvent(context.getApplicationContext(), new StatBannerShowEvent(position.getPositionId(), "banner", data.getId() + ""));
            }

            refreshPlayer();
        }
    }

    /**
     * Data must not be null, since it is read right away; rebinding while active refreshes at
     * once, because the active flag is not checked here.
     */
    public void bind(VideoBannerPosition position, VideoBannerData data) {
        this.position = position;
        this.data = data;

        shortVideo = new ShortVideo();
        shortVideo.videoId = this.data.getVideoId();
        shortVideo.videoUrl = this.data.getPlayUrl();
        shortVideo.thumbUrl = this.data.getThumbUrl();
        playPageCallback = null;

        bindUserInfo();

        refreshPlayer();
    }

    public void hide() {
        if (active) {
            active = false;

            // The position is saved before refreshPlayer() resets the player, because after the
            // reset it would be gone.
            if (videoView.getPlayer() != null && videoView.isPlaying()) {
                seekPos = videoView.getCurrentPosition();
            }
            refreshPlayer();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes the click to VdsAgent before dispatching it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.video_view:
            case R.id.iv_thumb:
                if (data != null) {
                    // Routes by jump type and URL, then logs a click with the slot's position id
                    // and the banner id as a string.
                    OperationRouter.route(context, data.getJumpType(), data.getJumpUrl(), "");
                    StatReporter.sendEvent(context.getApplicationContext(), new StatBannerClickEvent(position.getPositionId(), "banner", data.getId() + ""));
                }
                break;
            case R.id.avatar:
            case R.id.tv_name:
            case R.id.tv_desc:
                if (data != null) {
                    // Opens the page for data's userId even when the user row is hidden.
                    OtherUserCenterActivity.open(context, data.getUserId());
                }
                break;
        }
    }
}
