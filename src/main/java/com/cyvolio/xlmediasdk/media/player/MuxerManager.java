/*
 * Runs one muxer thread with a Looper and funnels all MP4 writing through its Handler, so encoder
 * threads only post messages. create() starts the thread and blocks until run() has published the
 * handler, and destroy() posts a quit. Each segment goes start, formats, samples, stop: a start
 * opens a MediaMuxer under the storage path, formats add tracks and start the muxer once the
 * required tracks exist, samples are copied and queued, and a stop closes the file and calls the
 * listener. Posts made while the thread is not ready are dropped.
 */
package com.cyvolio.xlmediasdk.media.player;

import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 异步的混流线程,将编码线程输出的音视频数据分段封装为MP4保存到存储目录中
 *
 */
public class MuxerManager implements Runnable {
    private static final String TAG             = "MuxerManager";
    private static final boolean VERBOSE         = false;

    // muxer thread state
    private Object               mReadyFence     = new Object();      // guards ready/running
    /**
     * Set once run() has created the handler; create() waits on it.
     */
    private boolean              mReady;
    /**
     * Set by create() before the thread starts, so a second create() returns early; cleared when
     * the loop ends.
     */
    private boolean              mRunning;

    /**
     * Eager singleton, so the constructor reads the external storage path when the class is first
     * used.
     */
    private static final MuxerManager ourInstance = new MuxerManager();

    /**
     * The post methods take their copy of it under the lock. It is null only before run() sets it
     * and after the loop exits.
     */
    private volatile MuxerHandler mHandler;

    /**
     * The open segment, or null between segments; only the handler methods on the muxer thread
     * touch it.
     */
    private MuxerCore             mMuxerCore      = null;
    /**
     * Called on the muxer thread.
     */
    private MuxerManagerListener  mListener       = null;

    /**
     * Read when a start message is handled, so a change applies only to segments started after
     * that.
     */
    private String                mStoragePath;

    private static class MuxerHandler extends Handler {
        /**
         * Held weakly; if the manager has been collected, messages are logged and ignored.
         */
        private WeakReference<MuxerManager> mMuxerManager;

        public MuxerHandler(MuxerManager muxerManager) {
            mMuxerManager = new WeakReference<MuxerManager>(muxerManager);
        }

        @Override
        // runs on muxer thread
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            MuxerManager muxerManager = mMuxerManager.get();
            if (muxerManager == null) {
                Log.w(TAG, "MuxerManager.handleMessage: encoder is null");
                return;
            }
            switch (what) {
                case MSG_SUB_START:
                    // arg1 carries hasAudio as 1 or 0.
                    muxerManager.handleStartSubRecoed((String) obj, msg.arg1 != 0);
                    break;
                case MSG_SUB_STOP:
                    muxerManager.handleStopSubRecoed();
                    break;
                case MSG_FRAME_COMING:
                    muxerManager.handleWriteSample((FrameInfo) obj);
                    break;
                case MSG_SET_FORMAT:
                    muxerManager.handleSetFormat((MediaFormat) obj, msg.arg1 != 0);
                    break;
                case MSG_QUIT:
                    // Ends Looper.loop() in run(), which then clears the ready state; messages
                    // still queued are discarded.
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    /**
     * In this class only onFileComplete is invoked, with id 0 in every case.
     */
    public interface MuxerManagerListener{
        void onFileComing(int id);
        void onFileComplete(int id, String FileName);
        void onFileError(int id, int errCode);
    }

    /**
     * Copy of an encoded sample, handed over to the muxer thread.
     */
    static class FrameInfo {
        final ByteBuffer         mBuffer;
        final BufferInfo         mBufferInfo;
        final boolean            mIsAudio;

        /**
         * Copies the remaining bytes into a new direct buffer and the BufferInfo fields into a new
         * object, so the caller can release its codec buffer right away.
         */
        FrameInfo(ByteBuffer buffer, BufferInfo bufferInfo, boolean isAudio) {
            mBuffer = ByteBuffer.allocateDirect(buffer.limit());
            mBuffer.clear();
            mBuffer.put(buffer);

            mBufferInfo = new BufferInfo();

            mBufferInfo.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs,
                    bufferInfo.flags);

            mIsAudio = isAudio;
        }
    }
    
    /**
     * One MP4 segment: tracks are added until the required set exists, then the muxer starts and
     * timestamps are rebased against a shared zero.
     */
    public class MuxerCore{
        private MediaMuxer              mMuxer;
        private String                  mFileName;

