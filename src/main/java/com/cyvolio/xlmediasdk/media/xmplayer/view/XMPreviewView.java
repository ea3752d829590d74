/*
 * Shows playback of a MediaObject on a GL surface and forwards the player's status events to an
 * XMPlayer.OnListener. The player is built together with the view. init wires the player's status
 * callbacks and builds a controller that delegates to it. The GL callbacks drive binding: the
 * first onGLChanged with a known source sets the source's pixel size and hands it to the player.
 * It then prepares the player and either starts it or pauses it, depending on the base class's
 * mbDisplay flag. setDataSource and setDisplay run the same prepare-then-start steps from outside,
 * and onDestroy releases the player for good.
 */
package com.cyvolio.xlmediasdk.media.xmplayer.view;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;

import com.cyvolio.xlmediasdk.media.xmformater.XMPicFormater;
import com.cyvolio.xlmediasdk.media.xmgenerator.view.XMBaseView;
import com.cyvolio.xlmediasdk.media.xmobject.MediaObject;
import com.cyvolio.xlmediasdk.media.xmplayer.XMPlayer;

import java.lang.ref.WeakReference;

public class XMPreviewView extends XMBaseView implements XMBaseView.GLCallback {
    /**
     * The instance hash in the tag tells apart log lines from several views that are alive at
     * once.
     */
    private final String TAG = "XMPreviewView[" + hashCode() + "]";

    private XMPlayer.OnListener mOnListener;
    private XMPlayer mMediaPlayer = new XMPlayer();
    /**
     * Becomes true once a source has been bound to a surface size and is not reset afterwards;
     * setDisplay(true) prepares or starts the player only after that.
     */
    private boolean mIsChanged = false;
    /**
     * Set through the controller's setRepeatPlay and read in onComplete.
     */
    private boolean mPlayRepeating = false;
    /**
     * Zero width and height mean the surface size is not known yet; onGLDestroy puts them back to
     * zero so that the next onGLChanged binds the source again.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private MediaObject mDataSource = null;
    private XMPlayer.XMPlayerController mXMPlayerController;
    /**
     * Every listener call is posted through this handler. An event that finds no handler (before
     * setUIHandler, after onDestroy, or once the handler was collected) is dropped.
     */
    private WeakReference<Handler> mUIHandler = null;

    public XMPreviewView(@NonNull Context context) {
        super(context);

        init();
        Log.i(TAG, "XMPreviewView new");
    }

