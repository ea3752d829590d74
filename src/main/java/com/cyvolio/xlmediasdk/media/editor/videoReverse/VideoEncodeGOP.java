/*
 * Collects raw frames into one group, feeds them through a MediaCodec and holds the encoded frames
 * until a consumer detaches them. A producer calls addSample and, for a reversing group, markFull.
 * In non-FIFO mode samples are prepended, so encode() takes the last-added frame first and the
 * group comes out in reverse order. An encoder thread waits in waitEncode, then encode() queues
 * frames, drains output, converts timestamps through the shared helper and reports each frame
 * through SampleEncodedHandle. The consumer calls detachEncodedSampleList and retrieves each
 * buffer. destroy() returns every held buffer and stops the loop, and the lists and flags are
 * guarded by the object's monitor.
 */
package com.cyvolio.xlmediasdk.media.editor.videoReverse;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * VideoEncodeGOP class是将原始数据编码成给定编码格式帧数据的逻辑。
 * gop (group of picture) 在这里的意思是，同一个gop的所有samples
 * 在编码时，是跟之前没有关系的。一个gop的帧，编码出来也只相互之间
 * 有关系。
 *
 * gop的编码在同一时刻，只能有一个线程就行。多线程会导致编码时出错。
 */
public class VideoEncodeGOP {
    private static final String TAG = "reverseEncode";

    /**
     * Bit flags combined in _flag; FIFO is fixed at construction, while FULL and DESTROYED are
     * only ever set and never cleared.
     */
    private static final int FLAG_GOP_FIFO = 1;
    private static final int FLAG_GOP_FULL = 2;
    private static final int FLAG_GOP_DESTROYED = 4;

    /**
     * Timeout for dequeueInputBuffer and dequeueOutputBuffer in microseconds, so each attempt
     * waits at most 10 ms.
     */
    private static final int _WAIT_TIMEOUT_US = 10000;

    public VideoEncodeGOP(boolean isSampleFIFO) {
        _flag = isSampleFIFO? FLAG_GOP_FIFO : 0x0;

        _sampleCount = 0;
        _encodedSampleCount = 0;
        _originalSampleList = new LinkedList<Sample>();
        _encodedSampleList = new LinkedList<Sample>();
    }

    /*
    * 编码gop时，一个sample包含数据buffer及其信息。
    * */
    public class Sample {
        public FixSizeBufferPool.RetrievableBuffer sampleBuffer;
        public MediaCodec.BufferInfo bufferInfo;
    }

    /*
    * 回收列表中所有sample的buffer，并清空列表。
    * */
    public static void destroySampleList(LinkedList<Sample> sampleList) {
        // Pool buffers go back to their pool, and encoded buffers just drop their array.
        ListIterator<Sample> it = sampleList.listIterator(0);
        while (it.hasNext()) {
            it.next().sampleBuffer.retrieve();
        }
        sampleList.clear();
    }

    /*
     * 增加一个原始的sample数据。
     * @param sampleBuffer 原始的数据buffer。
     * @param bufferInfo 原始的数据信息。
     */
    public boolean addSample(FixSizeBufferPool.RetrievableBuffer sampleBuffer,
                             MediaCodec.BufferInfo bufferInfo) {
        boolean added;
        synchronized (this) {
            // A full or destroyed group rejects the sample without storing it, so the caller still
            // holds the buffer.
            if (isFull() || isDestroyed()) {
                added = false;
            } else {
                boolean advCanEncode = canEncode();
                Sample sample = new Sample();
                sample.sampleBuffer = sampleBuffer;
                sample.bufferInfo = bufferInfo;

                // Appending keeps arrival order; prepending makes the newest frame the head, which
                // is how the group gets reversed. For example, adding frames at 0, 33 and 66 in
                // non-FIFO mode gives the list 66, 33, 0.
                if (isSampleFIFO())
                    _originalSampleList.addLast(sample);
                else
                    _originalSampleList.addFirst(sample);

                ++_sampleCount;
                added = true;

                // 原始数据发生变化，可以进行编码了。激活编码器线程。
                if (advCanEncode != canEncode()) {
                    notifyEncodable();
                }
            }
        }

        return added;
    }

