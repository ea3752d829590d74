/*
 * Decodes a media file's video track with MediaCodec on a background thread and buffers the
 * decoded frames so callers can poll them one at a time. A caller sets the source path and
 * callback, then calls prepare or prepareAsync, which opens a MediaExtractor and configures one
 * decoder per audio or video track. start launches every decoder and a DecodeThread, which fills
 * the frame queues. readVideoSample and readAudioSample poll those queues, seekTo repositions, and
 * stop ends the thread before releasing the codecs and extractor. The extractor, track table and
 * queues are shared between the caller and the decode thread, and seekTo and each decode iteration
 * serialize on mLock.
 */
package com.cyvolio.xlmediasdk.media.xmgenerator.impl;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class MediaFileReader {
    private static final String TAG = "MediaFileReader";
    private static final boolean VERBOSE = false;
    /**
     * Held by each decode-loop iteration and by seekTo, so a seek never flushes codecs or moves
     * the extractor in the middle of a feed/drain step.
     */
    private Object mLock = new Object();

    /**
     * Wait limit, in microseconds, for every dequeueInputBuffer and dequeueOutputBuffer call:
     * 10000 us is 10 ms.
     */
    private static final long DEFAULT_TIMEOUT_US = 10000;
    private static final int COLOR_FormatI420 = 1;
    private static final int COLOR_FormatNV21 = 2;

    /**
     * Output format requested from every video decoder, whether or not the capability check in
     * prepare finds it listed.
     */
    private final int decodeColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    private String mFilePath;
    private MediaExtractor mExtractor = null;

    /**
     * Extractor track indices, left at -1 when no such track exists; if a file has several video
     * or audio tracks, the highest index of each kind is kept.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mHasAudio = false;

    private CallBack mCallBack;
    /**
     * Set only by a prepare call that found at least one audio or video track; start does nothing
     * until it is true.
     */
    boolean mIsPrepare = false;

    /**
     * onPrepare receives prepare's result code: 0 on success, -1 on an IOException, -2 when no
     * audio or video track exists.
     */
    public interface CallBack{
        public void onPrepare(int error);
        public void onFinish();
    }

    /**
     * Indexed by extractor track index; set up in prepare with one entry per extractor track, even
     * for tracks that have no decoder.
     */
    Track[] mTracks;

    /**
     * Per-track decoder and stream facts; codec stays null for tracks whose MIME type is neither
     * video nor audio.
     */
    class Track{
        MediaCodec  codec = null;

        long lastTimeUs = 0;

        // video only
        int videoWidth;
        int videoHeight;
        int videoFps;
        int videoColorFormat;

        // audio only
        int audioChannels;
        int audioSampleRate;
        int audioPcmFormat;

        long durationUs;

        int trackId = -1;
        boolean isAudio = false;
        Track(){
        }
    }
    /**
     * Both queues hold copied decoded frames; the decode thread fills them and the public read
     * methods drain them from other threads.
     */
    CacheQueue mVideoFrameQueue = new CacheQueue();
    CacheQueue mAudioFrameQueue = new CacheQueue();

    /**
     * Linear scan of the codec's advertised color formats; it returns false when the list is
     * empty.
     */
    private boolean isColorFormatSupported(int colorFormat, MediaCodecInfo.CodecCapabilities caps) {
        for (int c : caps.colorFormats) {
            if (c == colorFormat) {
                return true;
            }
        }
        return false;
    }


    public MediaFileReader() {
    }


    /**
     * Requires a successful prepare that found an audio track; otherwise mAudioTrack is -1 and the
     * array lookup fails.
     */
    public AudioDescribe getAudioDescribe() {
        Track track = mTracks[mAudioTrack];
        AudioDescribe desc = new AudioDescribe(track.audioChannels, track.audioSampleRate, track.audioPcmFormat, track.durationUs);
        return desc;
    }

    public int getTrackCount() {
        return mTracks.length;
    }

    public static class AudioDescribe {
        public final int mChannels;
        public final int mSampleRate;
        public final int mAudioFormat;
        public final long mTotalDuration;

        AudioDescribe(int ch, int sr, int fm, long dur) {
            mChannels = ch;
            mSampleRate = sr;
            mAudioFormat = fm;
            mTotalDuration = dur;
        }
    }

    /**
     * Arguments are passed positionally, so videoFps lands in mFrameRate and videoColorFormat in
     * mColorFormat through the constructor's fm and cf parameters.
     */
    public VideoDescribe getVideoDescribe() {
        Track track = mTracks[mVideoTrack];
        VideoDescribe desc = new VideoDescribe(track.videoWidth, track.videoHeight, track.videoFps, track.videoColorFormat, track.durationUs);
        return desc;
    }

    public static class VideoDescribe {
        public final int mWidth;
        public final int mHeight;
        public final int mColorFormat;
        public final int mFrameRate;
        public final long mTotalDuration;
        VideoDescribe(int w, int h, int fm, int cf, long td) {
            mWidth = w;
            mHeight = h;
            mColorFormat = cf;
            mFrameRate = fm;
            mTotalDuration = td;
        }
    }

    public boolean hasAudio() {
        return mHasAudio;
    }


    /**
     * Does nothing and returns 0 if already prepared. A second call after an IOException rebuilds
     * the extractor and track table from scratch.
     */
    public int prepare() {
        int ret = 0;
        if (!mIsPrepare) {
            final File sourceFile = new File(mFilePath);
            mExtractor = new MediaExtractor();
            try {
                mExtractor.setDataSource(sourceFile.toString());
                final int numTracks = mExtractor.getTrackCount();
                mTracks = new Track[numTracks];
                for (int i = 0; i < numTracks; ++i) {
                    final MediaFormat format = mExtractor.getTrackFormat(i);
                    final String trackMime = format.getString(MediaFormat.KEY_MIME);
                    Track track = new Track();
                    // Decoders are created only for audio and video MIME types; the per-type
                    // branches below dereference track.codec, so they rely on this.
                    if (trackMime.startsWith("video/") || trackMime.startsWith("audio/")) {
                        track.codec = MediaCodec.createDecoderByType(trackMime);
                    }

                    if (trackMime.startsWith("video/")) {
                        mVideoTrack = i;
                        // The support check only logs; the color format is requested in either
                        // case.
                        if (isColorFormatSupported(decodeColorFormat,
                                track.codec.getCodecInfo().getCapabilitiesForType(trackMime))) {
                            Log.d("MediaFileReader", "MediaCodec  (" + trackMime + "): Support COLOR_FormatYUV420Flexible!!");
                        }
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, decodeColorFormat);
                        track.codec.configure(format, null, null, 0);
                        track.videoWidth   = format.getInteger(MediaFormat.KEY_WIDTH);
                        track.videoHeight  = format.getInteger(MediaFormat.KEY_HEIGHT);
                        // Frame rate is a fixed value, not read from the track format.
                        track.videoFps     = 25;
                        track.videoColorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    } else if (trackMime.startsWith("audio/")) {
                        mAudioTrack = i;
                        track.codec.configure(format, null, null, 0);
                        mHasAudio = true;
                        track.isAudio = true;

                        track.audioChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        track.audioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        // Fixed at 16-bit PCM without reading any PCM encoding key from the track
                        // format.
                        track.audioPcmFormat = AudioFormat.ENCODING_PCM_16BIT;
                    }

                    track.durationUs = format.getLong(MediaFormat.KEY_DURATION);
                    track.trackId = i;
                    mTracks[i] = track;
                }

                // A file with no audio or video track, for example subtitles only, returns -2 and
                // stays unprepared, so start returns false.
                if (mVideoTrack == -1 && mAudioTrack == -1) {
                    ret = -2;
                } else {
                    mIsPrepare = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Releases the decoders created before the failure so a retry does not leak codec
                // instances.
                if (mTracks != null) {
                    for (Track t : mTracks) {
                        if (t != null && t.codec != null) {
                            t.codec.release();
                            t.codec = null;
                        }
                    }
                }
                mExtractor.release();
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Returns false and starts nothing when prepare has not succeeded.
     */
    public boolean start() {
        boolean ret = false;
        if (mIsPrepare) {
            ret = true;
            for (Track track : mTracks) {
                if (track.codec != null) {
                    track.codec.start();
                }
            }

            mDecodeThread = new DecodeThread();
            // Lets the video queue grow until its first-to-last timestamp span reaches 200 ms,
            // that is 200 * 1000 = 200000 us.
            mDecodeThread.setCacheTimeUs(200 * 1000);
            mDecodeThread.start();
        }
        return ret;
    }

    /**
     * Requires start to have run, since mDecodeThread is used directly. The thread is joined first
     * so it is no longer touching any codec or the extractor when they are stopped and released.
     */
    public void stop() {
        mDecodeThread.determine();
        mVideoFrameQueue.clear();
        mAudioFrameQueue.clear();
        for (Track t : mTracks) {
            if (t.codec != null) {
                t.codec.stop();
                t.codec.release();
            }
        }
        mExtractor.release();
    }

    public void setCallBack(CallBack callback){
        mCallBack = callback;
    }

    /**
     * Runs prepare on a new plain thread, so onPrepare is called on that thread; setCallBack must
     * be called first, because mCallBack is used without a null check.
     */
    public void prepareAsync() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int error = prepare();
                mCallBack.onPrepare(error);
            }
        }).start();
    }

    /**
     * Same flow as prepareAsync, but through AsyncTask, which delivers onPostExecute, and so
     * onPrepare, on the main thread.
     */
    class PrepareAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {

            int error = prepare();

            return error;
        }

        @Override
        protected void onPostExecute(Integer error) {
            mCallBack.onPrepare(error);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }


    }

    public void setSourcePath(String path) {
        mFilePath = path;
    }

    /**
     * Non-blocking: returns null when no frame is buffered. Locking the queue object uses the same
     * monitor as CacheQueue's synchronized methods, so isEmpty and remove act as one step.
     */
    public CacheSample readVideoSample() {
        synchronized (mVideoFrameQueue) {
            return mVideoFrameQueue.isEmpty() ? null : mVideoFrameQueue.remove();
        }
    }

    public CacheSample readAudioSample() {
        synchronized (mAudioFrameQueue) {
            return mAudioFrameQueue.isEmpty() ? null : mAudioFrameQueue.remove();
        }
    }

    /**
     * Drops every buffered frame and flushes each decoder before moving the extractor, so no frame
     * from the old position is delivered after the seek.
     */
    public boolean seekTo(int seekTimeMs) {

        synchronized (mLock) {
            mVideoFrameQueue.clear();
            mAudioFrameQueue.clear();
            for (Track track : mTracks) {
                if (track.codec != null) {
                    track.codec.flush();
                }
            }
            // Milliseconds become microseconds in long arithmetic: 3000 ms gives 3000000 us.
            // Decoding restarts from the nearest sync sample at or before that time.
            mExtractor.seekTo(seekTimeMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        return true;
    }

    DecodeThread mDecodeThread;
    class DecodeThread extends Thread {
        private int mCacheTimeUs = 0;
        /**
         * Volatile so the false written by determine on another thread is seen by the run loop.
         */
        private volatile boolean mThreadRuning = false;

        void setCacheTimeUs(int timeUus) {
            mCacheTimeUs = timeUus;
        }

        /**
         * The flag is set before the thread starts, so run's loop condition is already true on its
         * first check.
         */
        @Override
        public void start() {
            mThreadRuning = true;
            super.start();
        }

        /**
         * Clears the flag and blocks until run exits. The loop checks the flag between iterations,
         * so the wait can last up to one iteration, including its 50 ms sleep.
         */
        public void determine() {
            mThreadRuning = false;
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Routes each frame by comparing the track's extractor index with the stored video and
         * audio indices.
         */
        private void onDecodeSample(Track track, CacheSample cache) {
            if (track.trackId == mVideoTrack) {
                mVideoFrameQueue.add(cache);
            } else if (track.trackId == mAudioTrack) {
                mAudioFrameQueue.add(cache);
            }
        }

        /**
         * Takes output buffers until the decoder reports end of stream.
         */
        private void drainDecoder(Track track) {
            MediaCodec codec = track.codec;
            // Also stops early when the thread is told to stop, even if end of stream has not been
            // seen.
            while (mThreadRuning) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int res = codec.dequeueOutputBuffer(info, DEFAULT_TIMEOUT_US);
                // Negative results such as a timeout or a format or buffer change are retried
                // until end of stream.
                if (res < 0) {
                    continue;
                }
                if (info.size > 0) {
                    ByteBuffer buf = codec.getOutputBuffers()[res];
                    buf.position(info.offset);
                    buf.limit(info.offset + info.size);
                    onDecodeSample(track, new CacheSample(buf, info, res));
                }
                codec.releaseOutputBuffer(res, true);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }

        /**
         * Selects this track in the extractor when the current sample belongs to another track.
         */
        private void switchTrack(Track track) {
            int trackIndex = mExtractor.getSampleTrackIndex();
            if (track.trackId != trackIndex) {
                mExtractor.selectTrack(track.trackId);
            }
        }

        /**
         * Feeds at most one sample and takes at most one output buffer, each waiting up to
         * DEFAULT_TIMEOUT_US. It returns false only when the extractor has no more samples, after
         * queuing an end-of-stream buffer and taking every remaining output buffer.
         */
        private boolean trackReadAndDecode(Track track) {
            switchTrack(track);
            long timeoutUs = DEFAULT_TIMEOUT_US;
            MediaCodec codec = track.codec;

            // Fetched before dequeuing, so the indices returned below are used against these
            // arrays.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outPutByteBuffer = codec.getOutputBuffers();

            int inputBufIndex = codec.dequeueInputBuffer(timeoutUs);
            if (inputBufIndex >= 0) {

                ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                inputBuffer.clear();
                // A negative size means the extractor has no more samples for the selected tracks.
                int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                if (sampleSize < 0) {
                    // end of stream: signal the decoder and report the track as finished
                    codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    drainDecoder(track);
                    return false;
                } else {
                    long sampleTime = mExtractor.getSampleTime();

                    Log.i(TAG, "trackIndex " + mExtractor.getSampleTrackIndex() + " queueInputBuffer"
                            + " sampleSize " + sampleSize
                            + " presentationTimeUs " + sampleTime);

                    codec.queueInputBuffer(inputBufIndex, 0, sampleSize, sampleTime, 0);
                    // Moves to the next sample only after the current one has been queued, so a
                    // step with no free input buffer retries the same sample later.
                    mExtractor.advance();
                }
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int res = codec.dequeueOutputBuffer(info, timeoutUs);
            if (res >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.i(TAG, "media codec end");
                }
                if (info.size > 0) {

                    ByteBuffer buf = outPutByteBuffer[res];
                    buf.position(info.offset);
                    buf.limit(info.offset + info.size);

                    CacheSample cache = new CacheSample(buf, info, res);

                    onDecodeSample(track, cache);

                    codec.releaseOutputBuffer(res, true);
                }
            }
            return true;
        }

        @Override
        public void run() {

            while (mThreadRuning) {

                synchronized (mLock) {

                    boolean mp4_read_end = false;
                    int track_end = 0;
                    boolean decoder_all_full = true;

                    if (mVideoTrack < 0) {
                        // without a video track there is nothing to decode, so it counts as ended
                        track_end++;
                    } else if (mVideoFrameQueue.getCacheTime() < mCacheTimeUs && mVideoFrameQueue.size() < 50) {
                        // Decoding happens only while the video queue holds less than mCacheTimeUs
                        // of timestamps and fewer than 50 frames. At 25 fps, frames at 0, 40000,
                        // and so on up to 200000 us give a span of 200000 after six frames, and
                        // feeding pauses until a frame is read.
                        decoder_all_full = false;

                        if (!trackReadAndDecode(mTracks[mVideoTrack])) {
                            track_end++;
                        }
                    }

                    // the audio track is not decoded here and always counts as ended
                    track_end++;

                    // The audio track always adds one, so the count reaches 2 exactly when video
                    // is absent or trackReadAndDecode reported end of stream.
                    if (track_end >= 2) {
                        mp4_read_end = true;
                    }

                    if (mp4_read_end) {
                        mCallBack.onFinish();
                        break;
                    }

                    // When the video queue is full, the loop sleeps 50 ms instead of spinning.
                    if (decoder_all_full) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Holds its own copy of a decoded frame, so the decoder's output buffer can be released as
     * soon as the copy is made.
     */
    static public class CacheSample {
        public final ByteBuffer mByteBuffer;
        public final MediaCodec.BufferInfo mBufferInfo;
        public final int mBufferIndex;

        WeakReference<MediaCodec> mWeakCodec;

        CacheSample(ByteBuffer byteBuffer, MediaCodec.BufferInfo info, int bufferIndex) {

            // Capacity is the source limit, which is offset plus size. Only the size bytes between
            // position and limit are copied, and the rewind leaves them readable from position 0.
            ByteBuffer newByteBuffer = ByteBuffer.allocateDirect(byteBuffer.limit());
            newByteBuffer.clear();
            newByteBuffer.put(byteBuffer);
            newByteBuffer.rewind();
            // Offset is reset to 0 to match the copy. The BufferInfo object passed in is changed
            // and kept, not duplicated.
            info.set(0, info.size, info.presentationTimeUs, info.flags);
            mByteBuffer = newByteBuffer;
            mBufferInfo = info;
            mBufferIndex = bufferIndex;
        }

        public void release() {
            if (mWeakCodec != null) {
                mWeakCodec.get().releaseOutputBuffer(mBufferIndex, false);
                mWeakCodec.clear();
            }
        }
    }


    /**
     * Tracks the presentation times of its first and last frames so the decode loop can measure
     * how much playback time is buffered.
     */
    class CacheQueue extends LinkedList<CacheSample> {
        long mFirstUs = 0;
        long mLastUs = 0;

        @Override
        public synchronized boolean add(CacheSample cache) {
            mLastUs = cache.mBufferInfo.presentationTimeUs;
            if (isEmpty()) {
                mFirstUs = mLastUs;
            }
            return super.add(cache);
        }

        /**
         * Span in microseconds between the oldest and newest buffered frames, or 0 when the queue
         * is empty or has one frame; narrowed to int.
         */
        synchronized int getCacheTime() {
            return (int)(mLastUs - mFirstUs);
        }

        @Override
        public synchronized void clear() {
            super.clear();
            mFirstUs = 0;
            mLastUs = 0;
        }

        /**
         * LinkedList.remove throws on an empty queue. After a removal, mFirstUs moves to the new
         * head's time, or both bounds reset to 0 once empty.
         */
        @Override
        public synchronized CacheSample remove() {
            CacheSample cache = super.remove();
            if (!isEmpty()) {
                CacheSample next_cache = getFirst();
                mFirstUs = next_cache.mBufferInfo.presentationTimeUs;
            } else {
                mLastUs = 0;
                mFirstUs = 0;
            }
            return cache;
        }
    }
}