    public XMPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
        Log.i(TAG, "XMPreviewView new.");
    }

    public XMPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
        Log.i(TAG, "XMPreviewView new..");
    }

    private void init() {
        // Each constructor calls this, so the view always receives its own GL callbacks.
        super.setGLCallback(this);

        mMediaPlayer.setStatusCallBack(new XMPlayer.CallBack() {
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete mPlayRepeating=" + mPlayRepeating);
                // With repeat on, playback seeks back to 0 and starts again right away.
                if (mPlayRepeating) {
                    mMediaPlayer.seekTo(0, 1);
                    mMediaPlayer.start();
                }

                // The completion event is posted to the listener whether or not playback was
                // restarted.
                postUIEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnListener != null) {
                            mOnListener.onCompletion(mMediaPlayer);
                        }
                    }
                });
            }

            public void onPause() {
            }

            @Override
            public void onPrepareAsync() {
                postUIEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnListener != null) {
                            mOnListener.onPrepared(mMediaPlayer);
                        }
                    }
                });
            }

            public void onProgressUpdated(final int msec) {
                postUIEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnListener != null) {
                            mOnListener.onProgressUpdated(mMediaPlayer, msec);
                        }
                    }
                });
            }

            public void onResume() {
            }

            @Override
            public void onSeek(long timeMS) {
                postUIEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnListener != null) {
                            mOnListener.onSeekComplete(mMediaPlayer);
                        }
                    }
                });
            }
        });

        // Lets callers drive playback without holding the player itself; each method reads
        // mMediaPlayer at the time it is called.
        mXMPlayerController = new XMPlayer.XMPlayerController() {
            @Override
            public int getCurrentPosition() {
                return mMediaPlayer.getCurrentPosition();
            }

            @Override
            public int getDuration() {
                return mMediaPlayer.getDuration();
            }

            @Override
            public boolean isPlaying() {
                // True only in the Started state; Paused, Prepared and Completed all report false.
                return playerIsPlaying();
            }

            @Override
            public void pause() {
                Log.d(TAG, "player pause." + mMediaPlayer.getState());
                mMediaPlayer.pause();
            }

            @Override
            public void resume() {
                Log.d(TAG, "player resume." + mMediaPlayer.getState());
                mMediaPlayer.resume();
            }

            @Override
            public void seekTo(int pos, int flag) {
                Log.d(TAG, "player seek pos=" + pos);
                mMediaPlayer.seekTo(pos, flag);
            }

            @Override
            public void start() {
                Log.d(TAG, "player start." + mMediaPlayer.getState());
                mMediaPlayer.start();
            }

            @Override
            public void setRepeatPlay(boolean repeat) {
                mPlayRepeating = repeat;
            }

        };
    }

    public void capturePicture(final String path) {
    }

    @Deprecated
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public XMPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public XMPlayer.XMPlayerController getXMPlayerController() {
        return mXMPlayerController;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");

        // The base class is torn down first, then the player and the source are released.
        super.onDestroy();
        mMediaPlayer.release();
        if (mDataSource != null) {
            mDataSource.release();
        }
        // Removing everything queued on the handler drops listener events that were posted but
        // have not run yet. It also drops anything other code posted to that same handler.
        if (mUIHandler != null && mUIHandler.get() != null) {
            mUIHandler.get().removeCallbacksAndMessages(null);
        }

        mOnListener = null;
        mPicCallback = null;
        mUIHandler = null;
        mXMPlayerController = null;
        // The player is never recreated in this class, so this view cannot play again after
        // onDestroy.
        mMediaPlayer = null;
        mDataSource = null;
    }

    @Override
    public void onGLChanged(int width, int height) {
        Log.d(TAG, "onGLChanged width=" + width + " height=" + height + " mbDisplay=" + mbDisplay + " state=" + mMediaPlayer.getState());

        // Only the first size after creation, or after onGLDestroy, binds the source; later size
        // changes just reset the viewport.
        if (mHeight == 0 && mWidth == 0) {
            mHeight = height;
            mWidth = width;

            // With no source, the size is still recorded so that a later setDataSource can bind at
            // once; the viewport call below is skipped in this case.
            if (mDataSource == null) {
                Log.d(TAG, "please enter into datasource.");
                return;
            }

            mDataSource.setPixelSize(width, height);
            mMediaPlayer.setDataSource(mDataSource);
        }

        GLES20.glViewport(0, 0, width, height);

        if (mDataSource != null) {
            // Prepare is requested first and the prepared check comes after it, so a player
            // already in Prepared is started in this same call.
            if (playerIsIdle()) {
                mMediaPlayer.prepareAsync();
            }

            if (playerIsPrepared()) {
                mMediaPlayer.start();
            }

            // If the view is not being displayed, the player is paused straight after, so a hidden
            // view does not keep playing.
            if (!mbDisplay) {
                mMediaPlayer.pause();
            }

            mIsChanged = true;
        } else {
            Log.d(TAG, "please enter into datasource.");
        }
    }

    @Override
    public void onGLCreate() {
        Log.d(TAG, "onGLCreate");
        mMediaPlayer.setEGLContext();
    }

    @Override
    public void onGLDestroy() {
        Log.d(TAG, "onGLDestroy");

        // Clearing the size makes the next onGLChanged take the first-size path and hand the
        // source to the player again after the stop below.
        mHeight = 0;
        mWidth = 0;

        mMediaPlayer.stop();
    }

    @Override
    public void onGLDraw() {
        if (mMediaPlayer.render() == 0) {
        }
    }

    @Override
    public void onGLResume() {
        Log.d(TAG, "onGLResume");
    }

    XMPicFormater.CallBack mPicCallback;

    /**
     * The data source must be non-null. It is bound at once only if the surface size is known, and
     * setDisplay(true) then prepares and starts it; otherwise onGLChanged binds it.
     */
    public void setDataSource(MediaObject dataSource) {
        if (mMediaPlayer != null) {
            // The current playback is stopped before the source is swapped.
            mMediaPlayer.stop();
        }

        mDataSource = dataSource;
        // Example: after onGLChanged(1280, 720), a new source gets pixel size 1280x720 and is
        // bound here. Before any surface change both values are 0, and binding waits for
        // onGLChanged.
        if (mWidth > 0 && mHeight > 0) {
            mDataSource.setPixelSize(mWidth, mHeight);
            mMediaPlayer.setDataSource(mDataSource);
            mIsChanged = true;
        }

        Log.d(TAG, "setDataSource@ " + mWidth + " ," + mHeight + " path:" + mDataSource.getPath());
    }

    @Override
    public void setDisplay(boolean bFlag) {
        Log.d(TAG, "setDisplay:" + bFlag + " mIsChanged:" + mIsChanged);
        super.setDisplay(bFlag);
        if (bFlag) {
            // Without a bound source there is nothing to prepare, so showing the view does nothing
            // until onGLChanged or setDataSource has bound one.
            if (mIsChanged) {
                if (playerIsIdle()) {
                    mMediaPlayer.prepareAsync();
                }

                if (playerIsPrepared()) {
                    mMediaPlayer.start();
                }
            }
        } else {
            // Hiding the view pauses the player whether or not a source is bound.
            mMediaPlayer.pause();
        }
    }

    public void setOnListener(XMPlayer.OnListener l) {
        mOnListener = l;
    }

    private boolean playerIsCompleted() {
        // getState returns an int, so each check compares it with the ordinal of an XMPlayer.State
        // constant.
        return mMediaPlayer.getState() == XMPlayer.State.XMPlayerState_Completed.ordinal();
    }

    private boolean playerIsIdle() {
        // Idle, Initialized and AsyncPreparing all count here, so callers call prepareAsync in any
        // of these three states.
        return (mMediaPlayer.getState() == XMPlayer.State.XMPlayerState_Idle.ordinal()
                || mMediaPlayer.getState() == XMPlayer.State.XMPlayerState_Initialized.ordinal()
                || mMediaPlayer.getState() == XMPlayer.State.XMPlayerState_AsyncPreparing.ordinal());
    }

    private boolean playerIsPaused() {
        return (mMediaPlayer.getState() == XMPlayer.State.XMPlayerState_Paused.ordinal());
    }

    private boolean playerIsPlaying() {
        return (mMediaPlayer.getState() == XMPlayer.State.XMPlayerState_Started.ordinal());
    }

    private boolean playerIsPrepared() {
        return (mMediaPlayer.getState() == XMPlayer.State.XMPlayerState_Prepared.ordinal());
    }

    private boolean playerIsStarted() {
        return (mMediaPlayer.getState() == XMPlayer.State.XMPlayerState_Started.ordinal());
    }

    private boolean playerIsStop() {
        return (mMediaPlayer.getState() == XMPlayer.State.XMPlayerState_Ended.ordinal());
    }

    public void setPicCallBack(XMPicFormater.CallBack callBack) {
        mPicCallback = callBack;
    }

    /**
     * Each runnable reads mOnListener when it runs on the handler's thread, not when it is posted,
     * so a listener replaced in between gets the event.
     */
    private void postUIEvent(Runnable r) {
        Handler handler = (mUIHandler != null) ? mUIHandler.get() : null;
        if (handler != null) {
            handler.post(r);
        }
    }

    public void setUIHandler(Handler handler) {
        // Only a weak reference is kept, so the caller has to hold the handler strongly for events
        // to keep arriving.
        mUIHandler = new WeakReference<Handler>(handler);
    }
}
