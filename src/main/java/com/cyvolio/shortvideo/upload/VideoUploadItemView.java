/*
 * A grid tile showing one video's first-frame thumbnail, duration, an uploaded mark and a
 * checkbox, or in more mode a count in place of the content. init inflates the tile layout into
 * this FrameLayout and routes clicks on the tile and its play-icon container to onClick. onClick
 * forwards the clicked view, this tile and the last stored VideoItem to the listener. bind and
 * setCount both set that VideoItem, so whichever ran last decides what a click reports, and the
 * Checkable methods act on the inner checkbox.
 */
package com.cyvolio.shortvideo.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.utils.DurationFormatter;
import com.cyvolio.shortvideo.utils.FileSizeFormatter;

public class VideoUploadItemView extends FrameLayout implements View.OnClickListener, Checkable{
    private Context context;
    private ImageView pictureView;
    private VideoItem videoEntity;     // 当前 item 对应的 VideoItem
    private CheckBox checkBox;
    private OnVideoItemClickListener clickListener;
    private TextView sizeView;
    private TextView timeView;
    private TextView nameView;
    private View favoriteTagView;
    private TextView markView;
    private VideoUploadItemView.MODE mode;

    public static enum MODE {
        videoContent, more
    }

    public VideoUploadItemView(Context context) {
        super(context);
        init(context);
    }

    public VideoUploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoUploadItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor runs this. The layout is inflated without a parent, so its root's XML
     * layout attributes are not applied, and addView then gives it this frame's default layout
     * params.
     */
    public void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_video_grid, null, false);
        pictureView = (ImageView) view.findViewById(R.id.picture);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox_gone);
        favoriteTagView = view.findViewById(R.id.favorite_tag);
        markView = (TextView) view.findViewById(R.id.video_mark);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        sizeView = (TextView) view.findViewById(R.id.tv_size);
        nameView = (TextView) view.findViewById(R.id.tv_name);

        // The name and play icon start hidden; bind still fills the name text, so making nameView
        // visible again is enough to show it.
        nameView.setVisibility(GONE);
        View playIconView = view.findViewById(R.id.iv_play_icon);
        playIconView.setVisibility(View.INVISIBLE);

        // The container and the whole tile share this listener, so the first argument passed on to
        // the callback tells which one was tapped.
        view.findViewById(R.id.play_icon_container).setOnClickListener(this);

        checkBox.setButtonDrawable(R.drawable.btn_video_checkbox);

        addView(view);

        setOnClickListener(this);

        mode = MODE.videoContent;
    }

    /**
     * With no item or no file path, only the thumbnail and favorite tag are reset; the size, time
     * and mark views keep what an earlier bind set.
     */
    public void bind(VideoItemWrapper videoItemWrapper, int index, int total) {
        VideoItem videoItem = videoItemWrapper.getVideoItem();
    	if (videoItem == null || videoItem.getFileAbsolutePath() == null) {
			pictureView.setImageDrawable(null);
			favoriteTagView.setVisibility(View.GONE);
		} else {
	        // 从视频中取帧作为缩略图
	        VideoBitmapDecoder frameDecoder = new VideoBitmapDecoder(0);

	        com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder thumbnailDecoder =
	                new com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder(frameDecoder, Glide.get(context).getBitmapPool(),
	                        DecodeFormat.PREFER_ARGB_8888);

	        Glide.with(context).load(videoItem.getFileAbsolutePath()).asBitmap().videoDecoder(thumbnailDecoder)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(R.drawable.default_video_bg).centerCrop().into(pictureView);

	        // 设置文件属性
	        sizeView.setText(FileSizeFormatter.formatSize(context, videoItem.getFileSize()));
	        // Adding 500 before dividing by 1000 rounds to the nearest whole unit: 1499 gives 1,
	        // 1500 gives 2.
	        timeView.setText(DurationFormatter.formatDuration((int) ((videoItem.getDuration() + 500L) / 1000L)));
	        nameView.setText(videoItem.getFileName());
	        
	        // 设置已上传的提示条
	        if (videoItemWrapper.uploaded) {
                markView.setVisibility(VISIBLE);
                markView.setBackgroundResource(R.drawable.video_uploaded_mark);
                markView.setText(R.string.video_uploaded);
	        } else if (VideoCategory.com_tencent_mm.getName().equals(videoItem.getPackageName()) ||
	        		VideoCategory.com_smile_gifmaker.getName().equals(videoItem.getPackageName())) {
                markView.setVisibility(GONE);
	        } else {
	            markView.setVisibility(GONE);
	        }
		}

        videoEntity = videoItem;

        // The size view is hidden after every bind, even though its text was just set.
        sizeView.setVisibility(GONE);
    }

    /**
     * More mode makes the content INVISIBLE rather than GONE, so the tile keeps its measured size
     * while showing the counter.
     */
    public void setMode(MODE mode) {
        switch (mode) {
            case videoContent:
                findViewById(R.id.content).setVisibility(View.VISIBLE);
                findViewById(R.id.more).setVisibility(View.GONE);
                break;
            case more:
                findViewById(R.id.content).setVisibility(View.INVISIBLE);
                findViewById(R.id.more).setVisibility(View.VISIBLE);
                break;
        }
        this.mode = mode;
    }

    /**
     * Also replaces videoEntity, so a click on a more tile reports the given video.
     */
    public void setCount(String count, VideoItem videoItem) {
        TextView tv = (TextView) findViewById(R.id.count);
        tv.setText(count);
        videoEntity = videoItem;
    }
    public MODE getMode() {
        return mode;
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The agent call runs on every click, whether or not a listener is set.
        VdsAgent.onClick(this, v);
        if (clickListener != null) {
            clickListener.onItemClick(v, VideoUploadItemView.this, videoEntity);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setOnVideoItemClickListener(OnVideoItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }

    /**
     * 视频项的点击回调
     */
    public interface OnVideoItemClickListener {
        public void onItemClick(View btn, VideoUploadItemView itemView, VideoItem videoItem);
    }
}