    /*
    * gop能否进行编码。如果此gop已经是先进先出模式，或者此gop的数据已经全部添加完成。
    * */
    public final boolean canEncode() {
        // A FIFO group can encode as frames arrive; a reversing group must wait for markFull,
        // since the first frame it encodes is the last one added.
        return isSampleFIFO() || isFull();
    }

    /**
    * 销毁gop。其中包含的buffer全部清除。
    * */
    public void destroy() {
        synchronized (this) {
            // The flag is set before the buffers are returned, so a running encode() stops and
            // skips removing a sample from the list that has just been cleared.
            _flag |= FLAG_GOP_DESTROYED;
            destroySampleList(_originalSampleList);
            destroySampleList(_encodedSampleList);
            // Wakes waitEncode so it returns instead of waiting for a markFull that may never
            // come.
            notifyAll();
        }
    }

    /**
     * 外部在发现有已经编码好的数据之后，调用此接口获取数据。
     * 获取了数据，在数据使用完毕之后，一定要retrieve回数据的buffer。
     * @return detached encoded sample list.
     */
    public LinkedList<Sample> detachEncodedSampleList() {
        synchronized (this) {
            LinkedList<Sample> sampleList = null;

            if (!_encodedSampleList.isEmpty()) {
                // The whole list is handed over and replaced, so the consumer can walk it outside
                // the lock while encode() appends to the new one; null means nothing is ready.
                sampleList = _encodedSampleList;
                _encodedSampleList = new LinkedList<Sample>();
            }
            return sampleList;
        }
    }

    /**
     * 编码
     * @param codecHelper 编码器。
     * @param sampleHandle 编码结果回调接口。
     */
    public void encode(MediaCodecPresentationTimeAscendHelper codecHelper,
                       SampleEncodedHandle sampleHandle) {

        // Buffer arrays from the index-based MediaCodec API; the output array is refreshed on
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] codecInputBuffers = codecHelper.codec().getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codecHelper.codec().getOutputBuffers();

        // Created lazily and then handed over to the encoded Sample, so a fresh one is needed
        // after each frame.
        MediaCodec.BufferInfo tmpCodecBufferInfo = null;

        /**
         * 编码器不一定可以保证编码的输出一定和输入有相同的时间戳。
         * lastInputCodecTime 是最后送入编码器的时间戳，lastOutputCodecTime 是最后从编码器取出的时间戳，
         * 两者相等时，才算一个周期结束。
         */
        long lastInputCodecTime = -1, lastOutputCodecTime = -1;
        // 编码器输出的codec config数据，会拼接到下一个编码帧之前。
        ByteBuffer codecConfig = null;

        // for debug used.
        long inputSampleCount = 0, outputSampleCount = 0;

        // 不能编码或者没有数据时直接返回。
        if (!canEncode())
            return ;
        synchronized (this) {
            if (_originalSampleList.isEmpty())
                return ;
            Log.i(TAG, "encode begin : time = " + _originalSampleList.getFirst().bufferInfo.presentationTimeUs);

            // The head frame marks the segment start; for a reversing group that is the latest
            // original timestamp, which then maps to one past the previous segment's end.
            codecHelper.onCodecOnTimeStart(_originalSampleList.getFirst().bufferInfo.presentationTimeUs);
        }

