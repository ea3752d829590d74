/*
 * Declares the contract for an exporter that takes raw frames, encodes them in groups and writes
 * them to a muxer track, reporting its lifecycle through Status values and a StatusDelegate.
 * Status splits into the standby state, running states, in-progress cancel and finish states and
 * three end states.
 */
package com.cyvolio.xlmediasdk.media.editor.videoReverse;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

/**
 * gop exporter负责编码gop中的每一个帧。
 */
public interface VideoGOPExporter {
    // exporter状态。
    enum  Status {
        standBy,
        starting,
        didStart,
        canceling,
        didCancel,
        finishing,
        didFinish,
        failed;

        /**
         * didCancel, didFinish and failed are terminal; canceling and finishing are still in
         * progress and return false.
         */
        public boolean isEndStatus() {
            return (this == didCancel
                    || this == didFinish
                    || this == failed);
        }

        /**
         * Only starting and didStart count as running; standBy, the in-progress and the terminal
         * values do not.
         */
        public boolean isRunning() {
            return this == starting || this == didStart;
        }
    }

    // exporter状态变化的接收接口。
    interface StatusDelegate {
        void onVideoEncodeStarted(MediaFormat videoEncodeFormat);
        /**
         * Gets both the previous and the new status, along with the error that goes with the
         * change.
         */
        void onStatusChanged(VideoGOPExporter exporter,
                             Status lastStatus,
                             Status newStatus,
                             XMVideoReverse.Error error);
    }

    /**
    * 启动，让gop exporter预备好。
    * @param format export的视频编码格式。
    * */
    public void startEncode(MediaFormat format);
    /*
    * 启动存储步骤。
    * @param muxer 存储视频文件流所依赖的muxer。
    * @param trackIndex 视频track在muxer中的标志。
    * */
    public void startStorage(MediaMuxer muxer, int trackIndex);
    /*
    * 结束，将所有编码好的数据写入文件，并结束流程。
    * */
    public void finish();
    /*
    * 取消编码流程。
    * */
    public void cancel();

    /*
    * 添加一个原始数据帧。
    *
    * @param originalSampleBuffer 原始数据的buffer。
    * @param originalSampleInfo 原始数据的buffer信息。
    * @param flush 表示本次数据是否是最后的。
    * */
    public boolean addSample(FixSizeBufferPool.RetrievableBuffer originalSampleBuffer,
                             MediaCodec.BufferInfo originalSampleInfo,
                             boolean flush);

    /*
    * 通知gop exporter强制生成gop。
    * */
    public void forceGeneratorGop(boolean force);

    /*
    * gop是否是FIFO，先进先出。
    * */
    public boolean isGopFIFO();

    /*
     * 设置exporter的状态接收方。
     * @param decl 状态接收实体。
     */
    public void setStatusDelegate(StatusDelegate decl);

    /*
    * exporter 目前的状态。
    * */
    Status status();
    /*
    * exporter current error.
    * */
    XMVideoReverse.Error error();
}
