/*
 * Process-wide singleton holding the current playback flags: playing, a ShortVideoTask status,
 * prepared, autoStart, keepPlaying and a Uri. VideoView forwards player events to
 * ShortVideoInterface only while playing is true, and SimplePlayCallback reads playing and status
 * to build its play-status code.
 */
package com.cyvolio.shortvideo.video.player;

import android.net.Uri;

import com.cyvolio.android.shortvideo.ShortVideoTask;

public class PlayState {

	private PlayState() {

	}

	private boolean playing = false;

	private ShortVideoTask.STATUS status = null;

	private boolean prepared = false;

	private boolean autoStart = true;

	private boolean keepPlaying = true;

	private static volatile PlayState instance;

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	/**
	 * Double-checked locking: the volatile field lets other threads see the fully built instance,
	 * and the second null check inside the lock stops two threads that both saw null from each
	 * creating one.
	 */
	public static PlayState getInstance() {
		if (instance == null) {
			synchronized (PlayState.class) {
				if (instance == null) {
					instance = new PlayState();
				}
			}
		}
		return instance;
	}

	private Uri uri;

	public void setStatus(ShortVideoTask.STATUS status) {
		this.status = status;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public boolean isPlaying() {
		return playing;
	}

	public ShortVideoTask.STATUS getStatus() {
		return status;
	}

	public void setKeepPlaying(boolean keepPlaying) {
		this.keepPlaying = keepPlaying;
	}

	/**
	 * Clears only playing and status; prepared, autoStart, keepPlaying and uri keep their values.
	 */
	public void reset() {
		playing = false;
		status = null;
	}

	public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

	public void resetAll() {
		reset();
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public boolean isKeepPlaying() {
		return keepPlaying;
	}

	public boolean isPrepared() {
		return prepared;
	}
}
