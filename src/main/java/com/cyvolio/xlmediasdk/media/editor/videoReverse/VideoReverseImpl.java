/*
 * Reverses the video of a time range of a source file into an MPEG-4 file and can copy the source
 * audio forward beside it. start() runs a worker thread that opens a MediaExtractor and decoder on
 * the source and a MediaMuxer on the output, then snaps the range to real frame times. It then
 * walks GOPs from the end backward: convertPreviousGop decodes one GOP at a time and hands each
 * frame to a VideoGOPExporter with a mirrored timestamp, _endTimeUs minus the frame time. The
 * decoder's first output format completes the encoder format, and the exporter's callbacks add the
 * video track. The muxer starts, and the audio copy thread is launched, only once every stream in
 * _targetStreamFlag has reported ready. Status changes go through changeStatus, which notifies the
 * delegate outside the lock and closes every resource once an end status is reached.
 */
package com.cyvolio.xlmediasdk.media.editor.videoReverse;

import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoReverseImpl implements XMVideoReverse  {
    private static final String TAG = "reverseReader";
    /**
     * Timeout in microseconds for every dequeue call (10 ms); a timed-out dequeue returns a
     * negative index, and the loops simply try again on their next pass.
     */
    private static final int _WAIT_TIMEOUT_US = 10000;
    /**
     * Bit flags for the two streams; the target, ready, finish and cancel flag sets combine them,
     * and each phase is reached when its set equals _targetStreamFlag.
     */
    private static final int _STREAM_FLAG_VIDEO = 1;
    private static final int _STREAM_FLAG_AUDIO = 1<<1;
    /**
     * Size of the one heap buffer the audio thread reuses for every audio sample it reads and
     * writes.
     */
    private static final int _AUDIO_BUFFER_SIZE = 128*1024;
    /**
     * Fallbacks used by repairVideoFormatByTrackFormat when neither metadata nor the track format
     * gives a value: 300000 bit/s, 30 fps and one second between key frames.
     */
    private static final int _DEFAULT_BIT_RATE = 300000;
    private static final int _DEFAULT_FRAME_RATE = 30;
    private static final int _DEFAULT_I_FRAME_INTERVAL = 1;
    private static final int _COLOR_FORMAT = CodecCapabilities
            .COLOR_FormatYUV420Flexible;    // 解码器输出的颜色格式
    /**
     * Original times of the last key frame read and decoded; they are only checked by asserts that
     * no later sample of the GOP is earlier than its key frame.
     */
    private long _lastReadSampleTimestamp = 0;
    private long _lastDecodeSampleTimestamp = 0;

    /**
     * Time range in microseconds; the constructor clamps it, and the worker thread then replaces
     * both ends with real frame times from preciseSampleTime.
     */
    private long _startTimeUs;
    private long _endTimeUs;
    /**
     * Start of the GOP decoded before (an exclusive upper bound for the current GOP's samples) and
     * key-frame start of the GOP being decoded; both begin at _endTimeUs + 1.
     */
    long _startTimeUsLastGopForRead;
    long _startTimeUsCurrentGopForRead;
    private String _sourceFilePath;
    private String _outputFilePath;
    private XMVideoReverse.Status _status;
    private XMVideoReverse.Error _error;
    private XMVideoReverse.StatusDelegate _delegate;
    private MediaExtractor _videoMediaExtractor;
    /**
     * Kept open so that its file descriptor can serve the video extractor, the audio extractor and
     * the metadata retriever; it is closed in CloseAllResource.
     */
    private FileInputStream _sourceFileStream;
    private int _sourceVideoTrackIndex;

    private MediaCodec _videoDecoder;
    private ByteBuffer[] _decoderInputBuffers;      // decoder input buffer
    private ByteBuffer[] _decoderOutputBuffers;     // decoder output buffer
    MediaCodecPresentationTimeAscendHelper _decoderHelper;
    private MediaFormat _videoFormat;

    private MediaMuxer _mediaMuxer;
    VideoGOPExporter _gopExporter;
    /**
     * Stays -1 until the exporter reports its encoder format, which guards against adding a second
     * video track.
     */
    private int _outputVideoTrackIndex;

    /**
     * Set to video, plus audio when requested; the worker clears the audio bit when the source has
     * no audio track.
     */
    private int _targetStreamFlag;

    private int _outputAudioTrackIndex;
    private MediaExtractor _audioMediaExtractor;
    private MediaFormat _audioFormat;
    private int _sourceAudioTrackIndex;

    private int _encoderReadyStreamFlag;
    private int _finishStreamFlag;
    private int _cancelStreamFlag;

    /**
     * Wraps a decoder output buffer so that the exporter can hold the decoded frame; the decoder
     * cannot reuse that slot until retrieve() hands it back without rendering.
     */
    class MediaCodecBuffer implements FixSizeBufferPool.RetrievableBuffer {
        public ByteBuffer _buffer;
        public int _bufferIndex;
        public MediaCodec _codec;

        @Override
        public ByteBuffer buffer() {
            return _buffer;
        }

        @Override
        public void retrieve() {
            _codec.releaseOutputBuffer(_bufferIndex, false);        // 放回MediaCodec
        }
    }

    /**
     * Only stores the parameters and resets state; no file is opened until start().
     */
    public VideoReverseImpl(String sourceFilePath, long startTimeUs, long endTimeUs,
                String outputFilePath, boolean retainAudio) {
        _status = XMVideoReverse.Status.standBy;
        _error = XMVideoReverse.Error.ok;
        _sourceFilePath = sourceFilePath;
        _outputFilePath = outputFilePath;
        _delegate = null;
        _videoMediaExtractor = null;
        _sourceFileStream = null;
        _sourceVideoTrackIndex = -1;
        _videoDecoder = null;
        _decoderInputBuffers = null;
        _decoderOutputBuffers = null;
        _videoFormat = null;
        _mediaMuxer = null;
        _gopExporter = null;
        _outputVideoTrackIndex = -1;
        _targetStreamFlag = _STREAM_FLAG_VIDEO;
        if(retainAudio) {
            _targetStreamFlag |= _STREAM_FLAG_AUDIO;
        }

        _outputAudioTrackIndex = -1;
        _audioMediaExtractor = null;
        _audioFormat = null;
        _sourceAudioTrackIndex = -1;

        _encoderReadyStreamFlag = 0;
        _finishStreamFlag = 0;
        _cancelStreamFlag = 0;

        _startTimeUs = startTimeUs;
        // A negative start becomes 0.
        if (_startTimeUs < 0) {
            _startTimeUs = 0;
        }
        // Any end within 1000 of Long.MAX_VALUE counts as "to the end of the file"; storing
        // Long.MAX_VALUE - 1000 leaves room so that _endTimeUs + 1 below cannot overflow.
        if( isInfiniteTime( endTimeUs ) ) {
            _endTimeUs = Long.MAX_VALUE - 1000;
        }
        else {
            _endTimeUs = endTimeUs;
        }
        // The + 1 lets the first seek, at this value minus 1, still include a frame lying exactly
        // at _endTimeUs.
        _startTimeUsLastGopForRead = _endTimeUs + 1;
        _startTimeUsCurrentGopForRead = _endTimeUs + 1;

        _decoderHelper = new MediaCodecPresentationTimeAscendHelper(_videoDecoder);
    }

    // 释放所有资源
    private void CloseAllResource() {
        if( _videoDecoder != null ) {
            _videoDecoder.stop();
            _videoDecoder.release();
            _videoDecoder = null;
        }

        if (_videoFormat != null) {
            _videoFormat = null;
        }

        if (_videoMediaExtractor != null) {
            _videoMediaExtractor.release();
            _videoMediaExtractor = null;
        }

        if (_audioMediaExtractor != null) {
            _audioMediaExtractor.release();
            _audioMediaExtractor = null;
        }

        if (_sourceFileStream != null) {
            try {
                _sourceFileStream.close();
            } catch (IOException e) {

            }
            _sourceFileStream = null;
        }

        if (_mediaMuxer != null) {
            try {
                // stop() throws IllegalStateException when the muxer was never started, for
                // example when a failure came before every stream was ready; catching it lets
                // release() still run.
                _mediaMuxer.stop();
            } catch (IllegalStateException e) {

            }
            _mediaMuxer.release();
            _mediaMuxer = null;
        }

        if (_gopExporter != null) {
            _gopExporter = null;
        }
    }

    /**
     * Does nothing when the status is unchanged, so each transition is reported once; a null error
     * is stored and reported as ok.
     */
    private void changeStatus(XMVideoReverse.Status newStatus, XMVideoReverse.Error opError){
        XMVideoReverse.Status oldStatus = null;
        final XMVideoReverse.StatusDelegate delegate;
        // The status, error and delegate are read and written under the lock the audio thread also
        // takes, and resources are closed inside it, so the audio thread never writes to a
        // released muxer.
        synchronized (this){
            if(newStatus != _status){
                // 状态变更时才回调
                oldStatus = _status;
                _status = newStatus;
                if(opError == null){
                    opError = XMVideoReverse.Error.ok;
                    _error = XMVideoReverse.Error.ok;
                }else {
                    _error = opError;
                }
                delegate = _delegate;
                if(newStatus.isEndStatus()){
                    CloseAllResource();
                }
            }else {
                delegate = null;
            }
        }
        // The delegate is called after the lock is released, so it may call back into this object;
        // by then an end status has already closed all resources.
        if( delegate != null){
            delegate.statusChanged(this, oldStatus , newStatus,
                    opError);
        }
    }

    // 定位到上一个已读GOP之前的关键帧，解码这一个GOP，
    // 并把解码后的帧以反向时间戳送入_gopExporter。
    private Error convertPreviousGop() {
        // Seeking just before the last GOP's key frame lands on the key frame before it. Example:
        // key frames at 0, 1000000 and 2000000 µs with last = 2000000 gives a seek to 1999999,
        // which lands on 1000000; samples are then fed until one reaches 2000000.
        long timeUs = _startTimeUsLastGopForRead - 1;
        _videoMediaExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // If no sync sample precedes the seek time this is -1, so the check below queues the end
        // of stream at once.
        timeUs = _videoMediaExtractor.getSampleTime();
        _startTimeUsCurrentGopForRead = timeUs;
        _decoderHelper.onCodecOnTimeStart( _startTimeUsCurrentGopForRead );

        // Codec-side times of the last sample sent and the last frame received; the drain loop
        // below waits only while frames are still owed.
        long timeLastSent = -1;
        long timeLastReceived = -1;
        MediaCodec.BufferInfo bufferInfo = null;
        boolean isNoMoreInput = false;
        boolean isOutputEnd = false;

        // Leaving didStart (cancel or failure) ends the loop and makes the method return
        // cannotDoThisOperationOnCurrentStatus.
        while(    _status == XMVideoReverse.Status.didStart) {
            // 送入本GOP的样本，直到上一个已读GOP的起点
            if(!isNoMoreInput) {
                long tempTimeUs = _videoMediaExtractor.getSampleTime();
                // Input for this GOP stops at the start of the GOP decoded before, or at the end
                // of the file.
                if( tempTimeUs >= _startTimeUsLastGopForRead || tempTimeUs == -1) {
                    // End of stream makes the decoder give out the frames it still holds back.
                    int inputBufferIndex = _videoDecoder.dequeueInputBuffer(_WAIT_TIMEOUT_US);
                    if (inputBufferIndex >= 0) {
                        // Queued once only, since isNoMoreInput then skips the whole input step.
                        _videoDecoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isNoMoreInput = true;
                    }
                }
                else {
                    int inputBufferIndex = _videoDecoder.dequeueInputBuffer(_WAIT_TIMEOUT_US);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputData = _decoderInputBuffers[inputBufferIndex];
                        int sampleSize = _videoMediaExtractor.readSampleData(inputData, 0);
                        int sampleFlag = 0;
                        if ((_videoMediaExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) == MediaExtractor.SAMPLE_FLAG_SYNC) {
                            sampleFlag = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        }
                        long codecTimeUs = _decoderHelper.getCodecPresentationTime( tempTimeUs) ;
                        assert codecTimeUs > timeLastSent;
                        // Keeps codec times strictly increasing: if two samples both map to 5000,
                        // the second is sent as 5001.
                        if( codecTimeUs == timeLastSent ) {
                            ++codecTimeUs;
                        }
                        timeLastSent = codecTimeUs;
                        Log.i(TAG, "read new sample: original time is " + tempTimeUs
                                + ", codec time is " + codecTimeUs + ", end time is "
                            + _endTimeUs);

                        if ((sampleFlag & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                            _lastReadSampleTimestamp = tempTimeUs;
                        }
                        assert(tempTimeUs >= _lastReadSampleTimestamp);

                        // The sample was already copied by readSampleData, so the extractor can
                        // advance before the buffer is queued.
                        _videoMediaExtractor.advance();
                        _videoDecoder.queueInputBuffer(inputBufferIndex, 0, sampleSize,
                                codecTimeUs, sampleFlag);
                    }
                }
            }

            // 取出已解码的帧
            while( _status == XMVideoReverse.Status.didStart && !isOutputEnd && (isNoMoreInput || timeLastReceived < timeLastSent) ) {
                // A fresh BufferInfo is made after each one is handed to the exporter, so an
                // object already passed on is never overwritten here.
                if( bufferInfo == null )
                    bufferInfo = new MediaCodec.BufferInfo();
                int outputIndex = _videoDecoder.dequeueOutputBuffer(bufferInfo, _WAIT_TIMEOUT_US);
                if (outputIndex >= 0) {
                    isOutputEnd = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    timeLastReceived = bufferInfo.presentationTimeUs;
                    long originalTimeUs = _decoderHelper.getOriginalPresentationTime(timeLastReceived);
                    // Frames before _startTimeUs are still decoded, because later frames of the
                    // GOP depend on them. They are released at once and never exported, as is an
                    // empty buffer (the end of stream may come in one).
                    if (originalTimeUs >= _startTimeUs && bufferInfo.size > 0) {
                        MediaCodecBuffer decoderOutputBuffer = new MediaCodecBuffer();
                        decoderOutputBuffer._buffer = _decoderOutputBuffers[outputIndex];
                        decoderOutputBuffer._bufferIndex = outputIndex;
                        decoderOutputBuffer._codec = _videoDecoder;

                        // 反向时间戳：以_endTimeUs为基准镜像
                        bufferInfo.presentationTimeUs = _endTimeUs - originalTimeUs;
                        Log.i(TAG, "decode new sample: original time is " + originalTimeUs + " and " +
                                "codec time is " + timeLastReceived + " and reversed time is " +
                                bufferInfo.presentationTimeUs + ", end time is " + _endTimeUs);
                        // A frame later than _endTimeUs would get a negative time, so it is pinned
                        // at 0.
                        if( bufferInfo.presentationTimeUs < 0 ) {
                            bufferInfo.presentationTimeUs = 0;
                        }


                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec
                                .BUFFER_FLAG_KEY_FRAME) {
                            _lastDecodeSampleTimestamp = originalTimeUs;
                        }
                        assert(originalTimeUs >= _lastDecodeSampleTimestamp);

                        // Clears the decoder's flags so that neither a key-frame nor an
                        // end-of-stream mark is passed to the exporter.
                        bufferInfo.flags = 0;
                        _gopExporter.addSample(decoderOutputBuffer, bufferInfo, true);

                        bufferInfo = null;
                    } else {
                        // Frames outside the range and empty buffers go straight back to the
                        // decoder without rendering.
                        _videoDecoder.releaseOutputBuffer(outputIndex, false);
                    }
                } else {
                    if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // On older API levels the buffer array can be replaced, and indexes then
                        // refer to the new array.
                        _decoderOutputBuffers = _videoDecoder.getOutputBuffers();
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The first output format is what starts the encoder, through
                        // onRawVideoFormatGot.
                        XMVideoReverse.Error e = onRawVideoFormatGot(_videoDecoder.getOutputFormat());
                        if(e.code() < 0){
                            return e;
                        }
                    }
                    // Every negative index, a timeout included, ends this drain pass so that the
                    // outer loop can queue more input.
                    break;
                }
            }

            // The GOP is done only when the decoder has given out the end of stream queued after
            // its last sample; the flush lets the decoder take the next GOP's samples.
            if(isOutputEnd) {
                _videoDecoder.flush();
                return XMVideoReverse.Error.ok;
            }
        }

        // Reached only when the status left didStart during decoding; start() then leaves the
        // status as it is.
        return XMVideoReverse.Error.cannotDoThisOperationOnCurrentStatus;
    }

    private void createGopExporter() {

        // The exporter's callbacks add the video track when encoding starts and turn its failed,
        // canceled and finished states into this object's stream flags and status.
        _gopExporter = new VideoGOPExporterFIFO();
        _gopExporter.setStatusDelegate(new VideoGOPExporter.StatusDelegate() {
            @Override
            public void onVideoEncodeStarted(MediaFormat format) {
                Log.i(TAG, "onVideoEncodeStarted: format = " + format.toString() + ", _outputVideoTrackIndex ="
                        + " "
                        + _outputVideoTrackIndex);
                // 如果没有创建过output track时，则创建
                synchronized (this) {
                    // The track is added once; the rotation from _videoFormat is set as the
                    // orientation hint while the muxer is not yet started, because MediaMuxer
                    // accepts that hint only before start().
                    if (_outputVideoTrackIndex == -1) {
                        _outputVideoTrackIndex = _mediaMuxer.addTrack(format);
                        if (_videoFormat.containsKey("rotation-degrees")) {
                            _mediaMuxer.setOrientationHint(_videoFormat.getInteger("rotation-degrees"));
                        }
                        // When only video is targeted, this call alone starts the muxer.
                        onStreamEncoderReady(_STREAM_FLAG_VIDEO);
                    }
                }
            }

            @Override
            public void onStatusChanged(VideoGOPExporter exporter, VideoGOPExporter
                    .Status oldStatus, VideoGOPExporter.Status newStatus, XMVideoReverse.Error error) {
                if( _status.isEndStatus() ) {
                    return;     // 比如 VideoReverse.cancel() 后又会有各种状态
                }
                // Statuses other than these three cause no action here.
                switch (newStatus) {
                    case failed:
                        changeStatus(XMVideoReverse.Status.failed, error);
                        break;
                    case didCancel:
                        onStreamCanceled( _STREAM_FLAG_VIDEO );
                        break;
                    case didFinish:
                        onStreamFinished( _STREAM_FLAG_VIDEO );
                        break;
                }
            }

        });
    }

    /**
     * Example: with video and audio targeted (flags 3), video canceling sets 1 and nothing
     * happens; audio canceling then makes 3 and the status becomes didCancel.
     */
    private void onStreamCanceled(int streamFlag) {
        _cancelStreamFlag |= streamFlag;

        if (_cancelStreamFlag == _targetStreamFlag) {
            changeStatus(XMVideoReverse.Status.didCancel, null);
        }
    }

    /**
     * MediaMuxer needs every track added before start(), so it starts only when all targeted
     * streams are ready. prepareAudioExporter runs before the first GOP is decoded, so with audio
     * kept, the video report is the one that completes the set.
     */
    private void onStreamEncoderReady(int streamFlag) {
        _encoderReadyStreamFlag |= streamFlag;

        if (_encoderReadyStreamFlag == _targetStreamFlag) {
            _mediaMuxer.start();
            _gopExporter.startStorage(_mediaMuxer, _outputVideoTrackIndex);

            // Returns at once when audio is not targeted.
            startAudioExporter();
        }
    }

    private void onStreamFinished(int streamFlag) {
        boolean allFinished;
        // Locked because the video exporter and the audio thread can report from different
        // threads.
        synchronized (this) {
            _finishStreamFlag |= streamFlag;
            allFinished = _finishStreamFlag == _targetStreamFlag;
        }

        if (allFinished) {
            changeStatus(XMVideoReverse.Status.complete, null);
        }
    }

    // 打开源文件，选出视频轨并启动解码器，同时记下第一个音频轨
    // 错误：openSourceFileFailed， videoTrackNotFound， openDecoderFailed。
    private XMVideoReverse.Error openSourceFile() {
        try {
            _sourceFileStream = new FileInputStream(_sourceFilePath);
        } catch (FileNotFoundException e) {
            return XMVideoReverse.Error.openSourceFileFailed;
        }

        _videoMediaExtractor = new MediaExtractor();
        if (_videoMediaExtractor == null) {
            return XMVideoReverse.Error.openSourceFileFailed;
        }

        _sourceVideoTrackIndex = -1;
        try {
            _videoMediaExtractor.setDataSource(_sourceFileStream.getFD());
        } catch (IOException e) {
            return XMVideoReverse.Error.openSourceFileFailed;
        }

        MediaFormat videoFormat = null;
        String videoMimeType = null;

        int trackCount = _videoMediaExtractor.getTrackCount();
        for (int idx = 0; idx < trackCount; ++idx) {
            MediaFormat formatTrack = _videoMediaExtractor.getTrackFormat(idx);
            String mimeType = formatTrack.getString(MediaFormat.KEY_MIME);
            if (mimeType.startsWith("video/")) {
                if (_sourceVideoTrackIndex == -1) {
                    _videoMediaExtractor.selectTrack(idx);
                    videoFormat = formatTrack;
                    videoMimeType = mimeType;
                    _sourceVideoTrackIndex = idx;
                }
            } else if (mimeType.startsWith("audio/")) {
                if (_sourceAudioTrackIndex == -1) {
                    _sourceAudioTrackIndex = idx;
                }
            }
        }

        if (_sourceVideoTrackIndex == -1) {
            // 没有找到视轨
            return XMVideoReverse.Error.videoTrackNotFound;
        }

        try {
            // Set on the format before configure() so the decoder is asked for this output color
            // format.
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, _COLOR_FORMAT);
            _videoDecoder = MediaCodec.createDecoderByType(videoMimeType);
            Log.i(TAG, "Prepare for decoder: format {" + videoFormat.toString() + "}");
            _videoDecoder.configure(videoFormat, null, null, 0);
            _videoDecoder.start();
            // The buffer arrays are only valid after start(); the output array can change later.
            _decoderInputBuffers = _videoDecoder.getInputBuffers();
            _decoderOutputBuffers = _videoDecoder.getOutputBuffers();

        } catch (IOException e) {
            return XMVideoReverse.Error.openDecoderFailed;
        }

        return XMVideoReverse.Error.ok;
    }

    private XMVideoReverse.Error openOutputFile() {
        try {
            // Tracks are added later, once the audio extractor and the video encoder are ready.
            _mediaMuxer = new MediaMuxer(_outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            return XMVideoReverse.Error.openOutputFileFailed;
        }

        return XMVideoReverse.Error.ok;
    }

    private Error prepareAudioExporter() {
        // A second extractor on the same descriptor lets audio be read forward while the video
        // extractor jumps backward by GOP.
        _audioMediaExtractor = new MediaExtractor();
        if (_audioMediaExtractor == null) {
            return XMVideoReverse.Error.openSourceFileFailed;
        }

        try {
            _audioMediaExtractor.setDataSource(_sourceFileStream.getFD());
        } catch (IOException e) {
            return XMVideoReverse.Error.openSourceFileFailed;
        }

        _audioMediaExtractor.selectTrack(_sourceAudioTrackIndex);
        _audioFormat = _audioMediaExtractor.getTrackFormat(_sourceAudioTrackIndex);
        // Audio starts at the sync sample closest to the adjusted _startTimeUs.
        _audioMediaExtractor.seekTo(_startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        _outputAudioTrackIndex = _mediaMuxer.addTrack(_audioFormat);
        onStreamEncoderReady(_STREAM_FLAG_AUDIO);

        return XMVideoReverse.Error.ok;
    }

    // 在单独线程中把源音频样本按原顺序直接写入_mediaMuxer
    private void startAudioExporter() {
        if( (_targetStreamFlag & _STREAM_FLAG_AUDIO) == 0 )
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer _audioSourceBuffer = ByteBuffer.allocate(_AUDIO_BUFFER_SIZE);
                final  MediaCodec.BufferInfo _audioBufferInfo = new MediaCodec.BufferInfo();
                _audioBufferInfo.set(0, 0, 0, 0);

                long firstTimeUs = _audioMediaExtractor.getSampleTime();
                int bitRate = 0;
                if ( _audioFormat.containsKey(MediaFormat.KEY_BIT_RATE) ) {
                    bitRate = _audioFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                }

                while ( true ) {
                    // Only the canceling status counts audio as canceled; after didCancel or
                    // failed the thread just exits.
                    if( _status == XMVideoReverse.Status.canceling ) {
                        onStreamCanceled(_STREAM_FLAG_AUDIO);
                        break;
                    }
                    else if( _status == XMVideoReverse.Status.didCancel
                                || _status == XMVideoReverse.Status.failed ) {
                        break;
                    }
                    long curTime;
                    // Reads under the outer lock that changeStatus holds while closing resources,
                    // and checks for an end status first so it never touches a released extractor.
                    synchronized (VideoReverseImpl.this) {
                        if( _status.isEndStatus() ) {
                            break;
                        }
                        curTime = _audioMediaExtractor.getSampleTime();
                        // A size of -1 stands for both the end of the file and reaching
                        // _endTimeUs.
                        if (curTime < 0 || curTime >= _endTimeUs) {
                            _audioBufferInfo.size = -1;
                        }
                        else {
                            _audioBufferInfo.size = _audioMediaExtractor.readSampleData(_audioSourceBuffer, 0);
                        }
                    }
                    if( _audioBufferInfo.size < 0 ) {
                        onStreamFinished(_STREAM_FLAG_AUDIO);
                        break;
                    }

                    // Example: with the first sample at 1000000 and this one at 1500000, the
                    // sample is written at 500000.
                    _audioBufferInfo.presentationTimeUs =  curTime - firstTimeUs;
                    // 按码率估算样本结束时间，超出_endTimeUs的部分按比例截掉
                    if( bitRate > 0 ) {
                        // Estimates the sample's end time from the bit rate: 4096 bytes at 128000
                        // bit/s last 4096 * 8000000 / 128000 = 256000 µs. The long constant keeps
                        // the product from overflowing int.
                        long endTimeUsApprox = _audioBufferInfo.size * 8000000L / bitRate + curTime;
                        if( endTimeUsApprox > _endTimeUs ) {
                            // Example: a sample at 9900000 with an estimated end of 10156000 and
                            // _endTimeUs 10000000 keeps 4096 * 100000 / 256000 = 1600 bytes.
                            _audioBufferInfo.size = (int)(_audioBufferInfo.size * (_endTimeUs - curTime) / (endTimeUsApprox - curTime));
                        }
                    }
                    synchronized (VideoReverseImpl.this) {
                        if( _status.isEndStatus() ) {
                            break;
                        }
                        // Advances and writes under the lock, for the same reason as the read
                        // above.
                        _audioMediaExtractor.advance();

                        int trackIndex = _outputAudioTrackIndex;
                        Log.i(TAG, "audio writeSampleData bufferInfo = {offset=" + _audioBufferInfo.offset +
                                ",size=" + _audioBufferInfo.size + ", flags=" + _audioBufferInfo.flags + ",time=" +
                                _audioBufferInfo.presentationTimeUs);
                        _mediaMuxer.writeSampleData(trackIndex, _audioSourceBuffer,
                                _audioBufferInfo);
                    }
                }
            }
        }).start();
    }

    // 返回目标帧的实际时间。
    private long preciseSampleTime(long time, boolean isClose) {
        // Example: key frame at 4000000, frames every 40000, time 4990000: the walk stops at
        // 5000000 with prev 4960000, so a start (isClose false) becomes 5000000 and an end
        // (isClose true) becomes 4960000.
        long resultTime;
        _videoMediaExtractor.seekTo(time, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        resultTime = _videoMediaExtractor.getSampleTime();
        // Nothing at or before the time: falls back to the closest sync sample, which may be -1
        // for an empty track.
        if( resultTime == -1) {
            _videoMediaExtractor.seekTo(time, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            resultTime = _videoMediaExtractor.getSampleTime();
        }
        else {
            long prev = resultTime;
            long curNewTime = resultTime;
            // 从关键帧逐帧前进到不早于time的第一帧
            while( curNewTime < time && curNewTime != -1) {
                prev = curNewTime;
                _videoMediaExtractor.advance();
                curNewTime = _videoMediaExtractor.getSampleTime();
            }

            // Running off the file keeps the last frame, so an "infinite" end becomes the time of
            // the last frame.
            if(curNewTime == -1 || isClose )
                resultTime = prev;
            else
                resultTime = curNewTime;
        }

        return resultTime;
    }

    // 从源文件元数据补充码率、帧率和旋转角度
    private XMVideoReverse.Error fetchVideoFormatFromSourceFile() {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(_sourceFileStream.getFD());
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            Log.i(TAG, "hasVideo = " + hasVideo + " hasVideo.boolean = " + Boolean.parseBoolean(hasVideo));
            // A missing value or "no" means the file has no video stream.
            if( hasVideo == null || "no".equals(hasVideo) ) {
                retriever.release();
                return XMVideoReverse.Error.videoTrackNotFound;
            }

            String encodeRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if( encodeRate != null ) {
                _videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(encodeRate));
            }

            String encodeFrameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            if(encodeFrameRate != null) {
                _videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, Integer.parseInt(encodeFrameRate));
            }


            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if( rotation != null ) {
                _videoFormat.setInteger(MediaFormat.KEY_ROTATION, Integer.parseInt(rotation));
            }
            retriever.release();
        } catch (Exception e) {
            try { retriever.release(); } catch (java.io.IOException ignored) { }
            Log.i(TAG, e.toString());
            return XMVideoReverse.Error.openSourceFileFailed;
        }

        return XMVideoReverse.Error.ok;
    }

    private static boolean isInfiniteTime(long time) {
        return time >= Long.MAX_VALUE - 1000;
    }

    // 缺少的编码参数从源轨道格式中取，仍没有则用默认值
    private void repairVideoFormatByTrackFormat(MediaFormat trackFormat) {
        if( !_videoFormat.containsKey(MediaFormat.KEY_BIT_RATE) ) {
            if( trackFormat.containsKey(MediaFormat.KEY_BIT_RATE) ) {
                _videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, trackFormat.getInteger(MediaFormat.KEY_BIT_RATE ));
            }
            else {
                _videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, _DEFAULT_BIT_RATE );
            }
        }

        if( !_videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ) {
            if( trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ) {
                _videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE ));
            }
            else {
                _videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, _DEFAULT_FRAME_RATE);
            }
        }

        if (!_videoFormat.containsKey(MediaFormat.KEY_ROTATION) &&
            trackFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            _videoFormat.setInteger(MediaFormat.KEY_ROTATION, trackFormat.getInteger(MediaFormat
                    .KEY_ROTATION));
        }

        if( !_videoFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL) ) {
            if( trackFormat.containsKey( MediaFormat.KEY_I_FRAME_INTERVAL ) ) {
                _videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, trackFormat.getInteger( MediaFormat.KEY_I_FRAME_INTERVAL ) );
            }
            else {
                _videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, _DEFAULT_I_FRAME_INTERVAL);
            }
        }

        _videoFormat.setString(MediaFormat.KEY_MIME, trackFormat.getString(MediaFormat.KEY_MIME));
    }

    // 解码器输出格式确定后，补全格式并启动编码
    private XMVideoReverse.Error onRawVideoFormatGot(MediaFormat rawFormat) {
        _videoFormat = rawFormat;
        fetchVideoFormatFromSourceFile();
        MediaFormat trackFormat = _videoMediaExtractor.getTrackFormat(_sourceVideoTrackIndex);
        repairVideoFormatByTrackFormat(trackFormat);

        _gopExporter.startEncode(_videoFormat);
        return XMVideoReverse.Error.ok;
    }


    @Override
    public String sourceFilePath() {
        return _sourceFilePath;
    }

    @Override
    public String outputFilePath() {
        return _outputFilePath;
    }

    @Override
    public boolean isRetainAudio() {
        // After the worker clears the audio bit for a source without audio, this reports false.
        return (_targetStreamFlag & _STREAM_FLAG_AUDIO) != 0;
    }

    @Override
    public Error error() {
        return _error;
    }

    @Override
    public XMVideoReverse.Status status() {
        return _status;
    }

    @Override
    public void setStatusDelegate(XMVideoReverse.StatusDelegate delegate) {
        // Locked because changeStatus reads the delegate under the same lock.
        synchronized (this){
            _delegate = delegate;
        }
    }

    @Override
    public XMVideoReverse.Error start() {
        // An empty or inverted range is rejected before any status change.
        if (_endTimeUs <= _startTimeUs) {
            return XMVideoReverse.Error.targetDurationError;
        }

        if (_status != XMVideoReverse.Status.standBy) {
            return XMVideoReverse.Error.cannotDoThisOperationOnCurrentStatus;
        }

        // The result is delivered later through the delegate; this method returns ok once the
        // worker thread is started.
        changeStatus(XMVideoReverse.Status.starting, null);

        // 步骤1: 打开输入输出文件
        // 步骤2: 校准要转换的时间范围
        // 步骤3：逐个GOP反向解码并写入
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 1. 打开输入文件
                Error openError = openSourceFile();
                if (openError.code() < 0) {
                    changeStatus(XMVideoReverse.Status.failed, openError);
                    return;
                }
                Error outputError = openOutputFile();
                if (outputError.code() < 0) {
                    changeStatus(XMVideoReverse.Status.failed, outputError);
                    return;
                }

                // 2. 校准要转换的时间范围
                createGopExporter();
                changeStatus(Status.didStart, null);

                // Snaps the range to real frames: the start rounds up to the first frame not
                // before it, the end rounds down to the last frame not after it.
                _startTimeUs = preciseSampleTime(_startTimeUs, false);
                _endTimeUs = preciseSampleTime(_endTimeUs, true);

                Log.i(TAG, "prepare for extractor: startTime is " + _startTimeUs + "endTime is "
                    + _endTimeUs);
                // -1 means no frame could be found, for example in an empty video track.
                if (_startTimeUs == -1 || _endTimeUs == -1) {
                    changeStatus(XMVideoReverse.Status.failed, XMVideoReverse.Error.cannotSeekToTimeRange);
                    return;
                }

                // 3. 准备音频轨，加入_mediaMuxer
                if (isRetainAudio() && _sourceAudioTrackIndex != -1) {
                    XMVideoReverse.Error prepareError = prepareAudioExporter();
                    if (prepareError.code() < 0) {
                        changeStatus(XMVideoReverse.Status.failed, prepareError);
                        return;
                    }
                } else {
                    // Dropping the audio bit lets completion, cancel and muxer start wait on video
                    // alone.
                    _targetStreamFlag &= ~_STREAM_FLAG_AUDIO;
                }

                // 4. 从末尾开始逐个向前读取GOP并解码，直到GOP的起始时间不晚于_startTimeUs
                _startTimeUsLastGopForRead = _endTimeUs + 1;
                do {
                    _gopExporter.forceGeneratorGop(false);
                    XMVideoReverse.Error convertError = convertPreviousGop();
                    Log.i(TAG, "a gop read finish: startTime is " + _startTimeUs + "gopStartTime " +
                        "is " + _startTimeUsCurrentGopForRead + " and error is " + convertError.desc());
                    // The next GOP read ends where this one began.
                    _startTimeUsLastGopForRead = _startTimeUsCurrentGopForRead;

                    if (convertError.code() < 0) {
                        // If a cancel already moved the status away from didStart, it is left as
                        // it is.
                        if (_status == XMVideoReverse.Status.didStart) {
                            changeStatus(XMVideoReverse.Status.failed, convertError);
                        }
                        return;
                    }
                } while( _startTimeUsCurrentGopForRead > _startTimeUs);

                // 5. 完成文件
                _gopExporter.finish();
            }
        };
        new Thread(runnable).start();

        return XMVideoReverse.Error.ok;
    }

    @Override
    public XMVideoReverse.Error cancel() {
        // Only a running job can be canceled; the decode loop and the audio thread both watch the
        // status, and didCancel follows once every targeted stream has reported its cancel.
        if( _status.isRunning() ) {
            changeStatus(XMVideoReverse.Status.canceling, null);
            if( _gopExporter != null ) {
                _gopExporter.cancel();
            }
            return XMVideoReverse.Error.ok;
        }
        else {
            return XMVideoReverse.Error.cannotDoThisOperationOnCurrentStatus;
        }
    }
}
