/*
 * Scans the device for videos, builds a VideoItem for each file from its on-disk metadata, keeps
 * only those passing format, size, duration and temp-file checks, and returns them newest first.
 * getSortLocalVideo turns that list into VideoGroup buckets and orders them by a weight and then
 * by item count. One lazily created singleton holds the application context and a background
 * HandlerThread, whose handler reruns the scan on any message.
 */
package com.cyvolio.shortvideolib.upload;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.provider.ProviderConstants;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.upload.scan.VideoScanManager;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VideoItem的数据管理维护
 */
public class VideoItemManager {
  private static final Uri sUri = ProviderConstants.getContentUri("fileitem");

  /**
   * Volatile so the double-checked locking in getInstance sees a fully built instance.
   */
  private static volatile VideoItemManager sInstance;
  private AtomicBoolean mSyncing = new AtomicBoolean(false);

  private HashSet<String> mCategorySet;
  private Context mContext;

  private Handler mHandler;

  private static final String[] FILEFORMAT_LIMIT = {"mp4", "mov", ""}; // 可上传视频的格式列表
  /**
   * 150 MiB, that is 157,286,400 bytes, inclusive.
   */
  private static final long FILESIZE_LIMIT = 150 * 1024 * 1024;
  /**
   * Duration bounds in milliseconds (bindView divides by 1000 for seconds): 3000 up to 18950, both
   * inclusive.
   */
  private static final long FILELENGTH_LIMIT_LOWER = 3 * 1000;
  private static final long FILELENGTH_LIMIT_UPPER = 18950;

  private VideoItemManager(Context context) {
    // Keeps only the application context so the singleton does not hold on to an Activity.
    mContext = context.getApplicationContext();
    HandlerThread thread = new HandlerThread("video_content_update", Process.THREAD_PRIORITY_BACKGROUND);
    // Must start before getLooper, which returns null for a thread that is not alive.
    thread.start();
    mHandler = new ContentHandler(thread.getLooper());

    mCategorySet = new HashSet<String>();
    VideoCategory[] allCats = VideoCategory.values();
    for (VideoCategory cat : allCats) {
      mCategorySet.add(cat.getName());
    }
  }

  private HashMap<String, VideoItem> convertToMap(List<VideoItem> list) {
    HashMap<String, VideoItem> map = new HashMap<String, VideoItem>();
    for (VideoItem item : list) {
      map.put(item.getFileAbsolutePath(), item);
    }
    return map;
  }

  /**
   * Overwrites path, name, size and modify time from the file and clears gcid; duration is probed
   * only when still null and the path does not end in flv (case-insensitive), so an existing
   * duration is kept.
   */
  private void flushVideo(VideoItem target, File realFile) {
    target.setFileAbsolutePath(realFile.getAbsolutePath());
    target.setFileName(realFile.getName());
    target.setFileSize(realFile.length());
    target.setGcid("");
    target.setModifyTime(realFile.lastModified());
    if (target.getDuration() == null && !realFile.getAbsolutePath().toLowerCase().endsWith("flv")) {
      target.setDuration(MediaUtils.getMediaDuration(realFile.getAbsolutePath()));
    }
  }

  /**
   * Only the first call's context is used; later calls ignore the argument.
   */
  public static VideoItemManager getInstance(Activity activity) {
    if (sInstance == null) {
      synchronized (VideoItemManager.class) {
        if (sInstance == null) {
          sInstance = new VideoItemManager(activity.getApplicationContext());
        }
      }
    }
    return sInstance;
  }

