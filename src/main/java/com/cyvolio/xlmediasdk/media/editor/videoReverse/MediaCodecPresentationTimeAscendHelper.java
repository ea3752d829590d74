/*
 * Shifts each encoding segment's timestamps so they continue just after the previous segment's
 * last codec timestamp, keeping the input to the shared MediaCodec increasing, and maps encoder
 * output back to the original times. onCodecOnTimeStart must come before a segment's conversions
 * and onCodecOnceFinish after its last output, because the delta is recomputed from both fields on
 * every call.
 */
package com.cyvolio.xlmediasdk.media.editor.videoReverse;

import android.media.MediaCodec;

/**
 * MediaCodecPresentationTimeAscendHelper 负责保证所有输入的时间戳，编码器编码的时间戳是递增的。
 */
public class MediaCodecPresentationTimeAscendHelper {

    public MediaCodecPresentationTimeAscendHelper(MediaCodec codec) {
        _codec = codec;
    }

    private MediaCodec  _codec;

    public MediaCodec codec() {
        return _codec;
    }

    /**
     * 返回编码器内和外的时间调整量。
     * codecPresentationTime = originalPresentationTime + codecPresentationTimeDelta();
     * @return 编码器内和外的时间调整量。
     */
    public long codecPresentationTimeDelta() {
        // Example: the last segment ended at codec time 5000 and this one starts at original 3000,
        // so delta = 5000 + 1 - 3000 = 2001; original 3500 goes in as 5501 and comes back as 3500.
        return _lastCodecSamplePresentationTimeLastTime + 1 - _startCodecSamplePresentationTimeThisTime;
    }
    /**
     * 从原始时间，获取传给编码器的时间戳。
     * @param originalPresentationTime 原始要输入的帧数据的时间戳。
     * @return 编码器时间，用来送入编码器的。
     */
    public long getCodecPresentationTime(long originalPresentationTime) {
        return originalPresentationTime + codecPresentationTimeDelta();
    }
    /**
     * 从编码器的时间戳，转换为原始的时间戳。
     * @param codecPresentationTime 给编码器的时间戳。
     * @return 原始时间，用来作为编码结果数据的时间戳。
     */
    public long getOriginalPresentationTime(long codecPresentationTime) {
        return codecPresentationTime - codecPresentationTimeDelta();
    }
    /**
     * 上一次编码最后传给编码器的时间戳。
     * @return 上一次编码最后传给编码器的时间戳。
     */
    public long lastCodecSamplePresentationTimeLastTime() {
        return _lastCodecSamplePresentationTimeLastTime;
    }
    /**
     * 当一段视频（一个周期）开始编码时，调用这个接口。
     * @param presentationTime 用来标记这段视频的时间戳。
     */
    public void onCodecOnTimeStart(long presentationTime) {
        _startCodecSamplePresentationTimeThisTime = presentationTime;
    }
    /**
     * 当一段视频（一个周期）结束编码时，调用此接口。
     * @param presentationTime 这个周期的编码器最后一帧的时间戳。
     */
    public void onCodecOnceFinish(long presentationTime) {
        _lastCodecSamplePresentationTimeLastTime = presentationTime;
    }

    private long        _startCodecSamplePresentationTimeThisTime = 0;
    /**
     * Both start at 0, so the first segment's delta is 1 minus its start time.
     */
    private long        _lastCodecSamplePresentationTimeLastTime = 0;
}
