/*
 * Lets the user choose a cover frame for a ShortVideo and returns the choice as a
 * VideoSliceConfig. The video arrives through start() or saved state. initViews points the slide
 * strip at the video file, loads the first thumbnail into the preview and registers a listener
 * that counts thumbnail callbacks. When every slice has reported, the listener posts a ThumbEvent
 * over EventBus, and onEventMainThread replaces the loading view with either the content or a
 * file-missing message. Sliding updates the preview and selectedSlice, and the confirm button
 * turns that slice into a time value.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.model.ImageLoader;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.VideoSliceConfig;
import com.cyvolio.shortvideo.view.EmptyView;
import com.cyvolio.shortvideo.view.SlideImageView;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

/**
 * 此类用作编辑视频封面.
 */
public class VideoThumbEditActivity extends BaseActivity {
    /**
     * Carries the outcome of thumbnail loading from the listener to onEventMainThread: code 0 when
     * the callback that completed the set succeeded, 1 when it failed.
     */
    static class ThumbEvent {
        public int code;

        public ThumbEvent(int code) {
            this.code = code;
        }
    }

    private ShortVideo video;

    private static final String TAG = VideoThumbEditActivity.class.getSimpleName();
    private LinearLayout contentContainer;
    private EmptyView emptyView;

    private ImageView previewImage;
    private ImageLoader imageLoader;
    private SlideImageView slideView;
    private int sliceCount;

    /**
     * Index of the frame last reached by sliding; it stays 0 until the user slides, which matches
     * the frame loaded into the preview at start.
     */
    private int selectedSlice;

    private ImageLoader.ThumbLoadListener thumbnailListener;
    /**
     * Distinct slice indices that have reported, whether loaded or failed; a set, so repeated
     * callbacks for one index count only once.
     */
    private HashSet<Integer> loadedSlices = new HashSet<>();

    /**
     * 启动此Activity.
     *
     * @param parent 启动此Activity必须传递父Activity
     * @param videos   待编辑封面的视频
     * @param requestCode  请求码，编辑完成时，需要根据请求码处理.
     */
    public static void start(Activity parent, ShortVideo videos, int requestCode) {
        Intent it = new Intent(parent, VideoThumbEditActivity.class);
        it.putExtra("short_video", videos);
        parent.startActivityForResult(it, requestCode);
    }

    /**
     * Switches between the empty view and the content; INVISIBLE keeps the content's layout space
     * while it is hidden.
     */
    private void showLoading(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }
        emptyView.showLoading(visible, R.string.loading);
    }

    private void showFileMissing(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }
        emptyView.showEmpty(visible, R.string.file_not_exist);
    }

    private void initViews() {
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = LayoutInflater.from(this);
            View titleView = inflator.inflate(R.layout.layout_video_edit_titlebar, null, false);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar
                    .LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(titleView, layout);
        }
        contentContainer = (LinearLayout) findViewById(R.id.baseContainer);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // Stays visible until the thumbnail listener has heard from every slice.
        showLoading(true);
        imageLoader = ImageLoader.getInstance(this);
        previewImage = (ImageView) findViewById(R.id.image);
        slideView = (SlideImageView) findViewById(R.id.videoslice);
        if (slideView != null) {
            slideView.setImagePath(video.path);
            slideView.setOnSlideListener(new SlideImageView.OnSlideListener() {
                @Override
                public void onSlide(String imagePath, int currentIndex, int totalCount) {
                    imageLoader.loadThumb(imagePath, previewImage, currentIndex,
                            totalCount, R.drawable.default_video_bg);
                    selectedSlice = currentIndex;
                }
            });
        }

        video.length = DimenUtil.getVideoLength(this, video.path);

        // Read from the slide view and used both as the total for the first thumbnail request and
        // as the divisor in the confirm handler.
        sliceCount = slideView.getLoadCount();

        thumbnailListener = new ImageLoader.ThumbLoadListener() {
            @Override
            public void onThumbLoaded(int index, int total) {
                // The set is complete when the number of distinct reported indices equals total,
                // so the event code depends only on whether that final callback was a success or a
                // failure.
                loadedSlices.add(index);
                if (loadedSlices.size() == total) {
                    EventBus.getDefault().post(new ThumbEvent(0));
                }
            }

            @Override
            public void onThumbLoadFailed(int index, int total) {
                loadedSlices.add(index);
                if (loadedSlices.size() == total) {
                    EventBus.getDefault().post(new ThumbEvent(1));
                }
            }
        };
        // Registered before the first loadThumb, so that thumbnail's callback is counted.
        imageLoader.addThumbLoadListener(thumbnailListener, video.path);
        imageLoader.loadThumb(video.path, previewImage, 0, sliceCount, R.drawable.default_video_bg);
        TextView confirm = (TextView) findViewById(R.id.confirm);
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Maps the chosen slice to a point along the video in proportion: length 30000
                    // with slice 3 of 10 gives 9000, while slice 0 gives 0, which is replaced by
                    // 5.
                    int time = (int) ((video.length * selectedSlice) / sliceCount);
                    if (time == 0) {
                        time = 5; // 计算结果为0时使用默认值.
                    }
                    VideoSliceConfig config
                            = new VideoSliceConfig(video.path, video.length, sliceCount, selectedSlice, time);
                    Intent it = new Intent();
                    it.putExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG, config);
                    setResult(RESULT_OK, it);
                    finish();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_thumb_edit;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state takes priority over the intent; with no intent the activity finishes.
            video = (ShortVideo) savedInstanceState.getSerializable("short_video");
        } else {
            Intent it = getIntent();
            if (it != null) {
                video = (ShortVideo) it.getSerializableExtra("short_video");
            } else {
                finish();
            }
        }
        // Registered before initViews, because the thumbnail loading started there posts
        // ThumbEvent.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener again in case loading never completed; onEventMainThread also
        // removes it once every slice has reported.
        imageLoader.removeThumbLoadListener(thumbnailListener, video.path);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus picks this method by its name and delivers events to it on the main thread, so
     * views can be changed here.
     */
    public void onEventMainThread(ThumbEvent event) {
        if (event.code == 0) {
            showLoading(false);
        } else {
            showFileMissing(true);
        }
        // 所有缩略图都已处理，移除监听.
        imageLoader.removeThumbLoadListener(thumbnailListener, video.path);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets the result to canceled, so leaving by back press returns
        // RESULT_CANCELED unless confirm has set RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the intent extra, so onCreate can read it back after
        // recreation.
        outState.putSerializable("short_video", video);
    }
}