        while (!isDestroyed()) {
            Sample sampleForEncode = null;
            synchronized (this) {
                if (!_originalSampleList.isEmpty())
                    sampleForEncode = _originalSampleList.getFirst();
            }

            // push sample to codec input.
            if (sampleForEncode != null) {
                // A negative index means no free input slot, so the sample stays at the head and
                // is retried after draining output, which may free a slot.
                int inputBufferIndex = codecHelper.codec().dequeueInputBuffer(_WAIT_TIMEOUT_US);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = codecInputBuffers[inputBufferIndex];
                    // 放入编码器的buffer，暂时用完整的。
                    inputBuffer.clear();
                    // Copies from the backing array, so sample buffers must be array-backed, as
                    // the pool's allocate() buffers are; the data lands at offset 0, matching the
                    // queue call.
                    inputBuffer.put(sampleForEncode.sampleBuffer.buffer().array(),
                            sampleForEncode.bufferInfo.offset,
                            sampleForEncode.bufferInfo.size);

                    // 编码器的时间戳和原始数据的时间戳，不一定是一样的，需要进行一次
                    // 转换。保证时间戳递增。
                    long originalSampleTime = sampleForEncode.bufferInfo.presentationTimeUs;
                    long codecSampleTime = codecHelper.getCodecPresentationTime(
                            sampleForEncode.bufferInfo.presentationTimeUs);
                    // 与上一次送入的时间戳相同时加1。
                    if (lastInputCodecTime == codecSampleTime) {
                        lastInputCodecTime = codecSampleTime + 1;
                    } else {
                        lastInputCodecTime = codecSampleTime;
                    }

                    Log.i(TAG, "get new sample for encode: original time is "
                            + originalSampleTime
                            + ", codec time is " + codecSampleTime);

                    if (0 != (sampleForEncode.bufferInfo.flags
                            & MediaCodec.BUFFER_FLAG_SYNC_FRAME)) {
                        // Tracks the latest sync frame time for the assert below, which runs only
                        // when assertions are enabled.
                        _lastQueueSampleTimestamp = sampleForEncode.bufferInfo.presentationTimeUs;
                    }
                    assert sampleForEncode.bufferInfo.presentationTimeUs
                            >= _lastQueueSampleTimestamp;
                    // Queued with flags 0, so the original sync and other flags are not passed to
                    // the encoder.
                    codecHelper.codec().queueInputBuffer(inputBufferIndex,
                            0,
                            sampleForEncode.bufferInfo.size,
                            lastInputCodecTime,
                            // 编码器的参数，此时不再需要保持原始的flags。
                            0);
                    ++inputSampleCount;

                    synchronized (this) {
                        // The sample is removed only after it is queued. If no input buffer was
                        // free, the same sample is retried on the next pass. After destroy() the
                        // list was already emptied and its buffers returned.
                        if (!isDestroyed()) {
                            _originalSampleList.removeFirst();
                            sampleForEncode.sampleBuffer.retrieve();
                        }
                    }
                }
            }

