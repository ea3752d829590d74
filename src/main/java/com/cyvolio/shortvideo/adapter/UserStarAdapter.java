/*
 * Shows a ranked list of users in a RecyclerView. Each row has a header image, profile badges and
 * up to three video thumbnails. A full bind goes through bindUser, while a single String payload
 * only refreshes like counts or the thumbnail animation state. Animated thumbnails follow the
 * shared playing flag: playbackListener applies it when an image finishes loading, and setPlaying
 * pushes changes to the rows on screen. Every bind reports exposure for the row's first three
 * videos, at most once per gcid. Taps on the user area open that user's page, and taps on a video
 * cell go to the registered listener and send a click event.
 */
package com.cyvolio.shortvideo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvolio.shortvideo.analytics.event.RankClickEvent;
import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.common.account.RankTypeUtils;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.DateTimeUtils;
import com.cyvolio.shortvideo.common.utils.DurationUtils;
import com.cyvolio.shortvideo.common.utils.ScreenUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.waterflow.XRecyclerView;
import com.cyvolio.shortvideo.analytics.event.FileExpoEvent;
import com.cyvolio.shortvideo.user.UserInfo;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.view.BlurPostprocessor;

import java.util.HashMap;
import java.util.List;

public class UserStarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Held by reference; getItemCount and getUser treat a null list as empty.
   */
  private List<UserInfo> users;
  private final Activity activity;
  private final XRecyclerView recyclerView;
  private OnStarVideoClickListener listener;
  /**
   * Keys are the gcids already reported; only true is ever stored, so the map works purely as a
   * membership set.
   */
  private HashMap<String, Boolean> reportedGcids = new HashMap<>();
  /**
   * Package-private and shared by playbackListener and setPlaying. It starts false, so animated
   * thumbnails are stopped as they load until setPlaying(true) is called.
   */
  boolean playing = false;
  /**
   * Attached to every thumbnail controller built in loadThumb. Thumbnails that finish loading
   * after a setPlaying call still take the current state. A non-animated image gives a null anim
   * and is left untouched.
   */
  ControllerListener playbackListener =
      new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(final String id, final ImageInfo imageInfo, final Animatable anim) {
          if (anim != null) {
            if (playing) {
              anim.start();
            } else {
              anim.stop();
            }
          }
        }
      };

  public UserStarAdapter(Activity activity, XRecyclerView recyclerView,
      List<UserInfo> data) {
    this.activity = activity;
    this.recyclerView = recyclerView;
    this.users = data;
  }

  /**
   * Returns null for a null list, an empty list or a position out of range. For example, position
   * 5 with 5 users gives null, and onBindViewHolder then skips the row.
   */
  private UserInfo getUser(int position) {
    if (null != users) {
      int count = users.size();
      if (count > 0 && position >= 0 && position < count) {
        return users.get(position);
      }
    }

    return null;
  }

  private void bindUser(UserStarViewHolder vh, int position, final UserInfo user) {
    if (null == vh || user == null) {
      return;
    }

    vh.userId = user.userId;
    vh.userName.setText(user.nickName);
    vh.userIdText.setText(activity.getString(R.string.user_setting_id, user.userId));
    // The first row has no divider above it.
    vh.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

    String rankType =
        RankTypeUtils.getRankType(user.rankCode, user.rankLabel);
    vh.setUserType(user.userType, rankType);
    vh.setHeaderImage(user.iconUrl, user.backgroundUrl);
    int age = DateTimeUtils.getAgeFromString(user.birthday);
    String constellation =
        DateTimeUtils.getStarSignFromString(activity, user.birthday);
    // Ages are capped for display, so a birthday giving 120 shows 99; a negative age passes
    // through and setSexAge treats it as unknown.
    vh.setSexAge(user.sex, age > 99 ? 99 : age);
    vh.setStarSign(constellation);
    int videoCount = user.videos == null ? 0 : user.videos.size();
    // Kept on the holder so click handling can look up the tapped video's id.
    vh.videos = user.videos;
    vh.videoLayout.setVisibility(videoCount > 0 ? View.VISIBLE : View.GONE);
    // There are always three slots. Slots past the video count become INVISIBLE rather than GONE,
    // so they keep their space; with two videos, slots 0 and 1 show and slot 2 is blank.
    for (int i = 0; i < 3; i++) {
      View videoView = vh.getVideoView(i);
      if (i < videoCount) {
        videoView.setVisibility(View.VISIBLE);
        ShortVideo video = user.videos.get(i);
        // Prefers the animated URL and falls back to the still thumbnail.
        String url = TextUtils.isEmpty(video.animatedUrl) ? video.thumbUrl : video.animatedUrl;
        vh.loadThumb(i, url);
        vh.setLikeCount(i, video.likeNum);
        vh.setAdminTags(i, video.adminTags);
      } else {
        videoView.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Only rewrites like-count text and leaves images alone; used for the count payload.
   */
  private void updateLikeCounts(UserStarViewHolder vh, final UserInfo user) {
    if (null == vh || user == null) {
      return;
    }
    int count = user.videos == null ? 0 : user.videos.size();
    for (int i = 0; i < 3; i++) {
      View v = vh.getVideoView(i);
      // Checks visibility so that slots hidden by the last full bind stay untouched.
      if (i < count && v.getVisibility() == View.VISIBLE) {
        vh.setLikeCount(i, user.videos.get(i).likeNum);
      }
    }
  }

  /**
   * Starts or stops the animations of the row's loaded thumbnails, up to the smaller of three and
   * the video count. Payload strings other than play or stop change nothing.
   */
  private void updatePlayState(UserStarViewHolder vh, String payload, final UserInfo user) {
    if (null == vh || user == null) {
      return;
    }
    int count = user.videos == null ? 0 : user.videos.size();
    if (count > 0) {
      for (int i = 0; i < 3 && i < count; i++) {
        SimpleDraweeView thumbView = vh.getThumbView(i);
        if (thumbView != null) {
          final Animatable anim = thumbView.getController().getAnimatable();
          if (anim != null) {
            if (UserStarAdapter.PAYLOAD_PLAY.equals(payload)) {
              anim.start();
            } else if (UserStarAdapter.PAYLOAD_STOP.equals(payload)) {
              anim.stop();
            }
          }
        }
      }
    }
  }

  // Each video is reported only once per adapter instance, keyed by gcid.
  private void reportVideoExposure(final ShortVideo video) {
    // The gcid is recorded before the event is sent, so rebinding the row, or meeting the same
    // video in another row, sends nothing more.
    if (null != video && !reportedGcids.containsKey(video.gcid)) {
      reportedGcids.put(video.gcid, true);
      FileExpoEvent create = FileExpoEvent.create(video, "rankstar", "");
      EventReporter.report(activity, create);
    }
  }

  /**
   * Limited to the first three videos, matching the three thumbnail slots.
   */
  private void reportVideos(List<ShortVideo> videos) {
    if (null != videos && !videos.isEmpty()) {
      for (int i = 0; i < 3 && i < videos.size(); i++) {
        reportVideoExposure(videos.get(i));
      }
    }
  }

  public void setOnStarVideoClickListener(OnStarVideoClickListener l) {
    listener = l;
  }

  /**
   * Does nothing when the state is unchanged. The flag is set before walking the visible rows, so
   * rows outside that range pick up the new state through playbackListener when their thumbnails
   * load. Any exception during the walk ends it silently.
   */
  public void setPlaying(boolean playing) {
    if (this.playing != playing) {
      this.playing = playing;
      try {
        // Only a LinearLayoutManager is walked; with any other layout manager just the flag
        // changes.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
          LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
          int start = llm.findFirstVisibleItemPosition();
          int last = llm.findLastVisibleItemPosition();
          for (; start <= last; start++) {
            UserStarViewHolder holder =
                (UserStarViewHolder) recyclerView.findViewHolderForAdapterPosition(start);
            for (int i = 0; i < 3; i++) {
              SimpleDraweeView thumbView = holder.getThumbView(i);
              if (thumbView != null) {
                final Animatable anim = thumbView.getController().getAnimatable();
                if (anim != null) {
                  if (playing) {
                    anim.start();
                  } else {
                    anim.stop();
                  }
                }
              }
            }
          }
        }
      } catch (Exception e) {
      }
    }
  }

  @Override
  public int getItemCount() {
    return users == null ? 0 : users.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
    // Passing null payloads makes this a full bind.
    onBindViewHolder(vh, position, null);
  }

  /**
   * Compared with equals against the single payload in onBindViewHolder: COUNT refreshes like
   * counts, PLAY and STOP toggle thumbnail animations.
   */
  private static final String PAYLOAD_COUNT = "payload_count";
  private static final String PAYLOAD_PLAY = "payload_play";
  private static final String PAYLOAD_STOP = "payload_stop";

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder vh, int position, List<Object> payloads) {
    UserInfo user = getUser(position);

    if (null == user || vh == null) {
      return;
    }

    final UserStarViewHolder starViewHolder = (UserStarViewHolder) vh;
    // A single payload means a partial refresh: like counts or animation state.
    if (payloads != null && payloads.size() == 1) {
      try {
        // A payload that is not a String throws a ClassCastException, which is caught, so the row
        // stays as it was. Two or more payloads, such as merged notifications, fall through to a
        // full bind instead.
        String type = (String) payloads.get(0);
        if (UserStarAdapter.PAYLOAD_COUNT.equals(type)) {
          updateLikeCounts(starViewHolder, user);
        } else {
          updatePlayState(starViewHolder, type, user);
        }
      } catch (Exception e) {
      }
    } else {
      bindUser(starViewHolder, position, user);
    }

    // Runs on both full and partial binds; reportVideoExposure keeps repeat binds from sending
    // duplicates.
    reportVideos(user.videos);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated without a parent, so explicit layout params are set to give full width and content
    // height.
    View v = LayoutInflater.from(activity).inflate(R.layout.item_user_star, null);
    v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    return new UserStarViewHolder(v);
  }

  /**
   * Caches the row's views and handles taps. userId and videos are filled by bindUser and read by
   * the click handlers.
   */
  class UserStarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View userLayout;
    View divider;
    SimpleDraweeView headerBg;
    SimpleDraweeView headerIcon;
    ImageView vipIcon;
    TextView userName, userIdText;
    TextView userTypeText, userSexAgeText;
    TextView starSignText;
    View videoLayout;
    View userVideo1, userVideo2, userVideo3;
    SimpleDraweeView thumb1, thumb2, thumb3;
    TextView likeCount1, likeCount2, likeCount3;
    TextView adminTag1, adminTag2, adminTag3;
    long userId;
    List<ShortVideo> videos;

    public UserStarViewHolder(View itemView) {
      super(itemView);
      divider = ViewUtils.findChildView(itemView, R.id.divider);
      headerBg =
          ViewUtils.findChildView(itemView, R.id.header_bg);
      headerIcon =
          ViewUtils.findChildView(itemView, R.id.header_icon_img);
      vipIcon = ViewUtils.findChildView(itemView, R.id.header_icon_vip);
      userName = ViewUtils.findChildView(itemView, R.id.user_name);
      userIdText = ViewUtils.findChildView(itemView, R.id.user_id);
      userTypeText = ViewUtils.findChildView(itemView, R.id.user_type);
      userSexAgeText = ViewUtils.findChildView(itemView, R.id.user_sex_age);
      starSignText = ViewUtils.findChildView(itemView, R.id.user_star_sign);
      videoLayout = ViewUtils.findChildView(itemView, R.id.video_layout);

      userLayout = ViewUtils.findChildView(itemView, R.id.user_layout);
      userLayout.setOnClickListener(this);
      userVideo1 = ViewUtils.findChildView(itemView, R.id.user_video1);
      userVideo1.setOnClickListener(this);
      userVideo2 = ViewUtils.findChildView(itemView, R.id.user_video2);
      userVideo2.setOnClickListener(this);
      userVideo3 = ViewUtils.findChildView(itemView, R.id.user_video3);
      userVideo3.setOnClickListener(this);

      thumb1 = ViewUtils.findChildView(itemView, R.id.iv_thumb1);
      thumb2 = ViewUtils.findChildView(itemView, R.id.iv_thumb2);
      thumb3 = ViewUtils.findChildView(itemView, R.id.iv_thumb3);

      likeCount1 = ViewUtils.findChildView(itemView, R.id.tv_like_count1);
      likeCount2 = ViewUtils.findChildView(itemView, R.id.tv_like_count2);
      likeCount3 = ViewUtils.findChildView(itemView, R.id.tv_like_count3);

      adminTag1 = ViewUtils.findChildView(itemView, R.id.admin_tag1);
      adminTag2 = ViewUtils.findChildView(itemView, R.id.admin_tag2);
      adminTag3 = ViewUtils.findChildView(itemView, R.id.admin_tag3);
    }

    /**
     * Maps the tapped cell to slot 0 to 2. The video id stays -1 when the row has no videos. A
     * negative id skips both the listener callback and the click event, with "cover" as the tapped
     * area.
     */
    private void onVideoClick(View view) {
      int index = -1;
      switch (view.getId()) {
        case R.id.user_video1:
          index = 0;
          break;
        case R.id.user_video2:
          index = 1;
          break;
        case R.id.user_video3:
          index = 2;
          break;
      }
      if (index >= 0) {
        long videoId = -1;
        if (videos != null && !videos.isEmpty()) {
          videoId = videos.get(index).videoId;
        }
        if (videoId >= 0) {
          if (listener != null) {
            // The listener receives the adapter position as position and the layout position as
            // index, plus the row's video list and the slot.
            listener.onItemClick(view, getAdapterPosition(), getLayoutPosition(), videos, index);
          }
          EventReporter.report(activity,
              RankClickEvent.create("rankstar", "cover", userId, videoId));
        }
      }
    }

    public View getVideoView(int videoIndex) {
      switch (videoIndex) {
        case 0:
          return userVideo1;
        case 1:
          return userVideo2;
        case 2:
          return userVideo3;
        default:
          return null;
      }
    }

    /**
     * The count is formatted by DurationUtils.formatDuration; an index outside 0 to 2 is ignored.
     */
    public void setLikeCount(int index, long count) {
      TextView likeCount = null;
      switch (index) {
        case 0:
          likeCount = likeCount1;
          break;
        case 1:
          likeCount = likeCount2;
          break;
        case 2:
          likeCount = likeCount3;
          break;
      }
      if (likeCount != null) {
        likeCount.setText(DurationUtils.formatDuration(activity, count));
      }
    }

    /**
     * Types 7, 8, 9 and 10 each pick an icon, label and badge background and show both views. Any
     * other type hides them and leaves their old resources. A non-empty rank type replaces the
     * type label; with an unknown type that text is set but stays hidden.
     */
    public void setUserType(int type, String rankType) {
      int iconRid = 0, textRid = 0, bgRid = 0;
      int visibility = View.GONE;
      switch (type) {
        case 8:
          iconRid = R.drawable.icon_vip_own;
          textRid = R.string.original_user_signal;
          bgRid = R.drawable.bg_original_user_signal;
          visibility = View.VISIBLE;
          break;
        case 9:
          iconRid = R.drawable.icon_god_own;
          textRid = R.string.god_user_signal;
          bgRid = R.drawable.bg_god_user_signal;
          visibility = View.VISIBLE;
          break;
        case 10:
          iconRid = R.drawable.icon_goddess_own;
          textRid = R.string.goddess_user_signal;
          bgRid = R.drawable.bg_goddess_user_signal;
          visibility = View.VISIBLE;
          break;
        case 7:
          iconRid = R.drawable.icon_host_own;
          textRid = R.string.host_user_signal;
          bgRid = R.drawable.bg_host_user_signal;
          visibility = View.VISIBLE;
          break;
      }
      vipIcon.setVisibility(visibility);
      userTypeText.setVisibility(visibility);
      // Zero means no type matched, so the previous drawable is kept.
      if (iconRid != 0) {
        vipIcon.setImageResource(iconRid);
      }
      if (bgRid != 0) {
        userTypeText.setBackgroundResource(bgRid);
      }
      if (!TextUtils.isEmpty(rankType)) {
        // Rank titles are cut to at most six characters
        String text =
            rankType.length() > 6 ? rankType.substring(0,
                6) : rankType;
        userTypeText.setText(text);
      } else {
        if (textRid != 0) {
          userTypeText.setText(textRid);
        }
      }
    }

    /**
     * Only the first tag is shown. A null or empty array, or an empty first tag, clears the text
     * and hides the view.
     */
    public void setAdminTags(int index, String[] adminTags) {
      TextView adminTag = null;
      switch (index) {
        case 0:
          adminTag = adminTag1;
          break;
        case 1:
          adminTag = adminTag2;
          break;
        case 2:
          adminTag = adminTag3;
          break;
      }
      if (adminTag != null) {
        String tag = adminTags != null && adminTags.length > 0 ? adminTags[0] : null;
        boolean adminTagVisible = !TextUtils.isEmpty(tag);
        adminTag.setText(tag);
        adminTag.setVisibility(adminTagVisible ? View.VISIBLE : View.GONE);
      }
    }

    /**
     * An empty sign hides the view.
     */
    public void setStarSign(String starSign) {
      starSignText.setText(starSign);
      boolean visible = !TextUtils.isEmpty(starSign);
      starSignText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A negative age means unknown: the text is cleared and the icon padding drops to 0. The male
     * and female badges always show with their icon, while the unknown-sex badge is hidden when
     * the age is also unknown.
     */
    public void setSexAge(String userSex, int age) {
      if ("male".equals(userSex)) {
        userSexAgeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.man_icon, 0, 0, 0);
        userSexAgeText.setCompoundDrawablePadding(age >= 0 ? ScreenUtils.dpToPx(activity, 3.0F) : 0);
        userSexAgeText.setText(age >= 0 ? String.valueOf(age) : null);
        userSexAgeText.setBackgroundResource(R.drawable.bg_man);
        userSexAgeText.setVisibility(View.VISIBLE);
      } else if ("female".equals(userSex)) {
        userSexAgeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.women_icon, 0, 0, 0);
        userSexAgeText.setCompoundDrawablePadding(age >= 0 ? ScreenUtils.dpToPx(activity, 3.0F) : 0);
        userSexAgeText.setText(age >= 0 ? String.valueOf(age) : null);
        userSexAgeText.setBackgroundResource(R.drawable.bg_woman);
        userSexAgeText.setVisibility(View.VISIBLE);
      } else {
        userSexAgeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        userSexAgeText.setCompoundDrawablePadding(0);
        userSexAgeText.setText(age >= 0 ? String.valueOf(age) : null);
        userSexAgeText.setBackgroundResource(R.drawable.bg_unknown);
        userSexAgeText.setVisibility(age < 0 ? View.GONE : View.VISIBLE);
      }
    }

    /**
     * The blurred background falls back to the icon URL. If both are empty, headerBg is not
     * changed and keeps whatever image it already had. Passing the old controller lets Fresco
     * reuse it.
     */
    public void setHeaderImage(String icon, String bg) {
      headerIcon.setImageURI(icon);
      String backgroundStr = TextUtils.isEmpty(bg) ? icon : bg;
      if (!TextUtils.isEmpty(backgroundStr)) {
        ImageRequest request =
            ImageRequestBuilder.newBuilderWithSource(Uri.parse(backgroundStr))
                .setPostprocessor(new BlurPostprocessor(backgroundStr)).build();
        DraweeController controller =
            Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(headerBg.getController()).build();
        headerBg.setController(controller);
      }
    }

    public SimpleDraweeView getThumbView(int index) {
      switch (index) {
        case 0:
          return thumb1;
        case 1:
          return thumb2;
        case 2:
          return thumb3;
      }
      return null;
    }

    /**
     * Decodes at a 3:4 width-to-height size based on a third of the screen width. For example, a
     * 1080 px screen gives 360 by 480. Only a preview frame is decoded, in RGB_565.
     * playbackListener then applies the current playing state once the image is set.
     */
    public void loadThumb(int index, String backgroundUrl) {
      SimpleDraweeView thumbView = getThumbView(index);
      if (null != thumbView) {
        final int size = ScreenUtils.getScreenWidth(activity) / 3;
        ImageRequest request =
            ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(backgroundUrl))
                .setResizeOptions(new ResizeOptions(size, (int) (size / 0.75)))
                .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true)
                    .setBitmapConfig(Bitmap.Config.RGB_565).build()).build();
        DraweeController controller =
            Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setControllerListener(playbackListener)
                .setOldController(thumbView.getController())
                .build();
        thumbView.setController(controller);
      }
    }

    /**
     * The user area opens that user's page and reports a "headinfo" click with video id 0; every
     * other registered view is treated as a video cell.
     */
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.user_layout) {
        OtherUserCenterActivity.start(activity, userId);
        EventReporter.report(activity,
            RankClickEvent.create("rankstar", "headinfo", userId, 0));
      } else {
        onVideoClick(v);
      }
    }
  }

  /**
   * Receives the view, adapter position, layout position, the row's videos and the tapped slot,
   * from 0 to 2.
   */
  public interface OnStarVideoClickListener {
    void onItemClick(View view, int position, int index, List<ShortVideo> videos,
        int videoIndex);
  }
}
