/*
 * Queries the device media store for video files whose path ends in ".mp4" or ".mov" and returns
 * their paths. getAllVideos calls loadVideosFromMediaStore and passes the result through mergeList
 * to drop duplicate paths while keeping the query's order. The static format set is the single
 * list of accepted extensions, read both when building the SQL filter and by the filename filter.
 */
package com.cyvolio.shortvideolib.upload.scan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoScanManager {

	private static final String WECHAT_VIDEO_THUMB_SUFFIX = "thumb";

	/**
	 * 只支持mp4和mov格式的视频
	 */
	private static Set<String> SUPPORT_VIDEO_FORMAT = new HashSet<String>();

	private Context mContext;
	static {
		SUPPORT_VIDEO_FORMAT.add("mp4");
		SUPPORT_VIDEO_FORMAT.add("mov");
	}

	public VideoScanManager(Context context) {
		// Only the application context is kept, so a manager held for a long time does not keep a
		// short-lived Activity alive.
		mContext = context.getApplicationContext();
	}

    private FilenameFilter mVideoFilter = new FilenameFilter() {

		@Override
		public boolean accept(File directory, String filename) {
			//取出后缀
			int separatorInd = filename.lastIndexOf('.');
			String fileType;
			if (separatorInd != -1) {
				fileType = (String) filename.subSequence(separatorInd + 1, filename.length());
				return SUPPORT_VIDEO_FORMAT.contains(fileType.toLowerCase());
			} else {
				return false;
			}

		}
	};

	/**
	 * 通过MediaStore.Video.Media获取所有媒体文件中视频文件
	 */
	private List<String> loadVideosFromMediaStore() {
		List<String> pathList = new ArrayList<String>();
		Cursor cursor = null;
		Uri uri = MediaStore.Video.Media.getContentUri("external");
		StringBuilder whereClause = new StringBuilder();
		// With both formats this builds "(_data LIKE '%.mp4') OR (_data LIKE '%.mov') OR ", and
		// the delete below trims everything after the last ")". HashSet iteration order is not
		// fixed, so the two terms may come out in either order.
		for (String suffix : SUPPORT_VIDEO_FORMAT) {
			whereClause.append("(" +
					MediaStore.Video.Media.DATA + " LIKE '%." + suffix + "')" +
				" OR ");
		}
		// 去掉最后一个条件后面多余的 " OR "
		whereClause.delete(whereClause.lastIndexOf(")") + 1, whereClause.length());
		String[] projection = {
			MediaStore.Video.Media.DATA
		};
		String sortOrder = null;
		try {
			cursor = mContext.getContentResolver().query(
				uri,
				projection,
				whereClause.toString(),
				null,
				sortOrder
			);
			if (cursor == null) {
				// Do nothing.
			} else {
				// Column 0 is DATA, because the projection asks for that column only.
				while (cursor.moveToNext()) {
					String filepath = cursor.getString(0);
					if (!TextUtils.isEmpty(filepath)) {
						File file = new File(filepath);
						// Media-store rows can outlive their files, so a path is kept only if the
						// file is still on disk.
						if (file.exists()) {
							pathList.add(filepath);
						}
					}
				}
			}
		} finally {
			// The cursor is closed in finally, so it is released even when the query or a read
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return pathList;
	}
	
	/**
	 * Returns a new list in first-seen order, source entries before target entries, with later
	 * duplicates skipped; a null list counts as empty.
	 */
	private List<String> mergeList(List<String> srcList, List<String> targetList) {
		List<String> list = new ArrayList<String>();
		HashSet<String> set = new HashSet<String>();
		if (srcList != null) {
			for (String s : srcList) {
				if (set.contains(s)) {
					continue;
				} else {
					list.add(s);
					set.add(s);
				}
				
			}
		}
		if (targetList != null) {
			for (String s : targetList) {
				if (set.contains(s)) {
					continue;
				} else {
					list.add(s);
					set.add(s);
				}
			
			}			
		}
		return list;
	}

	/**
	 * 返回从系统数据库获取到的视频文件列表并去重
	 */
	public List<String> getAllVideos() {
		List<String> videos;
		List<String> meidaVideos = loadVideosFromMediaStore();

		// A null source makes the merge a plain de-duplication of the media-store list.
		videos = mergeList(null, meidaVideos);
		return videos;
	}
}