  /**
   * 格式，文件大小，时长限制
   */
  private boolean isValideVideo(VideoItem video) {
    String filename = video.getFileName();
    DebugLog.i("wang.log.videoItem", "filesize:  " + video.getFileSize() + "   duraton:  " + video.getDuration());
    // Example: "clip.mp4" of 10,000 ms and 20 MB passes, 19,000 ms fails the upper bound,
    // "clip.MP4" fails because the suffix match is case-sensitive, and a file under the recorder
    // path is rejected only if its name also contains "temp".
    return (filename.endsWith(FILEFORMAT_LIMIT[0]) || filename.endsWith(FILEFORMAT_LIMIT[1]))
        && video.getFileSize() <= FILESIZE_LIMIT && video.getDuration() <= FILELENGTH_LIMIT_UPPER
        && video.getDuration() >= FILELENGTH_LIMIT_LOWER
        && (!video.getFileAbsolutePath().contains(SdkConfig.getRecorderPath()) || !filename.contains("temp"));
  }

  private List<VideoItem> updateData() {
    // A new scanner and fresh VideoItems per call, so no state carries over between scans.
    VideoScanManager scanManager = new VideoScanManager(mContext);
    List<VideoItem> data = new ArrayList<VideoItem>();
    List<String> contentPath = scanManager.getAllVideos();
    DebugLog.i("wang.log.videoItem", "path:  " + contentPath.size());
    for (String path : contentPath) {
      File file = new File(path);
      VideoItem item = new VideoItem();
      flushVideo(item, file);
      if (isValideVideo(item)) {
        data.add(item);
      }
    }

    // Descending by modify time: items modified at 2000 and 1000 come out with 2000 first.
    Collections.sort(data, new Comparator<VideoItem>() {
      @Override
      public int compare(VideoItem lhs, VideoItem rhs) {
        return Long.compare(rhs.getModifyTime(), lhs.getModifyTime());
      }
    });
    DebugLog.i("wang.log.videoItem", "num:  " + data.size());
    return data;

  }

  /**
   * 按packagename分目录排序
   */
  public List<VideoGroup> getSortLocalVideo(Activity activity) {
    List<VideoItem> videoList = getInstance(activity).load();
    // toMap puts every item under the single key "camera", so this yields at most one group, and
    // none when the scan finds nothing.
    HashMap<String, List<VideoItem>> groupMap = getInstance(activity).toMap(videoList);
    List<VideoGroup> dataList = new ArrayList<>();
    for (String packageName : groupMap.keySet()) {
      List<VideoItem> itemList = groupMap.get(packageName);
      if (!itemList.isEmpty()) {
        VideoGroup videoGroup = new VideoGroup();
        videoGroup.appName = itemList.get(0).getAppName();
        videoGroup.packageName = packageName;
        videoGroup.itemList = itemList;
        dataList.add(videoGroup);
      }
    }
    // sort the videogroup list
    Collections.sort(dataList, new Comparator<VideoGroup>() {
      @Override
      public int compare(VideoGroup lhs, VideoGroup rhs) {
        int lweight = getVideoGroupSortWeight(lhs);
        int rweight = getVideoGroupSortWeight(rhs);
        // Higher weight first, so a weight-3 group precedes a weight-2 one; equal weights fall
        // back to the larger itemList first.
        return lweight != rweight ? rweight - lweight : rhs.itemList.size() - lhs.itemList.size();
      }
    });
    return dataList;
  }

  public int getVideoGroupSortWeight(VideoGroup group) {
    // The package equal to this VideoCategory constant's name gets 2, every other package 3.
    return VideoCategory.com_xlredapple_camera.getName().equals(group.packageName) ? 2 : 3;
  }

  /**
   * 加载数据
   */

  public synchronized List<VideoItem> load() {
    return updateData();
  }

  public HashMap<String, List<VideoItem>> toMap(List<VideoItem> list) {
    HashMap<String, List<VideoItem>> map = new HashMap<String, List<VideoItem>>();
    List<VideoItem> cameraCategory = new ArrayList<VideoItem>();
    cameraCategory.addAll(list);
    map.put("camera", cameraCategory);
    return map;
  }

  class ContentHandler extends Handler {

    ContentHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // Reruns the scan on the background thread for any message and discards the result.
      updateData();
    }
  }

}
