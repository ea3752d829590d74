/*
 * Response body for message/list: one page of message entries plus a hasMore flag, on top of the
 * inherited counters and base fields.
 */
package com.cyvolio.shortvideo.api.message;

import com.cyvolio.shortvideo.video.AtUser;

import java.io.Serializable;
import java.util.List;

public class MessageResponse extends MessageCountResponse {
	public List<MessageDTO> messages;
	/**
	 * Whether further pages exist after this one.
	 */
	public boolean hasMore;
	
	/**
	 * Serializable so an entry can be written out on its own, which succeeds only if AtUser, used
	 * by both at-list arrays, is serializable as well.
	 */
	public static class MessageDTO implements Serializable{
		public String rowkey;
		public long messageId;
		public long createTime;
		public String userName;
		public String headIconUrl;
		public String clickType;
		public String sourceId;
		public String source2Id;
		public String resourceUrl;
		public int category;
		public int subCategory;
		public String title;
		public String[] titleTags;
		public String resourceId;
		public String resourceTitle;
		public String resourceOwner;
		public String playUrl;
		public long audioId;
		public String audioTitle;
		public String audioPosterUrl;
		public String audioSinger;
		public String previousComment;
		public String previousCommentTo;
        public long previousCommentToId;
        public String url;
        public int state;
        public String mainTitle;
        public String urlTitle;
		public long userId;
		public boolean hasResource;
		public AtUser[] atList;
		public AtUser[] resourceAtList;
        public int resourceTypeId;
        public int[] userTypes;
	}

}
