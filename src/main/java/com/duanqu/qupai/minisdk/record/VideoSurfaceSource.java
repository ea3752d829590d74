/*
 * Supplies video frames from a NativeBeautyRenderer. Between start and stop, the renderer calls
 * getFrame for each frame, and each frame is passed to the attached VideoWriter with a timestamp
 * relative to the start time, while progress, duration and an optional limit are tracked. init and
 * setRenderSource must be called before start, and start and stop must alternate, as the
 * assertions require. The frame path shares this object's lock with start and stop, so no frame is
 * written while recording is being switched on or off.
 */
package com.duanqu.qupai.minisdk.record;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.duanqu.qupai.camera.VideoSource;
import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.render.NativeBeautyRenderer;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.ProgressIndicator;

public class VideoSurfaceSource implements VideoSource, NativeBeautyRenderer.NativeFrameCapture {

	private Rect crop;
	private int height;
	private int width;
	ProgressIndicator.ProgressListener progressListener;
	private NativeBeautyRenderer renderSource;
	private VideoWriter writer;
	private long limit = 0;
	private boolean isStart = false;
	private boolean mDurationLimitReached = false;
	private long startTimestamp = 0;
	/**
	 * A fixed 33 is added to the last frame's time to give the reported duration.
	 */
	private final long mTimeInterval = 33;
	private long mDuration = 0;
	private final String TAG = "videosurfacesource";

	/**
	 * Example: with startTimestamp 1,000,000 and a frame at 1,500,000, out_time is 500,000.
	 * Progress is then 500 and mDuration is 500 + 33 = 533. The limit is compared as out_time ≥
	 * limit × 1000, and onLimitReached fires at most once per start. A writer must be attached
	 * while recording, since it is used without a null check.
	 */
	private void writeSample(long handle, long timeStamp) {
		long out_time = timeStamp - startTimestamp;
		mDuration = out_time / 1000 + mTimeInterval;
		Log.e(TAG, "onprogress " + out_time);
		writer.write(handle, out_time);
		if (progressListener != null) {
			progressListener.onProgress(out_time / 1000);
			if (limit != 0 && !mDurationLimitReached) {
				if (out_time >= limit * 1000) {
					progressListener.onLimitReached();
					mDurationLimitReached = true;
				}

			}
		}
	}

	@Override
	public Rect getDataCrop() {

		return crop;
	}

	@Override
	public Matrix getDisplayMatrix(Matrix result) {
		return null;
	}

	@Override
	public long getDuration() {
		return mDuration;
	}

	@Override
	public void getFrame(long handle, int w, int h, long timeStamp) {
		synchronized (this) {
			// Frames that arrive while not recording are dropped.
			if (isStart)
				writeSample(handle, timeStamp);
		}
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public VideoWriter getVideoWriter() {
		return writer;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setDurationLimit(long milli) {
		this.limit = milli;
	}

	@Override
	public void setProgressListener(ProgressIndicator.ProgressListener listener) {
		this.progressListener = listener;
	}

	@Override
	public void setVideoWriter(VideoWriter writer) {
		this.writer = writer;
	}

	@Override
	public void start(long timeStamp) {
		// The assertion runs before the lock is taken, so a second start is refused before any
		// state changes.
		Assert.assertFalse(isStart);
		synchronized (this) {
			this.startTimestamp = timeStamp;
			isStart = true;
			renderSource.startRecord(this);
			// Duration and the limit flag are reset for each new recording.
			mDuration = 0;
			mDurationLimitReached = false;
		}
	}

	@Override
	public void stop() {
		Assert.assertTrue(isStart);
		synchronized (this) {
			renderSource.stopRecord();
			isStart = false;
		}
	}

	public void init(int rgba_w, int rgba_h, Rect rt) {
		this.width = rgba_w;
		this.height = rgba_h;
		this.crop = rt;
	}

	public void setRenderSource(NativeBeautyRenderer renderer) {
		this.renderSource = renderer;
	}

}
