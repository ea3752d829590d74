/*
 * Plays a MediaObject on a GL surface and acts as its own playback controller, keeping a small
 * state machine in mCurrentState. openVideo builds a new player and picture formatter whenever
 * both a source and a surface size are known, on every setDataSource and every onGLChanged, after
 * releasing the old ones. Player status callbacks become messages on mEventHandler, which calls
 * the matching listener on that handler's thread. Calls that touch the player or the state hold
 * mLock, because both GL callbacks and outside callers reach them. start waits until a surface
 * size has been seen.
 */
package com.cyvolio.xlmediasdk.media.xmplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;

import com.cyvolio.xlmediasdk.media.xmformater.XMPicFormater;
import com.cyvolio.xlmediasdk.media.xmgenerator.view.XMBaseView;
import com.cyvolio.xlmediasdk.media.xmobject.MediaObject;
import com.cyvolio.xlmediasdk.media.xmplayer.XMPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

public class XMPreviewView2 extends XMBaseView implements XMBaseView.GLCallback, XMPlayer.XMPlayerController {
    private static final String TAG = "meeeeXMPreviewView2";
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnCaptureListener mOnCaptureListener;
    private XMPlayer mXLPlayer;
    private MediaObject mDataSource = null;
    /**
     * Set when the first surface size arrives and not cleared again; it is atomic so that start
     * can poll it without holding mLock.
     */
    private AtomicBoolean mIsSurfaceChanged = new AtomicBoolean(false);
    private boolean mPlayRepeating = false;
    private Object mLock = new Object();
    /**
     * -1 means no surface size yet; openVideo returns early while the height is still -1.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * Local playback states guarded by mLock. PREPARED is set as soon as prepare has been
     * requested, not when the player reports it.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_PLAYBACK_COMPLETED = 4;
    private int mCurrentState = STATE_IDLE;
    private XMPicFormater mPicFormater;
    /**
     * Holds the EGL context that is current on the thread running onGLCreate.
     */
    EGLContext mEGLContext;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the view. Messages that arrive after release find no player and are dropped.
     */
    private Handler mEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mXLPlayer == null) {
                return;
            }

            switch (msg.what) {
                case MEDIA_PREPARED:
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared();
                    }
                    return;
                case MEDIA_PLAYBACK_COMPLETE:
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion();
                    }
                    return;
                case MEDIA_BUFFERING_UPDATE:
                    if (mOnBufferingUpdateListener != null) {
                        // arg1 carries the buffering value.
                        mOnBufferingUpdateListener.onBufferingUpdate(msg.arg1);
                    }
                    return;
                case MEDIA_SEEK_COMPLETE:
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete();
                    }
                    return;
                case MEDIA_SET_VIDEO_SIZE:
                    if (mOnVideoSizeChangedListener != null) {
                        // arg1 and arg2 carry the new width and height.
                        mOnVideoSizeChangedListener.onVideoSizeChanged(msg.arg1, msg.arg2);
                    }
                    return;
                case MEDIA_ERROR:
                    // arg1 and arg2 are logged and then passed on as what and extra.
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(msg.arg1, msg.arg2);
                    }
                    return;
                case MEDIA_NOP: // ignored
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    };

    public XMPreviewView2(@NonNull Context context) {
        this(context, null);
    }

    public XMPreviewView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here with null attributes and style 0.
     */
    public XMPreviewView2(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        super.setGLCallback(this);
        mCurrentState = STATE_IDLE;
    }

    private void openVideo() {
        // Both a source and a surface height are needed, so whichever of setDataSource and
        // onGLChanged comes second opens the video.
        if (mDataSource == null || mHeight == -1) {
            return;
        }

        // Any earlier player and formatter are stopped and released first, so only one player is
        // in use at a time.
        release();
        mXLPlayer = new XMPlayer();
        mPicFormater = new XMPicFormater();
        // The formatter is tied to this new player, so captures read from the current playback.
        mPicFormater.setObjectToFormater(mXLPlayer);
        // Example: a 1080x1920 surface gives the source a pixel size of 1080x1920 before it is
        // handed to the player.
        mDataSource.setPixelSize(mWidth, mHeight);
        // Callbacks are attached before prepareAsync so that events raised while preparing reach
        // the handler.
        setXMPlayerListener();
        setFormatorListener();
        mXLPlayer.setEGLContext();
        mXLPlayer.setDataSource(mDataSource);
        mXLPlayer.prepareAsync();
        // The state moves to PREPARED without waiting for onPrepareAsync, so start can run before
        // the prepared message has been delivered.
        mCurrentState = STATE_PREPARED;
    }

    private void setFormatorListener() {
        mPicFormater.setCallBack(new XMPicFormater.CallBack() {
            @Override
            public void onCapture(String filepath, Bitmap bitmap) {
                if (mOnCaptureListener != null) {
                    mOnCaptureListener.onCapture(filepath, bitmap);
                }
            }
        });
    }

    private void setXMPlayerListener() {
        mXLPlayer.setStatusCallBack(new XMPlayer.CallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {
                // The message is sent before the state changes. From COMPLETED, start, pause and
                // resume do nothing, while seekTo still queues a seek.
                mEventHandler.sendEmptyMessage(MEDIA_PLAYBACK_COMPLETE);
                mCurrentState = STATE_PLAYBACK_COMPLETED;
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onPrepareAsync() {
                mEventHandler.sendEmptyMessage(MEDIA_PREPARED);
            }

            @Override
            public void onProgressUpdated(int time) {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onSeek(long time) {

            }
        });
    }

    private void release() {
        // Runs under mLock; openVideo calls it while already holding the lock, which Java's
        // reentrant monitors allow.
        synchronized (mLock) {
            if (mXLPlayer != null) {
                mXLPlayer.stop();
                mXLPlayer.release();
                mXLPlayer = null;
            }
            if (mPicFormater != null) {
                mPicFormater.release();
                mPicFormater = null;
            }
            // Back to IDLE, so position and duration report -1 until the next openVideo.
            mCurrentState = STATE_IDLE;
        }
    }

    public void capturePicture(final String path) {
        // The formatter exists only after openVideo has run; before that, or after release,
        // nothing is captured.
        XMPicFormater formater;
        synchronized (mLock) {
            formater = mPicFormater;
        }
        if (formater != null) {
            formater.capturePicture(path, -1, 0);
        }
    }

    @Override
    public int getCurrentPosition() {
        synchronized (mLock) {
            // Example: before any source is set the state is IDLE and this returns -1; after
            // openVideo it asks the player.
            return ((mCurrentState != STATE_IDLE) && (mCurrentState != STATE_ERROR)
                    && mXLPlayer != null) ? mXLPlayer.getCurrentPosition() : -1;
        }
    }

    @Override
    public int getDuration() {
        synchronized (mLock) {
            return ((mCurrentState != STATE_IDLE) && (mCurrentState != STATE_ERROR)
                    && mXLPlayer != null) ? mXLPlayer.getDuration() : -1;
        }
    }

    @Override
    public boolean isPlaying() {
        synchronized (mLock) {
            // Reads only the local state, which start and resume set to STARTED and pause changes
            // to PAUSED.
            return mCurrentState ==  STATE_STARTED;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release sets the player to null, so messages still queued on mEventHandler are dropped.
        release();
    }

    @Override
    public void onGLChanged(int width, int height) {
        synchronized (mLock) {
            mHeight = height;
            mWidth = width;

            // Every size change, even to the same size, rebuilds the player through openVideo once
            // a source is set.
            openVideo();
        }
        // Set outside the lock; a waiting start sees it on its next read and then takes mLock
        // itself.
        mIsSurfaceChanged.set(true);
    }

    @Override
    public void onGLCreate() {
        synchronized (mLock) {
            mEGLContext = EGL14.eglGetCurrentContext();
        }
    }

    @Override
    public void onGLDestroy() {

    }

    @Override
    public void onGLDraw() {
        // Nothing is drawn while the view is not displayed.
        if (!mbDisplay) {
            return;
        }

        synchronized (mLock) {
            // Frames can be requested before openVideo or after release, when there is no player.
            if (mXLPlayer == null) {
                return;
            }
            if (mXLPlayer.render() != 0) {
                Log.v(TAG, "Render failed");
            }
        }
    }

    @Override
    public void onGLResume() {

    }

    @Override
    public void pause() {
        synchronized (mLock) {
            // Only a started player is paused; in other states the call is ignored.
            if (mXLPlayer != null && mCurrentState == STATE_STARTED) {
                mXLPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
    }

    @Override
    public void resume() {
        synchronized (mLock) {
            if (mXLPlayer != null && mCurrentState == STATE_PAUSED) {
                // Resuming uses the player's start and is done only from PAUSED.
                mXLPlayer.start();
                mCurrentState = STATE_STARTED;
            }
        }
    }

    @Override
    public void seekTo(final int pos, final int flag) {
        synchronized (mLock) {
            // Seeks are refused in the IDLE and ERROR states.
            if ((mCurrentState != STATE_IDLE) && (mCurrentState != STATE_ERROR)) {
                // The seek is handed to queueEvent instead of running inline. When it runs, the
                // player is looked up again under the lock, since it may have been released or
                // replaced by then.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mLock) {
                            if (mXLPlayer != null) {
                                // Negative positions are clamped, so -200 becomes 0; flag is
                                // passed through unchanged.
                                mXLPlayer.seekTo(pos < 0 ? 0 : pos, flag);
                            }
                        }
                    }
                });
            }
        }
    }

    public void setDataSource(MediaObject dataSource) {
        synchronized (mLock) {
            mDataSource = dataSource;
            // Setting a source while a surface size is known replaces the player with a fresh one;
            // without a size it only stores the source.
            openVideo();
        }
    }

    @Override
    public void setRepeatPlay(boolean isRepeat) {

    }

    @Override
    public void start() {
        // wait until the surface size is known
        while (!mIsSurfaceChanged.get()) {
            ;
        }
        synchronized (mLock) {
            // Starts only from PREPARED or PAUSED; from IDLE, STARTED or PLAYBACK_COMPLETED
            // nothing happens.
            if ((mCurrentState == STATE_PREPARED) || (mCurrentState == STATE_PAUSED)) {
                mXLPlayer.start();
                mCurrentState = STATE_STARTED;
            }
        }
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        mOnBufferingUpdateListener = onBufferingUpdateListener;
    }

    public void setOnCaptureListener(OnCaptureListener onCaptureListener) {
        mOnCaptureListener = onCaptureListener;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        mOnSeekCompleteListener = onSeekCompleteListener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.mOnVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    /**
     * Values of msg.what that mEventHandler dispatches on.
     */
    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_ERROR = 100;

    public interface OnVideoSizeChangedListener {
        public void onVideoSizeChanged(int width, int height);
    }

    public interface OnPreparedListener {
        public void onPrepared();
    }

    public interface OnCompletionListener {
        public void onCompletion();
    }

    public interface OnErrorListener {
        public void onError(int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        public void onBufferingUpdate(int i);
    }

    public interface OnSeekCompleteListener {
        public void onSeekComplete();
    }

    public interface OnCaptureListener {
        public void onCapture(String str, Bitmap bitmap);
    }
}