        boolean                         mMuxerStarted    = false;
        private int                     mVideoTrackIndex = -1;
        private int                     mAudioTrackIndex = -1;
        /**
         * When false, the muxer starts on the video track alone.
         */
        boolean                         mbHasAudio       = false;

        /**
         * -1 until the first sample of that track; the first track written sets the base and the
         * other track copies it.
         */
        private long                    mVideoBaseUs     = -1;
        private long                    mAudioBaseUs     = -1;

        private boolean                 ENABLE_DEBUG     = false;
        
        /**
         * A failure to create the output file throws IOException to handleStartSubRecoed.
         */
        MuxerCore(String filename, boolean hasAudio) throws IOException {
            mMuxer = new MediaMuxer(filename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mFileName = filename;
            mbHasAudio = hasAudio;

            mMuxerStarted = false;
            mVideoTrackIndex = -1;
            mAudioTrackIndex = -1;
        }

        void close() {
            if (mMuxer == null) {
                throw new RuntimeException("Muxer is nil !!");
            }

            try {
                // stop() is only called on a started muxer. Its exceptions are printed rather than
                // thrown, and release() is attempted even when stop() fails.
                if (mMuxerStarted) {
                    try {
                        mMuxer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mMuxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mMuxerStarted = false;
            mVideoTrackIndex = -1;
            mAudioTrackIndex = -1;
        }

        String getFileName(){
            return mFileName;
        }

        /**
         * Formats after start, or a second format for a track already added, are ignored. Example:
         * with hasAudio true, a video format adds its track and waits, and the later audio format
         * adds the second track and starts the muxer.
         */
        public void setTrackFormat(MediaFormat format, boolean isAudio) {
            if (mMuxerStarted) {
                return;
            }
            if (isAudio && mAudioTrackIndex == -1) {
                mAudioTrackIndex = mMuxer.addTrack(format);
            } else if(!isAudio && mVideoTrackIndex == -1){
                mVideoTrackIndex = mMuxer.addTrack(format);
            }
            if(mVideoTrackIndex != -1 && (!mbHasAudio || mAudioTrackIndex != -1)){
                if(ENABLE_DEBUG){
                    Log.d(TAG, "MuxerCore started... ");
                }
                mMuxer.start();
                mMuxerStarted = true;
            }
        }

        public synchronized void writeSample(ByteBuffer encodedData,BufferInfo bufferInfo,boolean isAudio) {
            if(!mMuxerStarted){
                return;
            }

            // An audio sample with no audio track is dropped.
            if(isAudio && mAudioTrackIndex != -1){
                // Both tracks are rebased against the first sample written to either track. For
                // example, an audio PTS of 5000000 followed by 5023219 is written as 0 and then 23219.
                if(mAudioBaseUs == -1){
                    mAudioBaseUs = mVideoBaseUs != -1 ? mVideoBaseUs : bufferInfo.presentationTimeUs;
                }
                // Changes the BufferInfo it is given, which here is the FrameInfo copy.
                bufferInfo.presentationTimeUs -= mAudioBaseUs;

                mMuxer.writeSampleData(mAudioTrackIndex, encodedData, bufferInfo);
                if(ENABLE_DEBUG){
                    Log.d(TAG, "write audio SampleData " + bufferInfo.size
                            + " pts " +  bufferInfo.presentationTimeUs);
                }
            }else if(!isAudio){
                if(mVideoBaseUs == -1){
                    mVideoBaseUs = mAudioBaseUs != -1 ? mAudioBaseUs : bufferInfo.presentationTimeUs;
                }
                bufferInfo.presentationTimeUs -= mVideoBaseUs;

                mMuxer.writeSampleData(mVideoTrackIndex, encodedData, bufferInfo);
                if(ENABLE_DEBUG){
                    Log.d(TAG, "write video SampleData " + bufferInfo.size
                            + " pts " +  bufferInfo.presentationTimeUs);
                }
            }
        }
    }

    /**
     * Message codes passed in Message.what to MuxerHandler.
     */
    private static final int MSG_SUB_START   = 0;
    private static final int MSG_SUB_STOP    = 1;
    private static final int MSG_SET_FORMAT  = 2;
    private static final int MSG_FRAME_COMING = 3;
    private static final int MSG_QUIT        = 4;

    private MuxerManager() {
        mStoragePath = Environment.getExternalStorageDirectory().getPath();
    }

    public static MuxerManager getInstance() {
        return ourInstance;
    }

    public void setMuxerManagerListener(MuxerManagerListener listener){
        mListener = listener;
    }

    public void setStoragePath(String storagePath){
        mStoragePath = storagePath;
    }

    /**
     * Creates the muxer thread.
     * <p>
     * Returns after the thread has started and is ready to accept Messages.
     */
    public void create() {
        Log.d(TAG, "MuxerManager: create()");
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();
            // The loop guards against spurious wakeups, and interrupts are swallowed so create()
            // returns only once the thread is ready.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
    }

    /**
     * True from create() until the loop ends, including while the thread is still starting.
     */
    public boolean isRuning() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    /**
     * Tells the muxer thread to quit.  (Call from non-muxer thread.)
     * <p>
     * Returns immediately; the muxer thread may not yet be finished.
     */
    public void destroy() {
        MuxerHandler handler = readyHandler();
        if (handler == null) {
            return;
        }

        handler.sendMessage(handler.obtainMessage(MSG_QUIT));
        // We don't know when these will actually finish (or even start).  We don't want to
        // delay the UI thread though, so we return immediately.
    }

    /**
     * Muxer thread entry point.  Establishes Looper/Handler and waits for messages.
     * <p>
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // The Looper must exist on this thread before the Handler is built so the Handler binds to
        // it.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new MuxerHandler(this);
            mReady = true;
            // Wakes create(), which is waiting on the same lock.
            mReadyFence.notify();
        }

        Looper.loop();

        Log.d(TAG, "MuxerManager thread exiting");
        synchronized (mReadyFence) {
            // Cleared under the lock so posting methods see no handler and drop their messages
            // from this point on.
            mReady = mRunning = false;
            mHandler = null;
        }
    }

    public void startSubRecoed(String filename, boolean hasAudio) {
        MuxerHandler handler = readyHandler();
        if (handler == null) {
            return;
        }

        // The filename is resolved against mStoragePath when the message is handled.
        handler.sendMessage(handler.obtainMessage(MSG_SUB_START, hasAudio? 1 : 0, 0, filename));
    }

    public void stopSubRecoed() {
        MuxerHandler handler = readyHandler();
        if (handler == null) {
            return;
        }

        handler.sendMessage(handler.obtainMessage(MSG_SUB_STOP));
    }

    public void setFormat(MediaFormat format, boolean isAudio) {
        MuxerHandler handler = readyHandler();
        if (handler == null) {
            return;
        }

        handler.sendMessage(handler.obtainMessage(MSG_SET_FORMAT, isAudio? 1 : 0, 0, format));
    }

    /**
     * Copies the encoded sample and queues it for the muxer thread.  (Call from non-muxer thread.)
     */
    public void writeSample(ByteBuffer encodedData, BufferInfo bufferInfo, boolean isAudio) {
        MuxerHandler handler = readyHandler();
        if (handler == null) {
            return;
        }

        // Copied on the calling thread so the caller may reuse its buffer once this returns.
        FrameInfo info = new FrameInfo(encodedData, bufferInfo, isAudio);
        handler.sendMessage(handler.obtainMessage(MSG_FRAME_COMING, info));
    }

    /**
     * The handler, taken under the lock, while the muxer thread is ready; else null.
     */
    private MuxerHandler readyHandler() {
        synchronized (mReadyFence) {
            return mReady ? mHandler : null;
        }
    }

    // runs on muxer thread
    private void handleStartSubRecoed(String filename, boolean hasAudio) {
        if (mMuxerCore != null) {
            // A second start without a stop throws on the muxer thread.
            throw new RuntimeException("handleStartSubRecoed Muxer Already Start!!!");
        }

        try {
            String outputPath = mStoragePath + "/" + filename;
            mMuxerCore = new MuxerCore(outputPath, hasAudio);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    // runs on muxer thread
    private void handleStopSubRecoed() {
        // A stop with no open segment does nothing; the listener receives the full output path.
        if (mMuxerCore != null) {
            String fileName = mMuxerCore.getFileName();
            mMuxerCore.close();
            mMuxerCore = null;
            if (mListener != null) {
                mListener.onFileComplete(0, fileName);
            }
        }
    }

    // runs on muxer thread
    private void handleSetFormat(MediaFormat format, boolean isAudio) {
        // A format that arrives with no segment open is ignored and not kept for the next segment.
        if (mMuxerCore != null) {
            mMuxerCore.setTrackFormat(format, isAudio);
        }
    }

    // runs on muxer thread
    private void handleWriteSample(FrameInfo info) {
        // Samples that arrive with no segment open are discarded.
        if (mMuxerCore != null) {
            mMuxerCore.writeSample(info.mBuffer, info.mBufferInfo, info.mIsAudio);
        }
    }
}
