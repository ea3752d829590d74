/*
 * Mutable wrapper carrying one duration value that can be changed after construction.
 */
package com.cyvolio.shortvideo.video.model;

public class DurationHolder {
	public long duration;

	public DurationHolder(long duration) {
		this.duration = duration;
	}
}
