/*
 * Mutable loading and finished flags for one loaded video item.
 */
package com.cyvolio.shortvideo.video.model;

import com.cyvolio.shortvideo.video.VideoUriItem;

public class LoadState {
	public boolean isFinished;
	public boolean isLoading;

	public VideoUriItem video;
}
