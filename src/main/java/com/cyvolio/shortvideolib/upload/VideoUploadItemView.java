/*
 * A FrameLayout grid cell for one local video: initUI inflates a layout and caches its child
 * views, bindView fills them from a VideoItemWrapper with a Glide-decoded thumbnail, duration and
 * name, and clicks on the cell or its play container are forwarded with the bound VideoItem to an
 * OnVideoItemClickListener. Checkable state is delegated to the inner CheckBox, and switchView
 * swaps between the content panel and a "more" panel.
 */
package com.cyvolio.shortvideolib.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.utils.SizeFormatter;
import com.cyvolio.shortvideolib.utils.StringUtils;

/**
 * 视频信息item
 */
public class VideoUploadItemView extends FrameLayout implements Checkable, View.OnClickListener {

  private static final String TAG = VideoUploadItemView.class.getSimpleName();

  private ImageView mPicture;
  private View mFavoriteTag;
  private TextView mTime;
  private TextView mSize;
  private TextView mName;
  private CheckBox mCheckBox;

  private VideoItem mVideoItem;

  public interface OnVideoItemClickListener {
    void OnClick(View v, VideoUploadItemView view, VideoItem videoItem);
  }

  private OnVideoItemClickListener mListener;

  public static enum MODE {
    videoContent, more
  }

  private Context mContext;

  private MODE mMode;

  public VideoUploadItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initUI(context);
  }

  public VideoUploadItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initUI(context);
  }

  public VideoUploadItemView(Context context) {
    super(context);
    initUI(context);
  }

  /**
   * 设置信息
   */
  public void bindView(VideoItemWrapper video, int position, int size) {
    VideoItem videoItem = video.getVideoItem();
    if (null != videoItem && videoItem.getFileAbsolutePath() != null) {
      // Decodes a still frame at position 0 of the video file into an ARGB_8888 bitmap, reusing
      // Glide's bitmap pool.
      FileDescriptorBitmapDecoder videoFrameDecoder = new FileDescriptorBitmapDecoder(new VideoBitmapDecoder(0), Glide.get(mContext).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888);

      // DiskCacheStrategy.NONE keeps thumbnails out of Glide's disk cache, so each bind decodes
      // from the file unless the memory cache already has it.
      Glide.with(mContext).load(videoItem.getFileAbsolutePath()).asBitmap().videoDecoder(videoFrameDecoder).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.xlps_default_video_bg).centerCrop().into(mPicture);
      mSize.setText(SizeFormatter.formatFileSize(mContext, videoItem.getFileSize().longValue()));

      AppLogger.i(TAG, "bindView duration =" + videoItem.getDuration());

      // Duration is in milliseconds; integer division truncates to whole seconds, e.g. 18950
      // becomes 18.
      mTime.setText(StringUtils.convertShortVideoLength((int) (videoItem.getDuration().longValue() / 1000)));
      mName.setText(videoItem.getFileName());

    } else {
      // Clears any thumbnail left from a previous bind when the view is reused for an item without
      // a path.
      mPicture.setImageDrawable(null);
      mFavoriteTag.setVisibility(GONE);
    }
    // Stored even when null, so a later click then passes null to the listener.
    mVideoItem = videoItem;
    // The size text set above is hidden here in every case.
    mSize.setVisibility(GONE);
  }

  public MODE getMode() {
    return mMode;
  }

  public void initUI(Context context) {
    mContext = context;
    // Inflating without a parent drops the layout root's layout_* attributes; addView then gives
    // it FrameLayout defaults.
    View view = LayoutInflater.from(mContext).inflate(R.layout.xlps_sdk_item_video_grid, null, false);
    mPicture = (ImageView) view.findViewById(R.id.picture);
    mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_gone);
    mFavoriteTag = view.findViewById(R.id.favorite_tag);
    mTime = (TextView) view.findViewById(R.id.tv_time);
    mSize = (TextView) view.findViewById(R.id.tv_size);
    mName = (TextView) view.findViewById(R.id.tv_name);
    mName.setVisibility(GONE);
    view.findViewById(R.id.iv_play_icon).setVisibility(View.INVISIBLE);
    // Both the play container and this whole view route to onClick; the listener's View argument
    // tells which was tapped.
    view.findViewById(R.id.play_icon_container).setOnClickListener(this);
    mCheckBox.setButtonDrawable(R.drawable.xlps_btn_video_checkbox);
    addView(view);
    setOnClickListener(this);
    mMode = MODE.videoContent;
  }

  @Override public boolean isChecked() {
    return mCheckBox.isChecked();
  }

  /**
   * Does nothing until setOnVideoItemClickListener has been called.
   */
  @Override public void onClick(View v) {
    if (mListener != null) {
      mListener.OnClick(v, this, mVideoItem);
    }
  }

  @Override public void setChecked(boolean checked) {
    mCheckBox.setChecked(checked);
  }

  /**
   * Looks up the count view in this view's tree on each call and rebinds the item the click
   * listener will receive.
   */
  public void setMoreInfo(String c, VideoItem videoItem) {
    ((TextView) findViewById(R.id.count)).setText(c);
    mVideoItem = videoItem;
  }

  public void setOnVideoItemClickListener(OnVideoItemClickListener listener) {
    mListener = listener;
  }

  public void switchView(MODE mode) {
    switch (mode) {
    case more:
      // INVISIBLE keeps the content panel's space in the layout while the more panel shows.
      findViewById(R.id.content).setVisibility(INVISIBLE);
      findViewById(R.id.more).setVisibility(VISIBLE);
      break;
    default:
      findViewById(R.id.content).setVisibility(VISIBLE);
      findViewById(R.id.more).setVisibility(GONE);
      break;
    }
    mMode = mode;
  }

  @Override public void toggle() {
    mCheckBox.toggle();
  }
}
