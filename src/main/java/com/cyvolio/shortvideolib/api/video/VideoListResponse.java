/*
 * Models a video list result: a count plus a list of VideoResponse entries. Each entry describes
 * one video with its ids, title, uploader profile, play URL, frame image URLs, dimensions,
 * counters and status codes. Both classes expose public fields alongside getter and setter pairs
 * that read or write those fields directly.
 */
package com.cyvolio.shortvideolib.api.video;

import java.util.ArrayList;

public class VideoListResponse{

	/**
	 * count is stored on its own and is not derived from data; nothing here keeps it equal to
	 * data.size(), and it stays 0 until set.
	 */
	public int count;
	/**
	 * data stays null until set. setData keeps the caller's list reference itself, so later
	 * changes to that list show up here.
	 */
	public ArrayList<VideoResponse> data;

	public void setCount(int count) {
		this.count = count;
	}
	public int getCount() {
		return this.count;
	}
	public void setData(ArrayList<VideoResponse> data) {
		this.data = data;
	}
	public ArrayList<VideoResponse> getData() {
		return this.data;
	}

	/**
	 * Static nested class, so entries can be created and filled without an enclosing
	 * VideoListResponse.
	 */
	public static class VideoResponse {

		/**
		 * Per-entry totalCount is separate from the outer count; the two are never compared here.
		 */
		public int totalCount;
		public long videoId;
		public String title;
		/**
		 * userId is an int here but a long in LoginResponse, so values here are limited to
		 * 2147483647.
		 */
		public int userId;
		public String rowkey;
		public long createTime;
		public long issueTime;
		public String playUrl;
		public String gcid;
		public String source;
		/**
		 * Four frame image URLs are kept side by side; nothing in this class chooses between them.
		 */
		public String vframeNoLogoUrl;
		public String vframeUrl;
		public String vframe300Url;
		public String vframe98Url;
		public int width;
		public int height;
		public int length;
		/**
		 * length and size are ints with units not fixed here; size tops out at 2147483647.
		 */
		public int size;
		public int status;
		public int encryptType;
		public int downloadNum;
		public int shareNum;
		public int playNum;
		public int praiseNum;
		public int spamNum;
		/**
		 * praised and logo use isPraised and isLogo getters, so accessor-based mapping names them
		 * praised and logo. Other yes-or-no looking fields, such as original, are int codes.
		 */
		public boolean praised;
		public int hotNum;
		public int original;
		public boolean logo;
		public String userName;
		public String sex;
		public String headIconUrl;
		public int userType;
		public int vframeTime;
		public int syncStatus;
		public long lastUploadTime;
		public int youliaoValue;
		public int publishType;
		/**
		 * videoType is a String, while publishType and userType are int codes.
		 */
		public String videoType;

		/**
		 * Every accessor below returns or assigns its field directly, without validation or
		 * defaults.
		 */
		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public long getVideoId() {
			return videoId;
		}

		public void setVideoId(long videoId) {
			this.videoId = videoId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public String getRowkey() {
			return rowkey;
		}

		public void setRowkey(String rowkey) {
			this.rowkey = rowkey;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public long getIssueTime() {
			return issueTime;
		}

		public void setIssueTime(long issueTime) {
			this.issueTime = issueTime;
		}

		public String getPlayUrl() {
			return playUrl;
		}

		public void setPlayUrl(String playUrl) {
			this.playUrl = playUrl;
		}

		public String getGcid() {
			return gcid;
		}

		public void setGcid(String gcid) {
			this.gcid = gcid;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getVframeNoLogoUrl() {
			return vframeNoLogoUrl;
		}

		public void setVframeNoLogoUrl(String vframeNoLogoUrl) {
			this.vframeNoLogoUrl = vframeNoLogoUrl;
		}

		public String getVframeUrl() {
			return vframeUrl;
		}

		public void setVframeUrl(String vframeUrl) {
			this.vframeUrl = vframeUrl;
		}

		public String getVframe300Url() {
			return vframe300Url;
		}

		public void setVframe300Url(String vframe300Url) {
			this.vframe300Url = vframe300Url;
		}

		public String getVframe98Url() {
			return vframe98Url;
		}

		public void setVframe98Url(String vframe98Url) {
			this.vframe98Url = vframe98Url;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getEncryptType() {
			return encryptType;
		}

		public void setEncryptType(int encryptType) {
			this.encryptType = encryptType;
		}

		public int getDownloadNum() {
			return downloadNum;
		}

		public void setDownloadNum(int downloadNum) {
			this.downloadNum = downloadNum;
		}

		public int getShareNum() {
			return shareNum;
		}

		public void setShareNum(int shareNum) {
			this.shareNum = shareNum;
		}

		public int getPlayNum() {
			return playNum;
		}

		public void setPlayNum(int playNum) {
			this.playNum = playNum;
		}

		public int getPraiseNum() {
			return praiseNum;
		}

		public void setPraiseNum(int praiseNum) {
			this.praiseNum = praiseNum;
		}

		public int getSpamNum() {
			return spamNum;
		}

		public void setSpamNum(int spamNum) {
			this.spamNum = spamNum;
		}

		public boolean isPraised() {
			return praised;
		}

		public void setPraised(boolean praised) {
			this.praised = praised;
		}

		public int getHotNum() {
			return hotNum;
		}

		public void setHotNum(int hotNum) {
			this.hotNum = hotNum;
		}

		public int getOriginal() {
			return original;
		}

		public void setOriginal(int original) {
			this.original = original;
		}

		public boolean isLogo() {
			return logo;
		}

		public void setLogo(boolean logo) {
			this.logo = logo;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getHeadIconUrl() {
			return headIconUrl;
		}

		public void setHeadIconUrl(String headIconUrl) {
			this.headIconUrl = headIconUrl;
		}

		public int getUserType() {
			return userType;
		}

		public void setUserType(int userType) {
			this.userType = userType;
		}

		public int getVframeTime() {
			return vframeTime;
		}

		public void setVframeTime(int vframeTime) {
			this.vframeTime = vframeTime;
		}

		public int getSyncStatus() {
			return syncStatus;
		}

		public void setSyncStatus(int syncStatus) {
			this.syncStatus = syncStatus;
		}

		public long getLastUploadTime() {
			return lastUploadTime;
		}

		public void setLastUploadTime(long lastUploadTime) {
			this.lastUploadTime = lastUploadTime;
		}

		public int getYouliaoValue() {
			return youliaoValue;
		}

		public void setYouliaoValue(int youliaoValue) {
			this.youliaoValue = youliaoValue;
		}

		public int getPublishType() {
			return publishType;
		}

		public void setPublishType(int publishType) {
			this.publishType = publishType;
		}

		public String getVideoType() {
			return videoType;
		}

		public void setVideoType(String videoType) {
			this.videoType = videoType;
		}
	}
}
