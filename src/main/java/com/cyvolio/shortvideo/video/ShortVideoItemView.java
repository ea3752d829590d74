/*
 * Renders one entry of a short-video list. The constructor inflates the item layout and sizes the
 * video frame to a 16:9 box across the screen width. bind then fills every child view from a
 * ShortVideo, for a given list position and category. isEncryptedForUser decides whether the
 * current user is locked out of the video. bind uses that answer to overlay the thumbnail and show
 * the lock panel, and onClick checks it again before forwarding a click to the listeners the
 * adapter sets. The bound video and position stay in fields, so clicks and the replay and share
 * callbacks always report the item from the latest bind, which must therefore run before the view
 * takes clicks.
 */
package com.cyvolio.shortvideo.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.activity.TopicVideoActivity;
import com.cyvolio.shortvideo.adapter.VideoListAdapter;
import com.cyvolio.shortvideo.model.ImageLoader;
import com.cyvolio.shortvideo.model.ShareResources;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.DurationFormatter;
import com.cyvolio.shortvideo.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.utils.ToastUtils;
import com.cyvolio.shortvideo.video.player.VideoShareView;
import com.cyvolio.shortvideo.view.AvatarView;
import com.cyvolio.shortvideo.view.ThumbOverlayTransformation;
import com.cyvolio.shortvideo.view.ThumbTransformation;

