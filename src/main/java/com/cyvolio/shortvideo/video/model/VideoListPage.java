/*
 * Mutable page of a video list: the videos plus paging data such as cursor, next token,
 * more-available flag, size and count.
 */
package com.cyvolio.shortvideo.video.model;

import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.VideoListCategory;

import java.util.List;

public class VideoListPage {

	public String cursor;

	public VideoListCategory category;

	public long timestamp;

	public boolean hasMore;

	public int count;

	public int pageSize;

	public String title;

	public String nextToken;

	public List<ShortVideo> videos;
}
