/*
 * Mutable owner record holding tag detail, id, name, avatar address and liked flag.
 */
package com.cyvolio.shortvideo.video.model;

import com.cyvolio.shortvideo.video.TagDetail;

public class VideoOwnerInfo {

	public TagDetail owner;

	public String id;

	public String name;

	public String avatarUrl;

	public boolean isLiked;

}
