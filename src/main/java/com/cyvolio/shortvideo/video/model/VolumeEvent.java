/*
 * Bus message that VolumeChangeReceiver posts and VideoView reads to mute or unmute.
 */
package com.cyvolio.shortvideo.video.model;

public class VolumeEvent {
	public boolean muted;

	public VolumeEvent(boolean muted) {
		this.muted = muted;
	}
}
