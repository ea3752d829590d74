/*
 * Lets the user mark a start and end point on a short video and preview playback within that
 * range. onCreate restores the ShortVideo from saved state or the launching intent, starts a
 * background lookup of its duration, then wires the views. The range picker turns handle
 * percentages into positions using that duration. The item view starts playback on click or
 * replay. The VideoFrameLayout's progress callbacks drive the picker's progress bar and stop
 * playback at the chosen end. The video is written back under the same key in onSaveInstanceState.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.ThumbnailAdapter;
import com.cyvolio.shortvideo.adapter.VideoListAdapter;
import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoItemView;
import com.cyvolio.shortvideo.video.VideoFrameLayout;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.view.FixedHListView;
import com.cyvolio.shortvideo.view.ROIPickView;

public class VideoEditActivity extends BaseActivity {

	public static final String TAG = VideoEditActivity.class.getSimpleName();

	/**
	 * Read in onCreate before any view setup, because every view and callback below dereferences
	 * it.
	 */
	private ShortVideo video;
	private VideoFrameLayout videoFrameLayout;
	private ShortVideoItemView videoItemView;
	private ThumbnailAdapter sliceAdapter;
	private FixedHListView sliceList;
	private ROIPickView roiPickView;
	/**
	 * Written by the background task in loadVideoDuration and 0 until that finishes, so handle
	 * moves made earlier produce positions of 0.
	 */
	private long videoDuration = 0;
	/**
	 * Start and end of the picked range, in the units of videoDuration. An endPosition of 0 means
	 * no end limit in onProgress, and a startPosition above 0 blocks click-to-play.
	 */
	private long startPosition = 0;
	private long endPosition = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_edit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the intent so the video survives recreation; both use
		// the key written in onSaveInstanceState.
		if (savedInstanceState != null) {
			video = (ShortVideo) savedInstanceState.getSerializable("short_video");
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				video = (ShortVideo) intent.getSerializableExtra("short_video");
			} else {
				finish();
			}
		}
		// The duration lookup starts before the views are built, and it must finish before handle
		// positions become meaningful.
		loadVideoDuration();
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("short_video", video);
	}

	private void playVideo(long position, ShortVideo shortVideo,
			ShortVideoItemView shortVideoItemView, boolean autoStart) {
        if (shortVideoItemView == null) {
            return;
        }
        Uri videoUri = Uri.parse(shortVideo.videoUrl);
		String title = shortVideo.title;
		// Any current playback is stopped before the parsed URL and title are handed to the
		// container for the given item view.
		videoFrameLayout.stopPlaying();
		videoFrameLayout.playVideo(shortVideoItemView, videoUri, 0, title, -1, true);
	}

	private void initViews() {
		roiPickView = (ROIPickView) findViewById(R.id.roi);
		roiPickView.setPickListener(new ROIPickView.PickListener() {
			@Override
			public void onStartChanged(int percent) {
				// Each handle move resets the progress bar, halts playback and shows the frame at
				// the new percentage, so the preview reflects the handle rather than an earlier
				// playback.
				roiPickView.setProgress(0,false);
				videoFrameLayout.stopPlaying();
				videoItemView.loadThumb(video.path, percent);
				// Multiplies before dividing so small percentages keep precision: a duration of
				// 60000 at 25% gives 60000 * 25 / 100 = 15000.
				startPosition = videoDuration * percent / 100L;
			}

			@Override
			public void onEndChanged(int percent) {
				roiPickView.setProgress(0,false);
				videoFrameLayout.stopPlaying();
				videoItemView.loadThumb(video.path, percent);
				endPosition = videoDuration * percent / 100L;
			}
		});

		videoItemView = (ShortVideoItemView) findViewById(R.id.video_show);
		if (videoItemView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int viewWidth = dm.widthPixels
					- getResources().getDimensionPixelSize(R.dimen.publish_left_padding)
					- getResources().getDimensionPixelSize(R.dimen.publish_right_padding);
			// Fits a 16:9 frame to the padded screen width; for example, 1080 px minus 60 px of
			// padding gives 1020 * 9 / 16 = 573.75, truncated to 573.
			int viewHeight = (int) (viewWidth * 9f / 16f);
            videoItemView.setVideoFrameHeight(viewHeight);
			videoItemView.bind(video, 0, VideoListCategory.Publish, false);
			videoItemView.setShareEnabled(false);
			videoItemView.hideOperationViews();
			videoItemView.setVideoClickListener(new VideoListAdapter.OnVideoClickListener() {
				@Override
				public void onVideoClick(View view, int position, ShortVideo shortVideo, ShortVideoItemView videoItemView) {
					boolean autoStart = true;
					// Click-to-play only starts when nothing is playing yet and the start handle
					// is at the beginning; with a later start, taps do nothing.
					if (!videoFrameLayout.isPlayStarted() && (startPosition <= 0)) {
						playVideo(startPosition, shortVideo, VideoEditActivity.this.videoItemView, autoStart);
					}
				}
			});
			videoItemView.setVideoRePlayListener(new VideoListAdapter.OnVideoReplayListener() {
				@Override
				public void onVideoReplay(View view, int position, ShortVideoItemView videoItemView) {
					boolean autoStart = true;
					// Replay ignores the picked range and always passes position 0 and the stored
					// video.
					playVideo(0, video, VideoEditActivity.this.videoItemView, autoStart);
				}
			});
		}

        videoFrameLayout = (VideoFrameLayout) findViewById(R.id.video_container_layout);
        if (videoFrameLayout != null) {
            videoFrameLayout.setCategory(VideoListCategory.Publish);
            videoFrameLayout.setShareViewEnable(false);
            videoFrameLayout.getVideoView().setFullscreenEnable(false);

            videoFrameLayout.setPlayPageCallback(new VideoFrameLayout.PlayPageCallbackAdapter() {

                @Override
                public void onEnded() {
                    super.onEnded();
                    // On a natural end the container is stopped and the progress bar returned to
                    // 0.
                    videoFrameLayout.stopPlaying();
                    roiPickView.setProgress(0, false);
                }

                @Override
                public void onProgress(long playPosition, long duration) {
                    super.onProgress(playPosition, duration);
					// Percent of the whole clip, for example position 30000 of 120000 gives 25.
					// The bar only advances while playback is below the end position.
					int percent = (int) (playPosition * 100L / duration);
					// Stop once playback reaches the picked end position
					if (endPosition > 0 && playPosition >= endPosition) {
						videoFrameLayout.stopPlaying();
					} else {
						roiPickView.setProgress(percent, true);
					}
                }

                @Override
                public void onStarted() {
                    super.onStarted();
					// Each new playback starts the bar at 0, wherever the previous run left it.
					roiPickView.setProgress(0, false);
                }
            });
        }

		sliceList = (FixedHListView) findViewById(R.id.videoslice);
		// The thumbnail strip is built from the local file path, not from the playback URL used by
		// playVideo.
		sliceAdapter = new ThumbnailAdapter(this, video.path, 6);
		sliceList.setAdapter(sliceAdapter);
		sliceAdapter.notifyDataSetChanged();
	}

	private void loadVideoDuration() {
		BackgroundTask.execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the result lands in videoDuration, which the pick
				// callbacks read.
				videoDuration = DimenUtil.getVideoDuration(VideoEditActivity.this, video.path);
			}
		});
	}

}