            // get finished sample from codec.
            while ( !isDestroyed()
                    && lastOutputCodecTime < lastInputCodecTime) {
                if (null == tmpCodecBufferInfo) {
                    tmpCodecBufferInfo = new MediaCodec.BufferInfo();
                }

                int handledType = codecHelper.codec().dequeueOutputBuffer(
                        tmpCodecBufferInfo,
                        _WAIT_TIMEOUT_US);
                if (handledType >= 0) {
                    // got a new sample.
                    ByteBuffer codecOutputBuffer = codecOutputBuffers[handledType];
                    // sample区域
                    codecOutputBuffer.position(tmpCodecBufferInfo.offset);
                    codecOutputBuffer.limit(tmpCodecBufferInfo.offset + tmpCodecBufferInfo.size);

                    // codec config数据，暂存起来，拼接到下一个编码帧前面。
                    if (0 != (tmpCodecBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)) {
                        Log.i(TAG, "codec config for encoded: original time is " + tmpCodecBufferInfo.presentationTimeUs
                        + ", config size is " + tmpCodecBufferInfo.size);
                        assert null == codecConfig;
                        // 只保存第一份codec config。
                        if (null == codecConfig) {
                            codecConfig = ByteBuffer.allocate(tmpCodecBufferInfo.size);
                            codecOutputBuffer.get(codecConfig.array());
                            codecConfig.position(0);
                            codecConfig.limit(tmpCodecBufferInfo.size);
                        }
                    } else {
                        NormalRetrievableBuffer encodedBuffer = new NormalRetrievableBuffer();
                        //加入codec config信息。
                        int headSize = 0;
                        if (null != codecConfig) {
                            headSize = codecConfig.limit();
                            encodedBuffer._buffer = ByteBuffer.allocate(headSize + tmpCodecBufferInfo.size);
                            // Config bytes fill the start of the new array and the frame follows
                            // at offset headSize; a 30-byte config and a 1000-byte frame give a
                            // 1030-byte buffer whose size is set to 1030.
                            codecConfig.get(encodedBuffer.buffer().array(), 0, headSize);
                            codecConfig = null;
                        } else {
                            encodedBuffer._buffer = ByteBuffer.allocate(tmpCodecBufferInfo.size);
                        }

                        // copy sample
                        codecOutputBuffer.get(encodedBuffer.buffer().array(), headSize, tmpCodecBufferInfo.size);

                        // keep bufferInfo. reuse it.
                        tmpCodecBufferInfo.offset = 0;
                        tmpCodecBufferInfo.size = headSize + tmpCodecBufferInfo.size;

                        Sample encodedSample = new Sample();
                        encodedSample.sampleBuffer = encodedBuffer;
                        // Recorded in codec time, before the conversion below, because the loop
                        // and finish checks compare it with lastInputCodecTime.
                        lastOutputCodecTime = tmpCodecBufferInfo.presentationTimeUs;
                        // Converted while this segment's delta still holds, since
                        // onCodecOnceFinish changes the delta.
                        tmpCodecBufferInfo.presentationTimeUs = codecHelper.getOriginalPresentationTime(tmpCodecBufferInfo.presentationTimeUs);
                        encodedSample.bufferInfo = tmpCodecBufferInfo;

                        // 编码工作结束，准备将结果返回。
                        synchronized (this) {
                            // Appended under the lock because detachEncodedSampleList may swap the
                            // list from another thread.
                            _encodedSampleList.addLast(encodedSample);
                            ++_encodedSampleCount;
                        }
                        Log.i(TAG, "new sample for encoded: original time is "
                                + encodedSample.bufferInfo.presentationTimeUs
                                + ", codec time is " + lastOutputCodecTime
                                + ", flags = " + encodedSample.bufferInfo.flags
                        );

                        // 验证编码后的帧是否有正常的递增。
                        if (0 != (encodedSample.bufferInfo.flags
                                & MediaCodec.BUFFER_FLAG_SYNC_FRAME)) {
                            _lastEncodeSampleTimestamp = encodedSample.bufferInfo.presentationTimeUs;
                        }
                        assert encodedSample.bufferInfo.presentationTimeUs >= _lastEncodeSampleTimestamp;

                        // Called once the sample is already in the list, so the handler can detach
                        // it right away.
                        if (null != sampleHandle)
                            sampleHandle.onSampleEncoded(this);

                        // The BufferInfo now belongs to encodedSample, so the next dequeue gets a
                        // new one.
                        tmpCodecBufferInfo = null;

                        ++outputSampleCount;
                    }
                    // 数据拷贝完毕，返回给编码器复用。
                    codecHelper.codec().releaseOutputBuffer(handledType, false);
                    continue;
                } else if (handledType == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Earlier output indexes are stale after this signal, so the array is fetched
                    // again.
                    codecOutputBuffers = codecHelper.codec().getOutputBuffers();
                    Log.i(TAG, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED");
                } else if (handledType == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (null != sampleHandle)
                        sampleHandle.onMediaFormatChanged(codecHelper.codec().getOutputFormat());
                    Log.i(TAG, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED");
                } else if (handledType == MediaCodec.INFO_TRY_AGAIN_LATER){
                    // do nothing.
                    break;
                } else {
                    Log.i(TAG, "MediaCodec.UNKNOWN_RESULT = " + handledType);
                }
                break;
            }

            synchronized (this) {
                // The segment ends only when every input is queued and the output time has caught
                // up with the last input time; recording lastInputCodecTime lets the next segment
                // start one past it.
                if (_originalSampleList.isEmpty()
                        && lastOutputCodecTime == lastInputCodecTime) {
                    codecHelper.onCodecOnceFinish(lastInputCodecTime);
                    Log.i(TAG, "encode finish:finishTime = " + lastInputCodecTime
                            + ", encodedCount = "
                            + outputSampleCount + "/" + inputSampleCount);
                    return;
                }
            }
        }
    }
    /**
     * 外部要知道gop是否已经编码完成的接口。
     * @return 是否已经编码完成。
     */
    public final boolean encodedDone() {
        // True once a full group's raw list is empty, which also holds after destroy() of a full
        // group, since destroy empties the list.
        return isFull() && 0 == _originalSampleList.size();
    }

