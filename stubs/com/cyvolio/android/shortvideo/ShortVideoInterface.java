// Stand-in for the video download/cache SDK (SDK not served): there is no download engine here,
// so every request is answered at once with each video's own URL (status INIT: nothing
// downloaded) and the players stream it directly; player events are only counted.
package com.cyvolio.android.shortvideo;

import android.content.Context;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ShortVideoInterface {

    public enum PlayerEvent {
        PLAYER_IDLE, PLAYER_BUFFERING, PLAYER_READY, PLAYER_ENDED, PLAYER_UNKNOWN, PLAYER_CALL_START
    }

    public interface Callback {
        void onResult(String localPath, ShortVideoTask.STATUS status);
    }

    public interface PlayUrlListener {
        void onPlayUrl(String url, ShortVideoTask.STATUS status);
    }

    public interface PlayUrlCallback {
        void onPlayUrl(String url, ShortVideoTask.STATUS status);
    }

    public interface PlayTaskCallback {
        void onPlayTaskCreated(String playUrl, ShortVideoTask.STATUS status, int errCode);
    }

    /** A video to fetch: its URL, gcid, title, length (s) and how many seconds to fetch ahead. */
    public static class VideoTaskInfo {
        public final String url;
        public final String gcid;
        public final String title;
        public final int length;
        public final int preDownloadSeconds;

        public VideoTaskInfo(String url, String gcid, String title, int length) {
            this(url, gcid, title, length, length);
        }

        public VideoTaskInfo(String url, String gcid, String title, int length, int preDownloadSeconds) {
            this.url = url;
            this.gcid = gcid;
            this.title = title;
            this.length = length;
            this.preDownloadSeconds = preDownloadSeconds;
        }
    }

    public static class VideoItem extends VideoTaskInfo {
        public VideoItem(String url, String gcid, String title, int length) {
            super(url, gcid, title, length);
        }

        public VideoItem(String url, String gcid, String title, int length, int preDownloadSeconds) {
            super(url, gcid, title, length, preDownloadSeconds);
        }
    }

    public static class PlayTaskInfo extends VideoTaskInfo {
        public PlayTaskInfo(String url, String gcid, String title, int length) {
            super(url, gcid, title, length);
        }

        public PlayTaskInfo(String url, String gcid, String title, int length, int preDownloadSeconds) {
            super(url, gcid, title, length, preDownloadSeconds);
        }
    }

    private static ShortVideoInterface instance;

    private final long cacheSize;
    private final String cacheDir;
    private final Map<PlayerEvent, Integer> playerEvents = new EnumMap<PlayerEvent, Integer>(PlayerEvent.class);

    private ShortVideoInterface(long cacheSize, String cacheDir) {
        this.cacheSize = cacheSize;
        this.cacheDir = cacheDir;
    }

    public static synchronized void init(Context context, long cacheSize, String cacheDir, String config) {
        if (instance == null) {
            instance = new ShortVideoInterface(cacheSize, cacheDir);
        }
    }

    public static synchronized ShortVideoInterface getInstance() {
        return instance;
    }

    public static synchronized ShortVideoInterface getInstance(Context context, long cacheSize, String cacheDir,
                                                               String config) {
        init(context, cacheSize, cacheDir, config);
        return instance;
    }

    public static synchronized ShortVideoInterface create(Context context, long cacheSize, String appKey,
                                                          String appSecret) {
        init(context, cacheSize, null, null);
        return instance;
    }

    private static String firstUrl(List<? extends VideoTaskInfo> list) {
        return list == null || list.isEmpty() ? null : list.get(0).url;
    }

    public void startTasks(List<VideoTaskInfo> tasks, PlayUrlListener listener) {
        String url = firstUrl(tasks);
        if (listener != null && url != null) {
            listener.onPlayUrl(url, ShortVideoTask.STATUS.INIT);
        }
    }

    public void preload(List<VideoItem> items, Callback callback) {
        String url = firstUrl(items);
        if (callback != null && url != null) {
            callback.onResult(url, ShortVideoTask.STATUS.INIT);
        }
    }

    public void requestPlayUrls(List<VideoItem> items, PlayUrlCallback callback) {
        String url = firstUrl(items);
        if (callback != null && url != null) {
            callback.onPlayUrl(url, ShortVideoTask.STATUS.INIT);
        }
    }

    /** errCode 0 with the first task's own URL; -1 when there is no task. */
    public void createPlayTasks(List<PlayTaskInfo> tasks, PlayTaskCallback callback) {
        String url = firstUrl(tasks);
        if (callback != null) {
            callback.onPlayTaskCreated(url, url == null ? ShortVideoTask.STATUS.FAILED : ShortVideoTask.STATUS.INIT,
                    url == null ? -1 : 0);
        }
    }

    public synchronized void onPlayerEvent(PlayerEvent event) {
        Integer count = playerEvents.get(event);
        playerEvents.put(event, count == null ? 1 : count + 1);
    }

    public void notifyPlayerEvent(PlayerEvent event) {
        onPlayerEvent(event);
    }

    public synchronized int getPlayerEventCount(PlayerEvent event) {
        Integer count = playerEvents.get(event);
        return count == null ? 0 : count;
    }
}
