/*
 * Runs one recording session. startRecord needs an audio source and, if a video source is set,
 * needs it to be ready. It builds a VideoRecorderTask for the output path and format, attaches a
 * configured VideoWriter and AudioWriter to the sources, starts the task, then starts both sources
 * from one shared start time. Task feedback and video progress are posted to a Handler, so
 * OnFeedbackListener runs on the Looper thread that created this Recorder. stopRecord stops the
 * sources, writes end-of-stream to each writer, stores the clip duration and stops the task.
 */
package com.duanqu.qupai.minisdk.record;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.camera.MediaCodecRecorder;
import com.duanqu.qupai.camera.VideoSource;
import com.duanqu.qupai.media.AudioCapture;
import com.duanqu.qupai.media.ColorRange;
import com.duanqu.qupai.minisdk.RecorderInterface;
import com.duanqu.qupai.minisdk.util.DebugUtil;
import com.duanqu.qupai.quirks.Quirk;
import com.duanqu.qupai.quirks.QuirksStorage;
import com.duanqu.qupai.recorder.AudioWriter;
import com.duanqu.qupai.recorder.VideoRecorderTask;
import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.utils.ProgressIndicator;

public class Recorder {
    /**
     * A new task is made on each startRecord call. It is released when completion is reported, and
     * stopped by stopRecord or onDestroy while it is recording.
     */
    VideoRecorderTask task;

    public enum State {
        IDLE, STARTED

    }

    /**
     * Becomes STARTED only when startRecord reaches its end, and IDLE again in stopRecord.
     */
    private State _State = State.IDLE;

    private static final int WHAT_VIDEO_PROGRESS = 1;
    private static final int WHAT_RECORDER_COMPLETE = 2;
    private static final int WHAT_RECORDER_ERROR = 4;
    private String _OutputPath;
    public static final String TAG = "Recorder9";
    private String mFormat;

    /**
     * Set by stopRecord from the video source's duration, or, when there is no video source, from
     * the audio writer's duration in milliseconds.
     */
    private long _ClipDuration;

    public long getClipDuration() {
        return _ClipDuration;
    }

    MediaCodecRecorder mRecorder = null;

    private ProgressIndicator.ProgressListener mRecordProgressListener = new ProgressIndicator.ProgressListener() {

        @Override
        public void onLimitReached() {
        }

        @Override
        public void onProgress(long timeMS) {
            // The time is narrowed to int so it fits in arg1, and handleMessage widens it back to
            // long.
            _Handler.obtainMessage(WHAT_VIDEO_PROGRESS, (int) timeMS, 0).sendToTarget();
        }
    };
	private AudioCapture _AudioSource;
	private VideoSource _VideoSource;
    private String audioEncoder = "aac"; // 音频编码格式

    private VideoRecorderTask.OnFeedbackListener taskListener = new VideoRecorderTask.OnFeedbackListener() {
        @Override
        public void OnCompletion() {
            // Posting through _Handler moves the callback from the task's thread onto the
            // Handler's Looper thread.
            _Handler.obtainMessage(WHAT_RECORDER_COMPLETE).sendToTarget();
        }

        @Override
        public void onError(int error_type) {
            _Handler.obtainMessage(WHAT_RECORDER_ERROR, error_type, 0).sendToTarget();
        }
    };

