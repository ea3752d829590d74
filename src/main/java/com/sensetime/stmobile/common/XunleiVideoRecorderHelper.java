/*
 * Builds timestamped file paths under the SDK recorder and music folders, and cleans up the
 * recorder folder. Each name is a leading dot, a date-time stamp and a marker such as "_xlps" or
 * "compose_xlps". That marker decides whether getVideoPathes lists a file and whether
 * deleteRecordTempFile removes it. Most path builders create the folder when it is missing, and
 * two of them return null when it cannot be written.
 */
package com.sensetime.stmobile.common;

import android.content.Context;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public class XunleiVideoRecorderHelper {
    /**
     * One shared formatter with second resolution, so two names built by the same method within
     * one second are identical.
     */
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
    public static final String VIDEO_SUFFIX = ".mp4";
    private static final String TEMP_SUFFIX = "_xlps";
    private static final String TEMP_SUFFIX1 = "_temp";
    private static final String VIDEO_PREFFIX = ".";
    private static final String COMPOSE_SUFFIX = "compose_xlps";

    private static final String FIRST_VIDEO_PREFFIX = "first_";
    private static final String SECOND_VIDEO_PREFFIX = "second_";

    public static void deleteRecordTempFile() {
        // Deletion runs on a new background thread and the method returns at once, so callers
        // cannot tell when it has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pathDir = SdkConfig.getRecorderPath();
                File recorderDir = new File(pathDir);
                if (recorderDir != null) {
                    // Only the top level of the recorder folder is scanned, so files inside the
                    // temp_video subfolder are not reached.
                    File[] listFiles = recorderDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // These are substring tests. Temp recordings (".<stamp>_xlps.mp4"),
                            // compose outputs ("...compose_xlps.mp4") and every json project file
                            // all match.
                            return name.contains(TEMP_SUFFIX) || name.contains(TEMP_SUFFIX1) || name.endsWith(".json");
                        }
                    });
                    // listFiles gives null when the folder is missing or unreadable, and then
                    // nothing is deleted; each delete result is ignored.
                    if (null != listFiles && listFiles.length > 0) {
                        for (final File file : listFiles) {
                            file.delete();
                        }
                    }
                }
            }
        }).start();
    }

    public static String getMusicFilePath(String userDefineMusicPath) {
        return getFilePath(userDefineMusicPath);
    }

    /**
     * 获取文件路径
     */
    public static String getFilePath(String userDefineMusicPath) {
        StringBuilder recPath = new StringBuilder();
        // The music name is appended as given, so it may name a path relative to the music folder.
        recPath.append(SdkConfig.getMusicPath()).append(File.separator).append(userDefineMusicPath);
        return recPath.toString();
    }

    private static final String getDateTimeString() {
        GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(now.getTime());
    }

    /**
     * 获取录制视频文件后缀
     */
    public static String getVideoSuffix() {
        return VIDEO_SUFFIX;
    }

    public static ArrayList<String> getVideoPathes() {
        File recorderDir = new File(SdkConfig.getRecorderPath());
        ArrayList<String> videoPathes = new ArrayList<String>();
        // When the folder is missing, an empty list is returned; entry order follows listFiles,
        // which does not promise any order.
        if (recorderDir != null && recorderDir.exists() && recorderDir.isDirectory()) {
            for (File file : recorderDir.listFiles()) {
                if (file != null && file.exists() && !file.isDirectory()) {
                    // Keeps finished mp4 files such as those from getVideoPath. It drops both
                    // "_xlps" temp recordings and "compose_xlps" outputs, since both contain the
                    // marker.
                    if (file.getName().endsWith(VIDEO_SUFFIX) && !file.getName().contains(TEMP_SUFFIX))
                        videoPathes.add(file.getAbsolutePath());
                }
            }
        }
        return videoPathes;
    }

    /**
     * 获得临时文件名称，隐藏文件
     */
    public static String getTempVideoPath() {
        File recorderDir = new File(SdkConfig.getRecorderPath());
        if (!recorderDir.exists()) {
            recorderDir.mkdirs();
        }
        String recVideoPathName = null;
        // When the folder cannot be written, null is returned, so callers must check the result
        // before recording to it.
        if (recorderDir.canWrite()) {
            String fileName = VIDEO_PREFFIX + getDateTimeString() + TEMP_SUFFIX + getVideoSuffix();
            File saveFile = new File(recorderDir, fileName);
            recVideoPathName = saveFile.getAbsolutePath();
            AppLogger.log("wang.locg.an", "getTempVideoPath " + recVideoPathName);
        } else {
            DebugLog.i("wang.log.recordStart", "recordStart  can't write ");
        }
        return recVideoPathName;
    }

    /**
     * A path for a finished (kept) video in the recorder folder: no temp suffix, so it is listed
     * by getVideoPathes and not removed by deleteRecordTempFile.
     */
    public static String getVideoPath() {
        File recorderDir = new File(SdkConfig.getRecorderPath());
        if (!recorderDir.exists()) {
            recorderDir.mkdirs();
        }
        // Unlike getTempVideoPath there is no writability check, so a path is returned even when
        // the folder cannot be written.
        return new File(recorderDir, VIDEO_PREFFIX + getDateTimeString() + getVideoSuffix()).getAbsolutePath();
    }

    /**
     * A path for the project json of an imported video, in the recorder folder; json files there
     * are temporary and removed by deleteRecordTempFile.
     */
    public static String getVideoJsonPath(Context context) {
        File recorderDir = new File(SdkConfig.getRecorderPath());
        if (!recorderDir.exists()) {
            recorderDir.mkdirs();
        }
        // The name has no leading dot and no marker; its ".json" ending alone makes
        // deleteRecordTempFile remove it.
        return new File(recorderDir, getDateTimeString() + ".json").getAbsolutePath();
    }

    public static String getSecondComposeTempPath() {
        // Parts go into a temp_video subfolder. getVideoPathes skips it as a directory, and
        // deleteRecordTempFile does not look inside it.
        String videoPath = (SdkConfig.getRecorderPath() + File.separator + "temp_video" + File.separator);
        File tempDir = new File(videoPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        String fileName = VIDEO_PREFFIX + getDateTimeString() + "_second.mp4";
        File saveFile = new File(tempDir, fileName);
        String recVideoPathName = saveFile.getAbsolutePath();
        return recVideoPathName;
    }

    public static String getFirstComposeTempPath() {
        String videoPath = (SdkConfig.getRecorderPath() + File.separator + "temp_video" + File.separator);
        File tempDir = new File(videoPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // First and second parts use the same stamp format, so two made in the same second differ
        // only by their "_first" or "_second" tag.
        String fileName = VIDEO_PREFFIX + getDateTimeString() + "_first.mp4";
        File saveFile = new File(tempDir, fileName);
        String recVideoPathName = saveFile.getAbsolutePath();
        return recVideoPathName;
    }

    public static String getComposeTempPath() {
        File recorderDir = new File(SdkConfig.getRecorderPath());
        if (!recorderDir.exists()) {
            recorderDir.mkdirs();
        }
        String recVideoPathName = null;
        if (recorderDir.canWrite()) {
            // No separator comes before COMPOSE_SUFFIX, giving ".<stamp>compose_xlps.mp4". The
            // embedded "_xlps" makes the file temporary for both deletion and listing.
            String fileName = VIDEO_PREFFIX + getDateTimeString() + COMPOSE_SUFFIX + getVideoSuffix();
            File saveFile = new File(recorderDir, fileName);
            recVideoPathName = saveFile.getAbsolutePath();
            AppLogger.log("wang.log.can", "getTempVideoPath " + recVideoPathName);
        } else {
            DebugLog.i("wang.log.recordStart", "recordStart  can't write ");
        }
        return recVideoPathName;
    }
}
