/*
 * Turns VideoView playback callbacks into play reports, sending each one both to
 * ShortVideoManager.reportPlayProgress and, as a FilePlayEvent, to EventReporter. A session runs
 * from onStart or onRestart to onEnded or onReleased: it reports start, then real_play on the
 * first onReady, then either end_all or end_part. The started, stopped and realPlayReported flags
 * let each report fire at most once per session and keep end_part from following end_all.
 */
package com.cyvolio.shortvideo.video.player;

import android.content.Context;

import com.cyvolio.android.shortvideo.ShortVideoTask;
import com.cyvolio.shortvideo.analytics.event.FilePlayEvent;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;

public class SimplePlayCallback implements VideoView.PlayPageCallback {

	private ShortVideo video;
	private String source;
	private String refer;
	/**
	 * The starting values mean no session: not started, stopped, and realPlayReported true so a
	 * stray onReady before onStart reports nothing.
	 */
	protected boolean started = false;
	protected boolean stopped = true;
	protected boolean realPlayReported = true;
	/**
	 * Sent with every report of the session; onStart clears it and onRestart sets it.
	 */
	private boolean isRestart;
	private Context appContext;

	/**
	 * Wall-clock milliseconds at session start; onReady subtracts it to get the load time.
	 */
	private long startTime;

	public SimplePlayCallback(Context context, ShortVideo video, String source, String refer) {
		appContext = context.getApplicationContext();
		this.video = video;
		this.source = source;
		this.refer = refer;
	}

	/**
	 * Maps the shared PlayState to a code: "0" unless playing with a known status, "1" for INIT or
	 * PREDOWNLOADING, "2" for PREDOWNLOADED, "3" for SUCCESS, and "0" for any other status.
	 */
	private String getPlayStatus() {
		String playStatus = "0";
		boolean isPlaying = PlayState.getInstance().isPlaying();
		if (isPlaying) {
			ShortVideoTask.STATUS status = PlayState.getInstance().getStatus();
			if (status != null) {
				switch (status) {
					case INIT:
					case PREDOWNLOADING:
						playStatus = "1";
						break;
					case PREDOWNLOADED:
						playStatus = "2";
						break;
					case SUCCESS:
						playStatus = "3";
						break;
					default:
						break;
				}
			}
		}

		return playStatus;

	}

	@Override
	public void onStart() {
		LogUtils.verbose("SimplePlayCallback", "onStart");
		isRestart = false;
		// Skips the start report when a session is already open, e.g. start called twice with no
		// end between; the flags and start time are still reset.
		if (!started) {
			ShortVideoManager.getInstance(appContext).reportPlayProgress(video.videoId, video.gcid, "start", 0L, 0L);


			FilePlayEvent playEvent =
					FilePlayEvent.create(video, source, refer, "", "start", 0, 0, isRestart, 0, null);
			EventReporter.report(appContext, playEvent);
		}
		started = true;
		stopped = false;
		// Re-arms real_play so the next onReady reports it with a fresh load time.
		realPlayReported = false;
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onEnded(long duration) {
		LogUtils.verbose("SimplePlayCallback", "onEnded");
		// Integer division truncates, e.g. 15999 ms gives 15 seconds; both the total and the
		// played fields get this value because the video played to the end.
		long seconds = duration / 1000;
		ShortVideoManager.getInstance(appContext.getApplicationContext()).reportPlayProgress(video.videoId, video.gcid, "end_all",
				seconds, seconds);

		FilePlayEvent playEvent =
				FilePlayEvent.create(video, source, refer, "", "end_all", seconds, seconds, isRestart, 0, null);
		EventReporter.report(appContext, playEvent);
		// Closes the session so a later onReleased reports no end_part and a loop's onRestart
		// reports start again.
		started = false;
		stopped = true;
	}

	@Override
	public void onProgress(long position, long duration) {
	}

	@Override
	public void onError(Exception error) {
		LogUtils.verbose("SimplePlayCallback", "onError");
	}

	/**
	 * Same as onStart except that the session is marked as a restart; VideoView calls it after
	 * onEnded when looping, so started is false here and start is reported again.
	 */
	@Override
	public void onRestart() {
		LogUtils.verbose("SimplePlayCallback", "onRestart");
		isRestart = true;
		if (!started) {
			ShortVideoManager.getInstance(appContext).reportPlayProgress(video.videoId, video.gcid, "start", 0L, 0L);
			FilePlayEvent playEvent =
					FilePlayEvent.create(video, source, refer, "", "start", 0, 0, isRestart, 0, null);
			EventReporter.report(appContext, playEvent);
		}
		started = true;
		stopped = false;
		realPlayReported = false;
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onReleased(long position, long duration) {
		LogUtils.verbose("SimplePlayCallback", "onReleased");
		// Only an open session gets end_part; after onEnded or a second release this is skipped.
		if (started && !stopped) {
			long currentPos = 0;
			// The played position counts only once real_play was reported; a release while still
			// loading reports 0 seconds played.
			if (realPlayReported) {
				currentPos = position / 1000;
			}
			long durationSeconds = duration / 1000;
			// Caps the played seconds at the total, e.g. position 12500 ms and duration 10000 ms
			// give 12 and 10, so 10 is reported.
			if (currentPos > durationSeconds) {
				currentPos = durationSeconds;
			}
			ShortVideoManager.getInstance(appContext.getApplicationContext()).reportPlayProgress(video.videoId, video.gcid, "end_part",
					durationSeconds, currentPos);

			FilePlayEvent playEvent =
					FilePlayEvent.create(video, source, refer, "", "end_part", durationSeconds,
							currentPos, isRestart, 0, null);
			EventReporter.report(appContext, playEvent);
		}

		started = false;
		stopped = true;
	}

	@Override
	public void onReady() {
		LogUtils.verbose("SimplePlayCallback", "onReady");
		// Fires once per session, since the player may come back to ready after each rebuffer.
		if (!realPlayReported) {
			realPlayReported = true;
			// Load time runs from start to first ready, e.g. start at 1000 and ready at 1800 gives
			// 800 ms; startTime is then zeroed.
			long loadTime = System.currentTimeMillis() - startTime;
			startTime = 0;
			ShortVideoManager.getInstance(appContext).reportPlayProgress(video.videoId, video.gcid, "real_play", 0, 0);

			String playStatus = getPlayStatus();
			FilePlayEvent playEvent =
					FilePlayEvent.create(video, source, refer, "", "real_play", 0, 0, isRestart, loadTime, playStatus);
			EventReporter.report(appContext, playEvent);

			LogUtils.verbose("SimplePlayCallback", "play video load time " + loadTime);
		}
	}

	@Override
	public void onClickPause() {
		LogUtils.verbose("SimplePlayCallback", "clickPause");
	}

	@Override
	public void onClickPlay() {
		LogUtils.verbose("SimplePlayCallback", "clickPlay");
	}
}
