/*
 * Builds one output video from recorded segments on a new thread and reports progress through
 * ComposeListener. A timed progress ramp runs first, rising to 10 for several segments or to 100
 * for one segment. A single segment is then returned as is, without muxing. Several segments go to
 * MutilMediaMuxer, which writes them to the given output path, and its progress is scaled onto the
 * rest of the range.
 */
package com.sensetime.stmobile.ui;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.xlmediasdk.media.common.MutilMediaMuxer;

import java.util.List;

public class XlpsMultiVideoComposeHelper {

    public static void compose(final List<String> videoPath, final String path, final ComposeListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // With several segments, the step is 1: present goes 1 through 11, and the last
                // value is capped, so the reports are 1 to 10 and then 10. With one segment, the
                // step is 10: reports are 10, 20 up to 100, then 100 again. Both cases take 11
                // steps.
                int maxPrecent = 10;
                int presentDelta = 1;

                if (videoPath.size() == 1) { //单段录制，直接100%处理
                    maxPrecent = 100;
                    presentDelta = 10;
                }
                int present = 0;
                while (present <= maxPrecent) {
                    present += presentDelta;
                    listener.onProgress(Math.min(present, maxPrecent));

                    try {
                        // At 11 steps, the ramp lasts about 1.1 s, or about 1.43 s when the
                        // buffering flag is set.
                        if (SdkConfig.isRecorderNeedBuffer) {
                            Thread.sleep(130);
                        } else {
                            Thread.sleep(100);
                        }

                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the ramp carries on.
                        e.printStackTrace();
                    }
                }

                if (videoPath.size() == 1) { // 单段直接输出
                    listener.onComplete(videoPath.get(0));
                } else {
                    AppLogger.log("doNewCompose", "finalMaxPrecent =" + maxPrecent);
                    final int finalMaxPrecent = maxPrecent;
                    MutilMediaMuxer.ComposeVideo(videoPath, path, new MutilMediaMuxer.Listener() {
                        @Override
                        public void OnComplete() {
                            listener.onComplete(path);
                        }

                        @Override
                        public void OnProgress(int present) {
                            AppLogger.log("doNewCompose", "present =" + present);

                            // Muxer progress p becomes 0.9p plus 10, so 0 maps to 10, 50 to 55 and
                            // 100 to 100.
                            listener.onProgress( (int)((present * 0.9f) + finalMaxPrecent));
                        }

                        @Override
                        public void OnError() {
                            listener.onError();
                        }
                    });
                }
            }
        }).start();
    }

    public interface ComposeListener {
        void onProgress(int progress);
        void onComplete(String outPath);

        /**
         * The muxer failed while composing several segments; onComplete does not follow.
         */
        void onError();
    }
}
