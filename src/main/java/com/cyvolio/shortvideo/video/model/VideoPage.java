/*
 * Mutable page of video groups with a total and a more-available flag.
 */
package com.cyvolio.shortvideo.video.model;

import com.cyvolio.shortvideo.share.VideoGroup;

import java.util.List;

public class VideoPage {

	public boolean hasMore;

	public int total;

	public List<VideoGroup> videos;

}
