/*
 * Records video as an ordered series of segment files. startRecorder builds a muxer, a buffer- or
 * texture-fed video encoder and, in normal speed with audio on, an audio encoder, then starts the
 * first segment. pauseRecorder stops the muxer, resumeRecorder opens a fresh segment file, and
 * stopEncoder ends the session and hands the segment list to the client listener. mVideoPaths and
 * videoDurations hold the same segments in order; durations arrive from the inner listener while
 * recording and are later replaced with values read from the finished file on a background thread.
 * mState gates everything: frames are ignored in PAUSE and STOP, and each transition checks the
 * state it starts from.
 */
package com.sensetime.stmobile.recoder.recoder;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.sensetime.stmobile.common.XunleiVideoRecorderHelper;
import com.sensetime.stmobile.display.XunleiCameraDisplay;
import com.sensetime.stmobile.recoder.XunleiRecorderListener;
import com.sensetime.stmobile.recoder.recoder.encoder.MediaAudioEncoder;
import com.sensetime.stmobile.recoder.recoder.encoder.MediaEncoder;
import com.sensetime.stmobile.recoder.recoder.encoder.MediaMuxerWrapper;
import com.sensetime.stmobile.recoder.recoder.encoder.MediaVideoBufferEncoder;
import com.sensetime.stmobile.recoder.recoder.encoder.MediaVideoEncoder;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class XunleiRecorderManager {

    /**
     * Audio is recorded only while this is true and the speed mode is NORMAL; the check happens
     * when a segment is started or resumed.
     */
    private boolean mIsAudioOn = true;
    //录音监听
    private MediaAudioEncoder.MediaAudioRecorderListener mAudioRecorderListener = new MediaAudioEncoder.MediaAudioRecorderListener() {
        @Override
        public void onError(int error) {
            // Audio encoder errors are passed to the client listener with their code unchanged.
            mRecorderListener.onError(error);
        }
    };
    //视频录制监听
    private InnerRecordListener mInnerRecordListener = new InnerRecordListener() {
        //出错
        @Override
        public void onError(int error) {
            //写文件出错时暂停录制
            if (error == ERROR_WRITE_FILE) {
                // A write failure pauses the session, which stops the muxer and switches to PAUSE
                // so later progress callbacks for the broken segment are dropped.
                pauseRecorder();
                //也要把这一段给删除
                if (mVideoPaths.contains(mCurrentPath)) {
                    // The failed segment leaves both the path list and the duration map, so it is
                    // neither summed into the total nor handed out by onComplete.
                    mVideoPaths.remove(mCurrentPath);
                    if (videoDurations.containsKey(mCurrentPath)) {
                        videoDurations.remove(mCurrentPath);
                    }
                }
            }
            // Every error code reaches the client, including a write failure after the cleanup
            // above.
            mRecorderListener.onError(error);
            DebugLog.i("onError", " -------------- onError:   " + error + "  " + mCurrentPath);
        }

        //进度
        @Override
        public void onRecord(long duration, String path) {
            // Progress that arrives after a pause or stop is dropped.
            if (mState == State.STOP || mState == State.PAUSE) {
                return;
            }
            DebugLog.i("wang.log.deletePart", "   ======== ");
            // The reported duration is scaled down by 1000 before it is stored, e.g. 2,500,000
            // becomes 2500, the same scale as the millisecond values checkRealVideoSize writes
            // later.
            videoDurations.put(path, duration / 1000);
            if (mRecorderListener != null) {
                // The listener gets a copy, so neither it nor later updates can change what the
                // other side holds.
                LinkedHashMap<String, Long> videos = new LinkedHashMap<>();
                videos.putAll(videoDurations);
                // The total covers every segment, including the one just updated.
                mRecorderListener.onProgress(getVideoDuration(), videos);
            }
        }
    };
    private Context mContext;
    private XunleiRecorderListener mRecorderListener;
    //生成的视频片段路径
    private List<String> mVideoPaths = new ArrayList<>();
    /**
     * Path of the segment being written, or of the last kept segment; null between a resume
     * starting and its new file opening.
     */
    private String mCurrentPath;
    /**
     * Its keys follow the same order as mVideoPaths; the background duration check writes to it
     * under the manager's lock.
     */
    private LinkedHashMap<String, Long> videoDurations = new LinkedHashMap<>();//视频片段对应持续时间
    //视频相关
    private int mTextureId = -1;
    /**
     * The encoder size defaults to 540x960 until setWidthAndHeight changes it; the new size is
     * used from the next start or resume.
     */
    private int mImageWidth = 540;
    private int mImageHeight = 960;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * The session starts in STOP, the only state from which startRecorder will run.
     */
    private State mState = State.STOP;
    /**
     * Latest byte frame and texture matrices, cached before they are forwarded to the encoder.
     */
    private byte[] mFrameData;
    private float[] mTexMatrix;
    private float[] mVpMatrix;
    private boolean mNeedMirror;
    //录屏
    private boolean mScreenSecondStep;
    //画面速度
    private SpeedMode mMode = SpeedMode.NORMAL;
    /**
     * Passed to the encoder together with mMode each time a segment begins.
     */
    private int mFactor = 1;
    /**
     * Chooses between the buffer encoder and the surface encoder; it is read once from SdkConfig
     * at construction.
     */
    private boolean mRecorderUseBuffer;//录制使用buffer
    /**
     * Public copies of the inner error codes, so clients can match them without the inner
     * interface.
     */
    public static final int ERROR_WRITE_FILE_ERROR = InnerRecordListener.ERROR_WRITE_FILE;
    public static final int ERROR_OPENGL_PREPARE_ERROR = InnerRecordListener.ERROR_OPENGL;
    public static final int ERROR_MUXER_START_ERROR = InnerRecordListener.ERROR_MUXER_START;
    public static final int ERROR_MEDIACODEC_ERROR = InnerRecordListener.ERROR_MEDIACODEC;
    public static final int ERROR_MUXER_ADD_TRACK_ERROR = InnerRecordListener.ERROR_MUXER_ADD_TRACK;
    /**
     * Reported when muxer preparation fails in startRecorder.
     */
    public static final int ERROR_START_CODEC_ERROR = 20003;
    /**
     * Reported when no temp path is available, and when starting or resuming a segment throws.
     */
    public static final int ERROR_PATH_INVALID = 200001;
    /**
     * Muxer of the current segment; it is nulled on stop, destroy and a failed resume.
     */
    private MediaMuxerWrapper mMuxer;

    private MediaVideoEncoder mVideoEncoder;
    private MediaEncoder.MediaEncoderListener mMediaEncoderListener;

    public XunleiRecorderManager(Context context, MediaEncoder.MediaEncoderListener mediaEncoderListener,
                                 XunleiCameraDisplay display) {
        // Holding the application context keeps the manager from pinning the caller's context.
        mContext = context.getApplicationContext();
        mMediaEncoderListener = mediaEncoderListener;
        mRecorderUseBuffer = SdkConfig.isRecorderNeedBuffer;
    }

    /**
     * Replaces a finished segment's stored duration with the length read from the file, on a
     * background thread, unless the path is empty or the file is missing.
     */
    private void checkRealVideoSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file != null && file.exists()) {
            CustomThreadPool.asyncWork(new Runnable() {
                @Override
                public void run() {
                    // Up to five attempts; the first one that gets a positive length for a path
                    // still in the map returns.
                    for (int i = 0; i < 5; i++) {//5次

                        try {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            String duration;
                            try {
                                retriever.setDataSource(path);
                                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            } finally {
                                retriever.release();
                            }
                            // A missing duration string makes Long.valueOf throw, which switches
                            // this attempt to the MediaPlayer fallback.
                            Long du = Long.valueOf(duration);
                            DebugLog.i("wang.log.mee", "  retriver: " + du + "   " + path);
                            // Shares the manager's lock with deleteLastVideoPart; the containsKey
                            // check inside the lock keeps a segment deleted in the meantime from
                            // being re-added.
                            synchronized (XunleiRecorderManager.this) {
                                if (du > 0 && videoDurations.containsKey(path)) {
                                    videoDurations.put(path, du);
                                    return;
                                }
                            }
                            // Waits 200 ms only after a zero length or a path no longer in the
                            // map; the fallback branch retries at once.
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {

                            }
                        } catch (Exception e) {
                            // When the metadata read fails, MediaPlayer is prepared on the same
                            // file to get its length in milliseconds.
                            e.printStackTrace();
                            //MediaMetadataRetriever取不到时长时改用MediaPlayer
                            MediaPlayer mediaPlayer = null;
                            try {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(path);
                                mediaPlayer.prepare();
                                int duration = mediaPlayer.getDuration();
                                DebugLog.i("wang.log.mee", "mediaPlayer: " + duration);
                                synchronized (XunleiRecorderManager.this) {
                                    if (duration > 0 && videoDurations.containsKey(path)) {
                                        videoDurations.put(path, (long) duration);
                                        return;
                                    }
                                }
                            } catch (Exception ignored) {

                            } finally {
                                // The player is released on every path out of this attempt,
                                // including a successful early return.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                            }

                        }
                    }
                }
            });

        }
    }

    private boolean isScreenSecondStep() {
        return mScreenSecondStep;
    }

    public void setScreenSecondStep(boolean screenSecondStep) {
        mScreenSecondStep = screenSecondStep;
    }

    public void setNeedMirror(boolean needMirror) {
        mNeedMirror = needMirror;
    }

    public void setSurfaceWidth(int surfaceWidth) {
        mSurfaceWidth = surfaceWidth;
    }

    public void setSurfaceHeight(int surfaceHeight) {
        mSurfaceHeight = surfaceHeight;
    }

    /**
     * 设置是否录音
     */
    public void setAudioOn(boolean isOn) {
        mIsAudioOn = isOn;
    }

    /**
     * 设置画面速度模式
     */
    public void setMode(SpeedMode mode, int factor) {
        // Only stored here; a running segment keeps its speed, and the new mode and factor apply
        // from the next start or resume. Any mode other than NORMAL also leaves out audio.
        mMode = mode;
        mFactor = factor;
    }

    /**
     * 用于外部给确定摄像头预览长宽
     */
    public void setWidthAndHeight(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * 注册视频录制监听
     *
     * @param listener
     */
    public void registerRecorderListener(XunleiRecorderListener listener) {
        // Only one listener is held; registering again replaces the earlier one.
        mRecorderListener = listener;
    }

    /**
     * 获取当前录制状态
     *
     * @return
     */
    public State getState() {
        return mState;
    }

    public boolean isRecording() {
        // A paused session still counts as recording; only STOP returns false.
        if (mState == State.STOP) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 获取当前正在录制的videopath
     *
     * @return
     */
    public String getCurrentPath() {
        // As a side effect, mCurrentPath moves to the last segment; with no segments the previous
        // value, possibly null, is returned.
        if (mVideoPaths.size() > 0) {
            mCurrentPath = mVideoPaths.get(mVideoPaths.size() - 1);
        }
        return mCurrentPath;
    }

    /**
     * 获取录制总时长
     *
     * @return
     */
    public long getVideoDuration() {
        // Sums the stored durations of all segments, e.g. 1200 + 800 = 2000; an empty map gives 0.
        long duration = 0;
        Iterator it = videoDurations.keySet().iterator();
        String key = "";
        while (it.hasNext()) {
            key = (String) it.next();
            duration = duration + videoDurations.get(key);
        }
        return duration;
    }


    /**
     * 获取视频片段数
     *
     * @return
     */
    public int getVideoCount() {
        return mVideoPaths.size();
    }

    /**
     * 获取视频片段路径
     *
     * @return
     */
    public List<String> getVideoPaths() {
        // A copy, so callers cannot change the manager's segment list.
        List<String> videoPaths = new ArrayList<>();
        videoPaths.addAll(mVideoPaths);
        return videoPaths;
    }

    //返回视频片段具体数据
    public LinkedHashMap<String, Long> getVideos() {
        // The live map is returned, so a caller's changes alter getVideoDuration and progress
        // reports.
        return videoDurations;
    }

    public boolean isAudioOn() {
        return mIsAudioOn;
    }


    /**
     * 开始录制一段新的视频
     *
     * @return 生成的视频片段路径
     */
    public String startRecorder(boolean reset) {
        // Returns null when not stopped or when no path is available; after a failed prepare it
        // returns the path even though that segment is not added.
        String videoPath = null;
        if (mState != State.STOP) {
            return videoPath;
        }
        // With reset false, earlier segments and durations are kept and the new segment is
        // appended after them.
        if (reset) {
            mVideoPaths.clear();
            videoDurations.clear();
        }
        try {
            String tempVideoPath = XunleiVideoRecorderHelper.getTempVideoPath();
            if (TextUtils.isEmpty(tempVideoPath)) {
                if (mRecorderListener != null) {
                    mRecorderListener.onError(ERROR_PATH_INVALID);
                }
                return videoPath;
            }
            DebugLog.i("wang.log.speedDrain", " start ---++++++======== ");
            mMuxer = new MediaMuxerWrapper(tempVideoPath, mInnerRecordListener);
            // The segment path is the one the muxer reports, not the raw temp path.
            videoPath = mMuxer.getOutputPath();
            if (mRecorderUseBuffer) {
                mVideoEncoder = new MediaVideoBufferEncoder(mMuxer, mMediaEncoderListener, mImageWidth, mImageHeight);
            } else {
                mVideoEncoder = new MediaVideoEncoder(mMuxer, mMediaEncoderListener, mImageWidth, mImageHeight,
                        mSurfaceWidth, mSurfaceHeight);
            }
            // Both encoder kinds get the inner listener, so their progress and errors go through
            // the same handler as the muxer's.
            mVideoEncoder.setInnerRecordListener(mInnerRecordListener);
            mVideoEncoder.setMode(mMode, mFactor);
            if (mMode == SpeedMode.NORMAL && mIsAudioOn) {
                // The audio encoder is created against the muxer and is not kept in a field here.
                new MediaAudioEncoder(mMuxer, mMediaEncoderListener, mAudioRecorderListener);
            }
            try {
                // A prepare failure leaves the state at STOP and reports ERROR_START_CODEC_ERROR.
                mMuxer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                mState = State.STOP;
                if (mRecorderListener != null) {
                    mRecorderListener.onError(ERROR_START_CODEC_ERROR);
                }
                return videoPath;
            }
            // The path is recorded and the state set to START only after the muxer has started.
            mMuxer.startRecording();
            mCurrentPath = videoPath;
            mVideoPaths.add(videoPath);
            mState = State.START;
        } catch (IOException e) {
            // An IOException from building the muxer is reported as an invalid path and leaves the
            // session stopped.
            DebugLog.i("wang.log.speedDrain", "startCapture error:" + e);
            if (mRecorderListener != null) {
                mRecorderListener.onError(ERROR_PATH_INVALID);
            }
            mState = State.STOP;
            return videoPath;
        }
        return videoPath;
    }

    public void stopEncoder() {
        // Does nothing when already stopped; it ends a session from START, RESUME or PAUSE.
        if (mState == State.STOP) {
            return;
        }
        DebugLog.i("wang.log.speedDrain", "stopRecorder   &&&&&&&&&&&&&&&&");
        if (mMuxer != null) {
            // Dropping the muxer and encoder makes the next start build new ones.
            mMuxer.stopRecording();
            mMuxer = null;
            mVideoEncoder = null;
        }
        mState = State.STOP;
        List<String> videos = new ArrayList<>();
        videos.addAll(mVideoPaths);
        // The path list is cleared after being copied for onComplete, but videoDurations is kept
        // until reset or a reset start.
        mVideoPaths.clear();
        if (mRecorderListener != null) {
            mRecorderListener.onComplete(videos);
        }
    }


    public void onDestroy() {
        // Releases the muxer without touching the state or the segment lists.
        if (mMuxer != null) {
            mMuxer.tryRelease();
            mMuxer = null;
        }
    }

    /**
     * 暂停录制
     */
    public void pauseRecorder() {
        DebugLog.i("wang.log.release", "pauseRecorder   *************************");
        // A second pause is a no-op.
        if (mState == State.PAUSE) {
            return;
        }
        if (mMuxer != null) {
            // The muxer is stopped but kept; resumeRecorder releases it before opening the next
            // segment.
            mMuxer.stopRecording();
        }
        mFrameData = null;
        mTextureId = -1;
        // With the encoder dropped, frameAvailableSoon has nothing to feed until a resume creates
        // a new one.
        mVideoEncoder = null;
        mState = State.PAUSE;

        // The last segment counts as too short when its duration is missing or under 100, or its
        // file is gone: 80 triggers onAutoDeleteVideo, while 150 with an existing file does not.
        // Only the listener is told; the segment stays in the lists.
        if (mVideoPaths.size() > 0) {
            String path = mVideoPaths.get(mVideoPaths.size() - 1);
            Long du = videoDurations.get(path);
            File file = new File(path);
            String deleteFile = null;
            if (du != null && du >= 100 && file.exists()) {
                deleteFile = null;
            } else {
                deleteFile = path;
            }
            //检测文件大小,是否太短
            Log.i("wang.log.audio", "  deleteFile------ " + du);
            if (!TextUtils.isEmpty(deleteFile)) {
                if (mRecorderListener != null) {
                    mRecorderListener.onAutoDeleteVideo();
                }
            }
        }

        // Then the stored duration of the last segment is refined from its file in the background.
        checkRealVideoSize(getCurrentPath());
    }

    /**
     * 继续录制
     */
    public void resumeRecorder() {
        // Only a paused session can resume.
        if (mState != State.PAUSE) {
            return;
        }
        if (mMuxer != null) {
            // Releases the muxer stopped by pauseRecorder before a new one replaces it.
            mMuxer.tryRelease();
            mMuxer = null;
        }
        mCurrentPath = null;
        try {
            // Each resume writes a new file, appended so that segment order matches recording
            // order.
            String videoPath = XunleiVideoRecorderHelper.getTempVideoPath();
            if (TextUtils.isEmpty(videoPath)) {
                if (mRecorderListener != null) {
                    mRecorderListener.onError(ERROR_PATH_INVALID);
                }
                return;
            }
            DebugLog.i("wang.log.speedDrain", " start ---++++++======== ");
            // Here the segment path is the temp path itself.
            mMuxer = new MediaMuxerWrapper(videoPath, mInnerRecordListener);
            if (mRecorderUseBuffer) {
                mVideoEncoder = new MediaVideoBufferEncoder(mMuxer, mMediaEncoderListener, mImageWidth, mImageHeight);
            } else {
                mVideoEncoder = new MediaVideoEncoder(mMuxer, mMediaEncoderListener, mImageWidth, mImageHeight,
                        mSurfaceWidth, mSurfaceHeight);
            }
            mVideoEncoder.setInnerRecordListener(mInnerRecordListener);
            mVideoEncoder.setMode(mMode, mFactor);
            if (mMode == SpeedMode.NORMAL && mIsAudioOn) {
                new MediaAudioEncoder(mMuxer, mMediaEncoderListener, mAudioRecorderListener);
            }
            // Unlike startRecorder, a prepare failure lands in the catch below and is reported as
            // an invalid path.
            mMuxer.prepare();
            mMuxer.startRecording();
            mCurrentPath = videoPath;
            DebugLog.i("onError", " -------------- ********** " + mCurrentPath);
            mVideoPaths.add(videoPath);
            // RESUME marks a segment recorded after a pause, while START marks the first.
            mState = State.RESUME;
        } catch (Exception e) {
            DebugLog.i("wang.log.speedDrain", "startCapture error:" + e);
            if (mRecorderListener != null) {
                mRecorderListener.onError(ERROR_PATH_INVALID);
            }
            // On any failure the half-built muxer is released and the state returns to PAUSE, so
            // resume can be tried again.
            if (mMuxer != null) {
                mMuxer.tryRelease();
                mMuxer = null;
            }
            mVideoEncoder = null;
            mState = State.PAUSE;
        }
    }

    public void reset() {
        // New collection instances replace the old ones, so a map handed out by getVideos or
        // adopted by initVideos is no longer linked; the state and the muxer are untouched.
        mCurrentPath = null;
        mFrameData = null;
        mTextureId = -1;
        mVideoPaths = new ArrayList<>();
        videoDurations = new LinkedHashMap<>();
    }


    public void frameAvailableSoon(int textureId, float[] texMatrix, float[] vpMatrix) {
        // Ignored while paused or stopped; otherwise the texture and matrices are cached and
        // forwarded to the current encoder, if there is one.
        if (mState == State.PAUSE || mState == State.STOP) {
            return;
        }
        mTextureId = textureId;
        mTexMatrix = texMatrix;
        mVpMatrix = vpMatrix;
        DebugLog.i("speedDrain", "frameAvailable soon  textId: " + mTextureId);
        if (mVideoEncoder != null) {
            mVideoEncoder.frameAvailableSoon(mTextureId, mTexMatrix, mVpMatrix);
        }
    }

    public void frameAvailable(byte[] data) {
        if (mState == State.PAUSE || mState == State.STOP) {
            return;
        }
        mFrameData = data;
        // Only the buffer encoder takes byte frames; with the surface encoder the data is just
        // cached.
        if (mVideoEncoder != null && mVideoEncoder instanceof MediaVideoBufferEncoder) {
            ((MediaVideoBufferEncoder) mVideoEncoder).frameAvailable(mFrameData);
        }
    }

    /**
     * 初始化视频路径
     */
    public void initVideos(LinkedHashMap<String, Long> videos) {
        // Adopts the caller's map itself (an empty one for null) and appends its keys to
        // mVideoPaths in map order, without clearing existing paths.
        videoDurations = videos != null ? videos : new LinkedHashMap<String, Long>();
        for (String url : videoDurations.keySet()) {
            mVideoPaths.add(url);
        }
    }

    //删除最后一段
    public DeleteInfo deleteLastVideoPart() {
        Log.i("wang.log.deletePart", "  deleteLastPart   ");
        // With no segments there is nothing to delete and null is returned.
        if (mVideoPaths.size() == 0) {
            return null;
        }
        String path = mVideoPaths.get(mVideoPaths.size() - 1);
        DebugLog.i("wang.log.deletePart", " before  paths:  " + mVideoPaths.size() + "before   videoDu:  " + videoDurations.size());
        mVideoPaths.remove(path);
        Long dulong = videoDurations.get(path);
        // A segment with no stored duration is reported as 0.
        long duration = dulong == null ? 0 : dulong;

        synchronized (this) {
            // The same lock as checkRealVideoSize, so a background update cannot put the removed
            // path back.
            videoDurations.remove(path);
        }
        DebugLog.i("wang.log.deletePart", " after  paths:  " + mVideoPaths.size() + "   videoDu:  " + videoDurations.size());
        DeleteInfo info = new DeleteInfo();
        // The caller gets the removed path and duration; the file itself is not deleted here.
        info.duratoin = duration;
        info.mPath = path;
        // The current path moves back to the new last segment, or to null when none remain.
        if (mVideoPaths.size() > 0) {
            mCurrentPath = mVideoPaths.get(mVideoPaths.size() - 1);
        } else {
            mCurrentPath = null;
        }
        return info;
    }

    /**
     * START and RESUME both accept frames; PAUSE and STOP drop them.
     */
    public enum State {
        START,//第一次录制
        RESUME,//暂停后继续录制
        PAUSE,//暂停
        STOP//已停止
    }

    /**
     * Result of deleteLastVideoPart: the removed segment's path and its stored duration, or 0 if
     * none was stored.
     */
    static public class DeleteInfo {
        public String mPath;
        public long duratoin;
    }
}