    public final int encodedSampleCount() {
        return _encodedSampleCount;
    }

    public final boolean isDestroyed() {
        return (_flag & FLAG_GOP_DESTROYED) == FLAG_GOP_DESTROYED;
    }

    public final boolean isFull() {
        return (_flag & FLAG_GOP_FULL) == FLAG_GOP_FULL;
    }

    public final boolean isSampleFIFO() {
        return (_flag & FLAG_GOP_FIFO) == FLAG_GOP_FIFO;
    }

    /**
     * 标记此gop数据已经完整，反向编码可以从最后一帧开始了。
     */
    public void markFull() {
        synchronized (this) {
            boolean advCanEncode = canEncode();
            _flag |= FLAG_GOP_FULL;
            // Only a non-FIFO group that was not yet full changes from unable to able here, which
            // wakes the thread blocked in waitEncode.
            if (advCanEncode != canEncode())
                notifyEncodable();
        }
    }

    /**
     * 当前添加到gop中的原始数据的帧数目。
     * @return 当前添加到gop中的原始数据的帧数目。
     */
    public final int sampleCount() {
        return _sampleCount;
    }

    /**
     * 等到gop数据能够被编码。
     * @return 等到了，返回 true。
     */
    public boolean waitEncode() {
        synchronized (this) {
            if (!canEncode() && !isDestroyed()) {
                try {
                    // Waits once; markFull or destroy wakes it, and the result is canEncode, so a
                    // destroyed, still-unfull reversing group returns false. On interrupt the flag
                    // is restored and the same check is returned.
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return canEncode();
        }
    }

    private void notifyEncodable() {
        notifyAll();
    }
    // gop flag.
    private int _flag;
    /**
     * Counts samples accepted by addSample; neither encoding nor destroy decreases it.
     */
    private int _sampleCount;
    /**
     * Counts frames added to the encoded list, including ones already detached.
     */
    private int _encodedSampleCount;


    /*
    * original data gop buffers.
    * */
    private LinkedList<VideoEncodeGOP.Sample> _originalSampleList;
    /**
     * Timestamps of the latest sync frame on input and on output, read only by the assert checks
     * in encode.
     */
    private long _lastQueueSampleTimestamp = 0;
    private long _lastEncodeSampleTimestamp = 0;
    /*
    * encoded data gop buffers.
    * encode完成，等待调用者获取的数据，所以必须保证多线程安全。
    * */
    private LinkedList<VideoEncodeGOP.Sample> _encodedSampleList;

    /**
     * Wraps the heap buffer made for each encoded frame; retrieve drops the reference instead of
     * returning it to a pool.
     */
    class NormalRetrievableBuffer implements FixSizeBufferPool.RetrievableBuffer {
        public ByteBuffer _buffer;

        @Override
        public ByteBuffer buffer() {
            return _buffer;
        }

        @Override
        public void retrieve() {
            _buffer = null;
        }
    }

    /*
    * 编码后一帧帧的数据，通过这个Interface返回
    * */
    public interface SampleEncodedHandle {
        /*
        * 通知编码器的输出格式发生了变化。
        * */
        public void onMediaFormatChanged(MediaFormat mediaFormat);

        /*
        * 编码一帧后，通过这个接口返回，让处理逻辑继续掌控。
        * */
        public void onSampleEncoded(VideoEncodeGOP gop);
    }
}
