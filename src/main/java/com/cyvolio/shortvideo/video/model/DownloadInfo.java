/*
 * Plain mutable holder for a video download's addresses, local path, size, title, count and
 * validity flag.
 */
package com.cyvolio.shortvideo.video.model;

public class DownloadInfo {
	/**
	 * 视频下载地址
	 */
	public String url;

	/**
	 * 封面下载地址
	 */
	public String coverUrl;

	/**
	 * 视频本地保存位置
	 */
	public String path;

	/**
	 * 视频文件大小
	 */
	public long size;

	/**
	 * 视频标题
	 */
	public String title;

	public int count;

	/**
	 * 是否有效
	 */
	public boolean isValid;

}
