/* Stand-in for the closed Qupai video SDK (camera sources), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.camera;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.utils.ProgressIndicator;

/** A producer of video frames for a VideoWriter. */
public interface VideoSource {
    Rect getDataCrop();

    Matrix getDisplayMatrix(Matrix result);

    long getDuration();

    int getHeight();

    int getWidth();

    VideoWriter getVideoWriter();

    boolean isReady();

    void setDurationLimit(long milli);

    void setProgressListener(ProgressIndicator.ProgressListener listener);

    void setVideoWriter(VideoWriter writer);

    void start(long timeStampUs);

    void stop();
}
