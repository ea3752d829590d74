/* Stand-in for the closed Qupai video SDK (video import (native transcoder)), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.importsdk;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Imports (trims, crops, scales and re-encodes) a video. The file's size, rotation and length are
 * read with the platform; the native transcoder itself is absent, so start() answers that the
 * import is not available.
 */
public class QupaiImportTask {

    /** Results in order: success, warnings, then errors. */
    public enum ReturnCode {
        SUCCESS,
        WARNING_UNKNOWN,
        ERROR_INPUT_FILE,
        ERROR_OUTPUT_FILE,
        ERROR_NOT_AVAILABLE,
        ERROR_UNKNOWN
    }

    private final Context context;
    private String inputPath;
    private String outputPath;
    private QupaiImportListener listener;
    private int fps;
    private int gop;
    private int bps;
    private int rotation;
    private int width;
    private int height;
    private int scaleWidth;
    private int scaleHeight;
    private int cropX;
    private int cropY;
    private long trimStart;
    private long trimEnd;
    private int[] sourceSize = {0, 0};
    private int sourceRotation;
    private long sourceDurationUs;

    public QupaiImportTask(Context context) {
        this.context = context;
    }

    /** Reads the input's size, rotation and length. */
    public void setInputPath(String path) {
        inputPath = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            sourceSize = new int[]{parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))};
            sourceRotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            sourceDurationUs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
        } catch (RuntimeException e) {
            sourceSize = new int[]{0, 0};
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setListener(QupaiImportListener listener) {
        this.listener = listener;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public void setBps(int bps) {
        this.bps = bps;
    }

    /** The input's width and height (before rotation). */
    public int[] getSize() {
        return sourceSize.clone();
    }

    public int getRotation() {
        return sourceRotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setScale(int width, int height) {
        scaleWidth = width;
        scaleHeight = height;
    }

    public void setCropPoint(int x, int y) {
        cropX = x;
        cropY = y;
    }

    public void setTrimPoint(long start, long end) {
        trimStart = start;
        trimEnd = end;
    }

    /** The length of the imported part (us): the trim range, else the whole input. */
    public long getVideoDuration() {
        return trimEnd > trimStart ? trimEnd - trimStart : sourceDurationUs;
    }

    public ReturnCode start() {
        if (inputPath == null || sourceSize[0] == 0) {
            return ReturnCode.ERROR_INPUT_FILE;
        }
        if (outputPath == null) {
            return ReturnCode.ERROR_OUTPUT_FILE;
        }
        return ReturnCode.ERROR_NOT_AVAILABLE;
    }

    public void cancel() {
        listener = null;
    }
}
