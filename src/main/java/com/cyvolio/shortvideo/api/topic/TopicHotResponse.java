/*
 * Response body for the hot tag list: a page of TopicRes entries plus hasMore, which says whether
 * more entries can be requested.
 */
package com.cyvolio.shortvideo.api.topic;

import com.cyvolio.shortvideo.api.video.VideoResponse;
import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class TopicHotResponse extends YLBaseResponse implements Serializable {

	public boolean hasMore;
	public List<TopicRes> tags;
	
	
	/**
	 * This is a non-static inner class, so building one with its constructor needs an enclosing
	 * TopicHotResponse instance.
	 */
	public class TopicRes implements Serializable{
		public String rowkey;
		public String key;
		public long videoCount;
		public long newCount;
		public String maxPraiseVideoCover;
		public long maxPraiseVideoId;
		public long followCount;
		public String type;
		public long audioId;
		public String backgroundUrl;
		public String audioCoverUrl;
		public String animatedUrl;
		public boolean isFollowed;
		public String audioName;
		public String singer;
		public int isValidActivity;
		/**
		 * Video entries attached to this tag, using the shared VideoResponse shape.
		 */
		public List<VideoResponse> videoList;
	}

}