public class ShortVideoItemView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private View divider;
    private View albumIntroLayout;
    private TextView albumIntroView;
    private View topLayout;
    private TextView topNumView;
    private AvatarView avatarView;
    private TextView userNameView;
    private TextView rejectView;
    private TextView playNumView;
    private ViewGroup videoContainer;
    private ImageView thumbView;
    private View playView;
    private TextView titleView;
    public TextView lengthView;
    private View shareButton;
    private TextView shareTitleView;
    private ImageView shareIconView;
    public View likeView;
    public TextView likeTitleView;
    public View likeIconView;
    private View moreButton;
    private VideoShareView shareView;
    private View recommendTips;
    /**
     * Set once in initView to the screen width and 9/16 of it; used as the decode size when the
     * thumbnail is taken from a local video file.
     */
    private int thumbWidth = 0;
    private int thumbHeight = 0;

    /**
     * Read only by the title's topic-tag spans: while it is true, tapping a tag does not open the
     * topic screen. It changes only through setHasPlay.
     */
    boolean hasPlay = false;
    private View encryptLayout;
    private ImageView encryptIcon;
    private TextView encryptText;
    private TextView encryptButton;

    private TextView commentCountView;
    /**
     * Model from the latest bind; bind may write zeros into its like, comment and share counts.
     */
    ShortVideo shortVideo;

    /**
     * List position from the latest bind, passed to the click and replay listeners.
     */
    private int position;

    private FrameLayout videoFrame;
    private VideoListAdapter.OnVideoOperationListener operationListener;
    private VideoListAdapter.OnCommentOperationListener commentOperationListener;
    private VideoListAdapter.OnVideoShareListener shareListener;
    private VideoListAdapter.OnVideoReplayListener rePlayListener;
    private VideoListAdapter.OnVideoClickListener videoClickListener;
    private VideoListAdapter.OnVideoEncryptClickListener encryptClickListener;

    private View operationView;
    private View userContainer;

    public ShortVideoItemView(Context context) {
        this(context, null);
    }

    public ShortVideoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Picks the rank badge for a zero-based position. Positions 0, 1 and 2 get their own
     * backgrounds and later positions share a fourth. The exception is TagHot past position 9,
     * which returns 0, and bind reads 0 as no badge. For example, TagHot at position 10 gives 0
     * while ShareRank at position 10 gives bg_top4.
     */
    private int getTopBackground(int position, VideoListCategory category) {
        int background = 0;
        if (position > 9 && category == VideoListCategory.TagHot) {
            background = 0;
        } else {
            switch (position) {
                case 0:
                    background = R.drawable.bg_top1;
                    break;
                case 1:
                    background = R.drawable.bg_top2;
                    break;
                case 2:
                    background = R.drawable.bg_top3;
                    break;
                default:
                    background = R.drawable.bg_top4;
                    break;
            }
        }
        return background;
    }



    /**
     * Toasts why a locked video can't be used, grouping encryptType the same way
     * isEncryptedForUser does. Type 0 leaves messageId at -1, so the check below shows nothing.
     */
    private void showEncryptTip(ShortVideo video) {
        int messageId = -1;
        switch (video.encryptType) {
            case 0:
                break;
            case 1:
                messageId = R.string.video_operation_need_fans;
                break;
            case 2:
                messageId = R.string.video_operation_need_login;
                break;
            default:
                messageId = R.string.video_operation_need_upgrade;
                break;
        }

        if (messageId > 0) {
            ToastUtils.show(context, messageId);
        }
    }

    /**
     * inflate with attachToRoot true adds the layout under this view and returns this view. So
     * view.findViewById and the bare findViewById calls below search the same tree.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_short_video, this, true);
        divider = view.findViewById(R.id.divide);

        albumIntroLayout = view.findViewById(R.id.album_intro_layout);
        albumIntroView = (TextView) view.findViewById(R.id.album_intro);

        topLayout = view.findViewById(R.id.top);
        topNumView = (TextView) view.findViewById(R.id.top_num);
        avatarView = (AvatarView) view.findViewById(R.id.user_avatar);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        rejectView = (TextView) view.findViewById(R.id.reject);
        playNumView = (TextView) view.findViewById(R.id.play_num);
        videoContainer = (ViewGroup) view.findViewById(R.id.video_view);
        thumbView = (ImageView) view.findViewById(R.id.video_thumb);
        playView = view.findViewById(R.id.video_play);
        titleView = (TextView) view.findViewById(R.id.video_title);
        lengthView = (TextView) view.findViewById(R.id.video_length);
        shareButton = view.findViewById(R.id.video_share);
        shareTitleView = (TextView) view.findViewById(R.id.title_video_share);
        shareIconView = (ImageView) view.findViewById(R.id.icon_video_share);
        likeView = view.findViewById(R.id.video_like);
        likeTitleView = (TextView) view.findViewById(R.id.title_video_like);
        likeIconView = view.findViewById(R.id.iv_video_like);
        moreButton = view.findViewById(R.id.video_more);
        recommendTips = view.findViewById(R.id.recommend_tips);

        videoFrame = (FrameLayout) findViewById(R.id.video_frame);

        encryptLayout = findViewById(R.id.encrypt_layout);
        encryptIcon = (ImageView) findViewById(R.id.encrypt_icon);
        encryptText = (TextView) findViewById(R.id.encrypt_text);
        encryptButton = (TextView) findViewById(R.id.encrypt_btn);

        // The frame height is 9/16 of the screen width. For example, a 1080-pixel-wide screen
        // gives (int)(1080 * 9 / 16) = 607 pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int thumbHeight = (int) (dm.widthPixels * 9f / 16f);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, thumbHeight);
        videoFrame.setLayoutParams(params);
        this.thumbWidth = dm.widthPixels;
        this.thumbHeight = thumbHeight;

        // The share/replay overlay is added last inside the video frame, so it draws above the
        // frame's own children; setPlayed and bind decide when it is visible.
        shareView = new VideoShareView(context);
        videoFrame.addView(shareView);

        videoFrame.setOnClickListener(this);

        operationView = view.findViewById(R.id.video_operation);
        // Passing null still marks the bar clickable, so taps on its empty areas stop there
        // instead of reaching the parent.
        operationView.setOnClickListener(null);
        commentCountView = (TextView) view.findViewById(R.id.tv_video_comment_count);
        view.findViewById(R.id.view_space).setOnClickListener(this);
        view.findViewById(R.id.ll_video_comment_icon).setOnClickListener(this);//对视频评论点击
        userContainer = view.findViewById(R.id.video_user_container);
        userContainer.setOnClickListener(this);
    }

    /**
     * Hides the action bar, author row, title and divider. bind later restores only the title's
     * visibility, from position; the other three stay hidden for as long as this view is reused.
     */
    public void hideOperationViews() {
        operationView.setVisibility(GONE);
        userContainer.setVisibility(GONE);
        titleView.setVisibility(GONE);
        divider.setVisibility(GONE);
    }

    /**
     * Must be called every time the view is reused for a new item. It also replaces the replay and
     * share-item listeners on shareView with ones that read this view's current fields.
     */
    public void bind(ShortVideo video, int position, VideoListCategory category, boolean showTopIcon) {
        shortVideo = video;
        this.position = position;
        UserManager userManager = UserManager.getInstance(context.getApplicationContext());
        // A user id of 0 or below never counts as owner, even when video.userId holds the same
        // value.
        boolean isOwner = userManager.getUserId() > 0 && userManager.getUserId() == video.userId;
        boolean encrypted = isEncryptedForUser(video);

        if (isOwner) {
            // For the owner's own video with status -1, the like, comment and share counts are
            // zeroed on the model object itself. Any other holder of that ShortVideo sees the
            // zeros too, and the counters below fall back to their action labels.
            if (video.status == -1) {
                shortVideo.likeNum = 0l;
                shortVideo.commentCount = 0l;
                shortVideo.shareNum = 0l;
            }
        }

        if (!TextUtils.isEmpty(video.introduction) && VideoListCategory.Album == category) {
            albumIntroLayout.setVisibility(VISIBLE);
            albumIntroView.setText(video.introduction);
        } else {
            albumIntroLayout.setVisibility(GONE);
        }

        // The badge shows for TagHot only when showTopIcon is set, and for ShareRank in every
        // case. The number shown is position + 1, so position 0 reads "1".
        if ((VideoListCategory.TagHot == category && showTopIcon) || VideoListCategory.ShareRank == category) {
            int background = getTopBackground(position, category);
            if (background > 0) {
                topLayout.setVisibility(View.VISIBLE);
                topLayout.setBackgroundResource(background);
                topNumView.setText(String.valueOf(position + 1));
            } else {
                topLayout.setVisibility(GONE);
            }
        } else {
            topLayout.setVisibility(GONE);
        }

        //在个人空间中，作者头像和名字不可点击
        if (VideoListCategory.Own == category || VideoListCategory.Other == category) {
            avatarView.setOnClickListener(null);
            userNameView.setOnClickListener(null);
        } else {
            avatarView.setOnClickListener(this);
            userNameView.setOnClickListener(this);
        }

        if (!TextUtils.isEmpty(video.headIconUrl)) {
            avatarView.setAvatar(video.headIconUrl);
        } else {
            avatarView.setAvatar(R.drawable.default_head_icon);
        }
        avatarView.setUserType(video.userType);
        userNameView.setText(video.userName);

        // Recommended videos show the recommend tip in place of both the status label and the play
        // count. Otherwise the owner sees a status label for status -1 or 0, and every other case
        // shows the play count.
        if (video.isRecommend) {
            rejectView.setVisibility(GONE);
            playNumView.setVisibility(GONE);
            recommendTips.setVisibility(VISIBLE);
        } else {
            recommendTips.setVisibility(GONE);
            if (isOwner && video.status == -1) {
                rejectView.setVisibility(VISIBLE);
                playNumView.setVisibility(GONE);
                rejectView.setText(R.string.video_status_review);
            } else if (isOwner && video.status == 0) {
                rejectView.setVisibility(VISIBLE);
                playNumView.setVisibility(GONE);
                rejectView.setText(R.string.video_status_reject);
            } else {
                rejectView.setVisibility(GONE);
                playNumView.setVisibility(VISIBLE);
                // Counts of zero or below display as "0". The raw count, cast to int, picks the
                // plural form, and the formatted string fills it in.
                String playNum = video.playNum <= 0 ? "0" : NumberFormatUtils.format(context, video.playNum);
                playNumView.setText(context.getResources().getQuantityString(R.plurals.video_play_num, (int) video.playNum, playNum));
            }
        }
        // A position of -1 hides the title.
        titleView.setVisibility((position != -1) ? VISIBLE : GONE);
        // A span is added only when the video has tags and a non-empty title; otherwise the plain
        // title is set.
        if (video.videoTags != null && !video.videoTags.isEmpty() && !TextUtils.isEmpty(video.title)) {//如果含有话题标签
            SpannableString spanString = new SpannableString(video.title);
            for (final VideoTag tag : video.videoTags) {
                // Tags with a negative start or an end past the title's length are skipped, so
                // setSpan is not handed an out-of-range position.
                if (tag.getStart() >= 0 && tag.getEnd() <= video.title.length()) {
                    TagClickableSpan span = new TagClickableSpan(context);
                    span.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // hasPlay is read at tap time, so setHasPlay also affects spans
                            // created by earlier binds.
                            if (!isHasPlay()) {
                                Intent intent = new Intent(context, TopicVideoActivity.class);
                                intent.putExtra("tag", tag.getTagName());
                                context.startActivity(intent);
                            }
                        }
                    });
                    spanString.setSpan(span, tag.getStart(), tag.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            titleView.setText(spanString);
            titleView.setMovementMethod(LinkMovementMethod.getInstance());//响应TextView中的点击事件的声明
        } else {
            titleView.setText(video.title);
        }
        //如果是原创视频的话
        if (video.original == 1) {
            // The icon goes into the left compound-drawable slot. setCompoundDrawables draws
            // nothing without bounds, so the drawable's minimum size is set first.
            Drawable rightDrawable = context.getResources().getDrawable(R.drawable.icon_original_video);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            titleView.setCompoundDrawables(rightDrawable, null, null, null);
        } else
            titleView.setCompoundDrawables(null, null, null, null);

        // The length shows only when it is positive, cast to int for DurationFormatter. Encrypted
        // items hide it again further down.
        if (video.length <= 0) {
            lengthView.setVisibility(GONE);
        } else {
            lengthView.setVisibility(VISIBLE);
            lengthView.setText(DurationFormatter.format((int) video.length));
        }

        // Locked videos get ThumbOverlayTransformation applied on top of ThumbTransformation.
        BitmapTransformation[] transformations;
        if (encrypted) {
            transformations = new BitmapTransformation[]{
                new ThumbTransformation(context),
                new ThumbOverlayTransformation(context)
            };
        } else {
            transformations = new BitmapTransformation[]{
                new ThumbTransformation(context)
            };
        }
        // The thumbnail comes from thumbUrl, or else from a frame decoded from the local video
        // path. With neither, the image is cleared so a reused view does not keep the previous
        // item's picture.
        if (!TextUtils.isEmpty(video.thumbUrl)) {
            Glide.with(context)
                .load(video.thumbUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transform(transformations)
                .dontAnimate()
                .into(thumbView);
        } else if (!TextUtils.isEmpty(video.path)) {
            // VideoBitmapDecoder(0) takes the frame at time 0. The result is decoded at the
            // full-width 16:9 size worked out in initView.
            VideoBitmapDecoder source = new VideoBitmapDecoder(0);
            FileDescriptorBitmapDecoder decoder =
                new FileDescriptorBitmapDecoder(source, Glide.get(context).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888);
            Glide.with(context)
                .load(video.path)
                .asBitmap()
                .videoDecoder(decoder)
                .override(thumbWidth, thumbHeight)
                .centerCrop()
                .transform(transformations)
                .into(thumbView);
        } else {
            thumbView.setImageDrawable(null);
        }

        // A count of zero shows the action's label instead of a number; the like and comment
        // counters below follow the same rule.
        if (video.shareNum == 0) {
            shareTitleView.setText(R.string.operation_share);
        } else {
            shareTitleView.setText(NumberFormatUtils.format(context, video.shareNum));
        }
        shareIconView.setImageResource(R.drawable.video_share);

        if (video.likeNum == 0) {
            likeTitleView.setText(R.string.operation_like);
        } else {
            likeTitleView.setText(NumberFormatUtils.format(context, video.likeNum));
        }

        likeIconView.setSelected(video.isLiked);
        // The share overlay follows isPlayed and the play button its opposite. Encrypted items
        // hide both further down.
        setPlayed(video.isPlayed);
        setPlayVisible(!video.isPlayed);

        shareButton.setOnClickListener(this);
        likeView.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // The listener reads ShortVideoItemView.this.position rather than a captured value, so it
        // reports the position from the most recent bind.
        shareView.setRePlayClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (rePlayListener != null) {
                    rePlayListener.onVideoReplay(v, ShortVideoItemView.this.position, ShortVideoItemView.this);
                }
            }
        });

        // Inside this callback, position is the share item picked in VideoShareView, not the list
        // position; the video comes from the shortVideo field.
        shareView.setShareItemListener(new VideoShareView.ShareItemListener() {
            @Override
            public void onItemSelected(VideoShareView shareView, int position) {
                if (shareView != null) {
                    ShareResources.setShareIcon(shareView.getShareIcon());
                }
                if (shareListener != null) {
                    shareListener.onShare(shareView, position, shortVideo);
                }
            }
        });

        if (video.commentCount == 0) {
            commentCountView.setText(R.string.operation_reply);
        } else {
            commentCountView.setText(NumberFormatUtils.format(context, video.commentCount));
        }

        // Locked items hide the play button, share overlay and length, and show the lock panel in
        // place of them.
        if (encrypted) {
            encryptLayout.setVisibility(VISIBLE);
            playView.setVisibility(GONE);
            shareView.setVisibility(View.GONE);
            lengthView.setVisibility(GONE);
            // Panel content uses the same grouping as isEncryptedForUser. Types 1 and 2 share the
            // lock icon and login-styled button, with their own texts. Any other type gets the
            // upgrade icon and style; type 0 never reaches here.
            switch (video.encryptType) {
                case 1:
                    encryptIcon.setImageResource(R.drawable.icon_video_encrypt);
                    encryptText.setText(R.string.video_encrypt_fans_text);
                    encryptButton.setText(R.string.video_encrypt_fans_btn);
                    encryptButton.setTextColor(context.getResources().getColor(R.color.encrypt_login_color));
                    encryptButton.setBackgroundResource(R.drawable.btn_encrypt_login);
                    break;
                case 2:
                    encryptIcon.setImageResource(R.drawable.icon_video_encrypt);
                    encryptText.setText(R.string.video_encrypt_login_text);
                    encryptButton.setText(R.string.video_encrypt_login_btn);
                    encryptButton.setTextColor(context.getResources().getColor(R.color.encrypt_login_color));
                    encryptButton.setBackgroundResource(R.drawable.btn_encrypt_login);
                    break;
                default:
                    encryptIcon.setImageResource(R.drawable.icon_video_upgrade);
                    encryptText.setText(R.string.video_encrypt_unknown_text);
                    encryptButton.setText(R.string.video_encrypt_unknown_btn);
                    encryptButton.setTextColor(ContextCompat.getColor(context, R.color.encrypt_upgrade_color));
                    encryptButton.setBackgroundResource(R.drawable.btn_encrypt_upgrade);
                    break;
            }
            encryptButton.setOnClickListener(this);
        } else {
            encryptLayout.setVisibility(GONE);
        }
    }

    /**
     * Loads a thumbnail through ImageLoader into the same thumbView, with default_video_bg as the
     * fallback; type and the other arguments pass through unchanged.
     */
    public void loadThumb(String url, int type) {
        ImageLoader.getInstance(context).load(url, getThumbView(), type, 100, R.drawable.default_video_bg);
    }


    public void setPlayVisible(boolean visible) {
        playView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The uploader is never locked out. Type 0 is open to everyone. Type 1 needs a logged-in user
     * with video.isFollowed set. Type 2 needs only login. Any other type is locked for everyone
     * but the uploader. For example, type 1 with the user logged in but not following returns
     * true.
     */
    public boolean isEncryptedForUser(ShortVideo video) {
        if (UserManager.getInstance(context).getUserId() == video.userId){
            //不加密自己发的视频
            return false;
        }
        switch (video.encryptType) {
            case 0:
                return false;
            case 1:
                return !UserManager.getInstance(context).isLoggedIn() || !video.isFollowed;
            case 2:
                return !UserManager.getInstance(context).isLoggedIn();
            default:
                return true;
        }
    }

    /**
     * bind pairs this with setPlayVisible(!played), so the overlay and the play button swap
     * places.
     */
    public void setPlayed(boolean played) {
        shareView.updateVisibility(played, 1);
    }

    public boolean isHasPlay() {
        return hasPlay;
    }

    public View getEncryptLayout() {
        return encryptLayout;
    }

    public int getPosition() {
        return position;
    }

    public VideoShareView getShareView() {
        return shareView;
    }

    public ShortVideo getShortVideo() {
        return shortVideo;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public ImageView getThumbView() {
        return thumbView;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public ViewGroup getVideoView() {
        return videoContainer;
    }

    /**
     * Action, frame and comment-area clicks share one gate. When the matching listener is set and
     * the video is locked for this user, a toast replaces the callback; with no listener set,
     * nothing happens. The encrypt button and the author name and avatar are not gated.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.video_more:
            case R.id.video_share:
            case R.id.video_like:
                if (operationListener != null) {
                    if (isEncryptedForUser(shortVideo)) {
                        showEncryptTip(shortVideo);
                        break;
                    } else {
                        operationListener.onVideoOperation(v.getId(), shortVideo, this);
                    }
                }
                break;
            case R.id.video_frame:
                if (videoClickListener != null) {
                    if (isEncryptedForUser(shortVideo)) {
                        showEncryptTip(shortVideo);
                        break;
                    } else {
                        videoClickListener.onVideoClick(v, position, shortVideo, this);
                    }
                }
                break;
            case R.id.encrypt_btn:
                if (encryptClickListener != null) {
                    encryptClickListener.onEncryptClick(shortVideo, this);
                }
                break;
            case R.id.user_name:
            case R.id.user_avatar:
                // Reachable only outside the Own and Other categories, because bind removes these
                // listeners there.
                OtherUserCenterActivity.start(context, shortVideo.userId);
                break;
            case R.id.reply_comment:
            case R.id.ll_video_comment_icon:
            case R.id.view_space:
            case R.id.video_user_container:
            case R.id.ll_praise:
                if (commentOperationListener != null) {
                    if (isEncryptedForUser(shortVideo)) {
                        showEncryptTip(shortVideo);
                        break;
                    } else {
                        commentOperationListener.onCommentOperation(v.getId(), shortVideo, this);
                    }
                }
                break;
        }
    }

    public void setCommentOperationListener(VideoListAdapter.OnCommentOperationListener commentOperationListener) {
        this.commentOperationListener = commentOperationListener;
    }

    public void setHasPlay(boolean hasPlay) {
        this.hasPlay = hasPlay;
    }

    public void setShareEnabled(boolean enabled) {
        shareView.setShareEnabled(enabled);
    }

    public void setVideoClickListener(VideoListAdapter.OnVideoClickListener listener) {
        this.videoClickListener = listener;
    }

    public void setVideoEncryptClickListener(VideoListAdapter.OnVideoEncryptClickListener listener) {
        this.encryptClickListener = listener;
    }

    /**
     * Replaces the 16:9 height set in initView. thumbHeight is left unchanged, so thumbnails from
     * local files still decode at the original size.
     */
    public void setVideoFrameHeight(int height) {
        ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
        params.height = height;
        videoFrame.setLayoutParams(params);
    }

    public void setVideoOperationListener(VideoListAdapter.OnVideoOperationListener listener) {
        this.operationListener = listener;
    }

    public void setVideoRePlayListener(VideoListAdapter.OnVideoReplayListener listener) {
        this.rePlayListener = listener;
    }

    public void setVideoShareListener(VideoListAdapter.OnVideoShareListener listener) {
        this.shareListener = listener;
    }
}
