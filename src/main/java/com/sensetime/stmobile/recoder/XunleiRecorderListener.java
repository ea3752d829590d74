/*
 * Callback contract for recording clients: the recorder manager reports progress with per-segment
 * durations, the finished segment list, error codes and auto-deleted short segments through it.
 */
package com.sensetime.stmobile.recoder;

import java.util.LinkedHashMap;
import java.util.List;

public interface XunleiRecorderListener {
    void onProgress(long duration, LinkedHashMap<String, Long> videoDurations);

    void onComplete(List<String> paths);

    void onError(int errorCode);

    void onWillWrite();

    void onDidWrite();

    void onWillStop();

    void onDidStop();

    void onAutoDeleteVideo();//移除一段时间太短的短片
}