    private final Handler.Callback _StateCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case WHAT_VIDEO_PROGRESS:
                    long timeMS = msg.arg1;
                    // _FeedbackListener is used without a null check, so setFeedbackListener must
                    // be called before recording starts.
                    _FeedbackListener.onProgress(Recorder.this, timeMS);
                    break;
                case WHAT_RECORDER_COMPLETE:
                    // The task is released before the listener hears of completion.
                    if (task != null) {
                        task.release();
                    }
                    _FeedbackListener.OnCompletion(Recorder.this);
                    break;
                case WHAT_RECORDER_ERROR:
                    int error_type = msg.arg1;
                    _FeedbackListener.onError(Recorder.this, error_type);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };
    private final Handler _Handler = new Handler(_StateCallback);

    public interface OnFeedbackListener {
        void onProgress(Recorder recorder, long timeMS);

        void onError(Recorder recorder, int error_type);

        void OnCompletion(Recorder recorder);
    }

    private OnFeedbackListener _FeedbackListener;

    private void setState(State s) {
        _State = s;
    }

    public State getState() {
        return _State;
    }

    /**
     * Only stops a task that is still recording; the sources and _State are left as they are.
     */
    public void onDestroy() {
        if (task != null && task.isRecording()) {
            task.stop();
        }
    }

    public void setAudioEncoder(String format) {
        audioEncoder = format;
    }

    public void setAudioSource(AudioCapture src) {
        this._AudioSource = src;
    }

    public void setFeedbackListener(OnFeedbackListener l) {
        this._FeedbackListener = l;
    }

    public void setOutputPath(String path, String format) {
        this._OutputPath = path;
        this.mFormat = format;
    }

    public void setRecorder(MediaCodecRecorder recorder) {
        this.mRecorder = recorder;
    }

    public void setVideoSource(VideoSource src) {
        this._VideoSource = src;
    }

    public RecorderInterface.ReturnCode startRecord(int rotate, int mirrorMode, int frMode, int fps,
            int gop) {

        // Returns ERROR_UNKNOWN when no audio source is set, or when a video source is set but not
        // ready.
        if (!isReady()) {
            return RecorderInterface.ReturnCode.ERROR_UNKNOWN;
        }

        task = new VideoRecorderTask();
        task.setFeedbackListener(taskListener);
        task.setOutPut(_OutputPath, mFormat);

        // Without a video source only audio is set up, so the recording is audio-only.
        if (_VideoSource != null) {
            assemblePreviewRecorder(task, rotate, mirrorMode, frMode, fps, gop);
        }

        assembleAudioRecorder(task);
        // A non-zero result from the task is reported as ERROR_VIDEOENCODEPARAM, and the sources
        // are then not started.
        int result = task.start();
        if (result != 0)
            return RecorderInterface.ReturnCode.ERROR_VIDEOENCODEPARAM;

        // Both sources get the same start time, so their timestamps share one origin; for example,
        // nanoTime 5,000,000,000 gives 5,000,000 microseconds.
        long startTimeNS = System.nanoTime();
        long startTimeUS = startTimeNS / 1000L;

        if (_VideoSource != null) {
            _VideoSource.start(startTimeUS);
        }

        // isReady has already ensured _AudioSource is not null.
        _AudioSource.setStartTime(startTimeUS);

        _AudioSource.start();

        setState(State.STARTED);
        DebugUtil.logE("dang", "dangstart finish");
        return RecorderInterface.ReturnCode.SUCCESS;
    }

    private void assembleAudioRecorder(VideoRecorderTask session) {
        AudioWriter audio_writer = new AudioWriter(audioEncoder);
        // The encoder is sized from the capture's own sample rate and channel count.
        audio_writer.configure(_AudioSource.getSampleRate(), _AudioSource.getChannelCount());
        _AudioSource.setAudioWriter(audio_writer);
    }

    private void assemblePreviewRecorder(VideoRecorderTask session, int rotate, int mirrorMode, int frMode,
            int fps, int gop) {

        VideoWriter video_writer = new VideoWriter();
        // Frame progress reaches the listener through mRecordProgressListener and then _Handler.
        _VideoSource.setProgressListener(mRecordProgressListener);
        configureVideo(video_writer, rotate, mirrorMode, frMode, fps, gop);
        _VideoSource.setVideoWriter(video_writer);

    }

    private void configureVideo(VideoWriter video_writer, int rotate, int mirrorMode, int frMode, int fps,
            int gop) {
        int out_h, out_w;
        int source_w;
        int source_h;
        source_w = _VideoSource.getWidth();
        source_h = _VideoSource.getHeight();
        ColorRange colorMode = (ColorRange) QuirksStorage.get(Quirk.CAMERA_COLOR_RANGE);
        Rect rt = _VideoSource.getDataCrop();
        // rotated output swaps the crop's width and height
        if (rotate == 90 || rotate == 270) {
            out_h = rt.width();
            out_w = rt.height();
        } else {
            out_w = rt.width();
            out_h = rt.height();
        }

        // The value is clamped to at least 100; for example, 50 becomes 100, and 150 is kept.
        if (frMode < 100) {
            frMode = 100;
        }
        video_writer.miniConfigure(source_w, source_h, rt.left, rt.top, out_w, out_h, -100, rotate, mirrorMode,
                colorMode.value, frMode, fps, gop);
    }

    /**
     * Each source is stopped before its writer gets end-of-stream, so no frame or sample arrives
     * after EOS.
     */
    public void stopRecord() {
        if (_VideoSource != null) {
            _VideoSource.stop();

            VideoWriter vw = _VideoSource.getVideoWriter();
            // Detaching the video writer first means later frame callbacks find no writer.
            _VideoSource.setVideoWriter(null);
            if (vw != null) {
                vw.writeEOS();
            }

            _ClipDuration = _VideoSource.getDuration();
        }

        if (_AudioSource != null) {
            _AudioSource.stop();

            AudioWriter aw = _AudioSource.getAudioWriter();
            if (aw != null) {
                aw.writeEOS();
            }
            _AudioSource.setAudioWriter(null);

            // For an audio-only clip, the duration comes from the audio writer.
            if (_VideoSource == null && aw != null) {
                _ClipDuration = aw.getDurationMilli();
            }

        }
        // Drops progress messages that are still queued, so the listener gets no progress after
        // stop.
        _Handler.removeMessages(WHAT_VIDEO_PROGRESS);
        // The task is stopped only after both writers have received end-of-stream.
        if (task != null && task.isRecording()) {
            task.stop();
        }

        setState(State.IDLE);
    }

    /**
     * The audio source is required. A video source is optional, but if one is set it must report
     * ready.
     */
    private boolean isReady() {
        boolean ready = true;

        if (_AudioSource != null) {
        } else {
            ready = false;
        }

        if (_VideoSource != null && !_VideoSource.isReady()) {
            ready = false;
        }

        return ready;
    }

}
