/*
 * An overlay frame with a cancel/save title bar, a play icon and a tap mask over a player
 * container. It passes each click on to every registered PlayerScaleViewListener and keeps the
 * play icon in step with the mPlay flag. startAnimtor shows the overlay in the paused state, and
 * hideAnimtor hides it and marks playback as running. As an XMPlayer listener, it clears the flag
 * and shows the icon again when playback truly completes. mPlay is shared by clicks, player
 * callbacks and switchPlayIcon; true means playing with the icon hidden.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.xlmediasdk.media.xmplayer.XMPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerScaleAnimatorView extends FrameLayout implements View.OnClickListener, XMPlayer.OnListener {
    private static final String TAG = PlayerScaleAnimatorView.class.getSimpleName();
    private View mParentView;
    private RelativeLayout mRelativeTitle;
    private TextView mCannel, mSave;
    private ImageView mImagePlay;
    private FrameLayout mPlayContainer;
    private List<PlayerScaleViewListener> mPlayerScaleViewListeners;
    /**
     * Every place that sets this flag also sets the matching icon visibility: true hides the play
     * icon and false shows it.
     */
    private boolean mPlay;

    public PlayerScaleAnimatorView(Context context) {
        super(context);
        init(context);
    }

    public PlayerScaleAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private View mPreviewMask;

    private void init(Context context) {
        // Passing this frame as the root attaches the layout to it, so the returned view is this
        // frame itself.
        mParentView = LayoutInflater.from(context).inflate(R.layout.xlps_player_scale_animator, this);
        mRelativeTitle = mParentView.findViewById(R.id.xlps_effect_title_ly);
        mCannel = mParentView.findViewById(R.id.xlps_effect_cancel_tv);
        mSave = mParentView.findViewById(R.id.xlps_effect_save_tv);
        mImagePlay = mParentView.findViewById(R.id.img_play);
        mPlayContainer = mParentView.findViewById(R.id.fra_player_container);
        mCannel.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mImagePlay.setOnClickListener(this);
        mPlayContainer.setOnClickListener(this);

        mPlayerScaleViewListeners = new ArrayList<>();

        mPreviewMask = mParentView.findViewById(R.id.xlps_effect_preview_mask);
        mPreviewMask.setOnClickListener(this);

    }

    public void addPlayerScaleViewListener(PlayerScaleViewListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // click.
        if (listener != null && mPlayerScaleViewListeners != null && !mPlayerScaleViewListeners.contains(listener)) {
            this.mPlayerScaleViewListeners.add(listener);
        }
    }

    public void hideAnimtor() {
        setVisibility(GONE);
        mRelativeTitle.setVisibility(View.GONE);
        mImagePlay.setVisibility(View.GONE);
        // Marks playback as running, so the next tap on the icon or mask toggles to paused and
        // shows the icon.
        mPlay = true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.xlps_effect_cancel_tv) {
            if (mPlayerScaleViewListeners != null) {
                for (PlayerScaleViewListener listener : mPlayerScaleViewListeners) {
                    listener.onCancel();
                }
            }
        } else if (viewId == R.id.xlps_effect_save_tv) {
            if (mPlayerScaleViewListeners != null) {
                for (PlayerScaleViewListener listener : mPlayerScaleViewListeners) {
                    listener.onSave();
                }
            }

        } else if (viewId == R.id.img_play || viewId == R.id.xlps_effect_preview_mask) {
            if (mPlayerScaleViewListeners != null) {
                // Tapping the icon or the mask flips the state. For example, from paused (false) a
                // tap sets true, hides the icon and calls onPlay(true) on each listener.
                mPlay = !mPlay;
                if (this.mPlay) {
                    mImagePlay.setVisibility(View.GONE);
                } else {
                    mImagePlay.setVisibility(View.VISIBLE);
                }
                for (PlayerScaleViewListener listener : mPlayerScaleViewListeners) {
                    listener.onPlay(mPlay);
                }
            }

        }
    }

    @Override
    public void onVideoSizeChanged(XMPlayer xmPlayer, int width, int height) {

    }

    @Override
    public void onCompletion(XMPlayer xmPlayer) {
        boolean basic = true;
        if (xmPlayer != null) {
            // For example, position 9800 of duration 10000 gives 0.98, which is logged and treated
            // as not finished, so the icon is left alone. A zero duration gives Infinity or NaN,
            // neither of which is below 1, so it counts as complete.
            double percent = xmPlayer.getCurrentPosition() * 1.0f / xmPlayer.getDuration();
            if (percent < 1) {
                AppLogger.debug(TAG, "onCompletion percent=" + percent);
                basic = false;
            }
        }
        // A null player also falls through to here and is treated as complete.
        if (basic) {
            mPlay = false;
            // The icon change is posted through runOnUiThread, which needs the view's context to
            // be an Activity, or the cast fails.
            if (mImagePlay != null) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImagePlay.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onSeekComplete(XMPlayer xmPlayer) {

    }

    @Override
    public boolean onError(XMPlayer xmPlayer, int type, int errorCode) {
        return false;
    }

    @Override
    public void onProgressUpdated(XMPlayer xmPlayer, int i) {

    }

    @Override
    public void onPrepared(XMPlayer xmPlayer) {

    }

    /**
     * Null is ignored, and removing a listener that was never added leaves the list unchanged.
     */
    public void removePlayerScaleViewListener(PlayerScaleViewListener listener) {
        if (listener != null && mPlayerScaleViewListeners != null) {
            this.mPlayerScaleViewListeners.remove(listener);
        }
    }

    /**
     * Shows the overlay in the paused state: title bar and play icon visible and the flag false,
     * so the first play tap reports onPlay(true).
     */
    public void startAnimtor() {
        setVisibility(View.VISIBLE);
        mPlay = false;
        mRelativeTitle.setVisibility(View.VISIBLE);
        mImagePlay.setVisibility(View.VISIBLE);
    }

    /**
     * Both the flag and the icon are updated in a posted runnable, so they change after this call
     * returns; visible=true means paused.
     */
    public void switchPlayIcon(final boolean visible) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImagePlay != null) {
                    AppLogger.debug(TAG, "switchPlayIcon visible=" + visible);
                    if (visible) {
                        mPlay = false;
                        mImagePlay.setVisibility(View.VISIBLE);
                    } else {
                        mPlay = true;
                        mImagePlay.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Callbacks fired from onClick; onPlay receives the flag value as it stands after the toggle.
     */
    public interface PlayerScaleViewListener {

        void onCancel();

        void onSave();

        void onPlay(boolean play);


    }
}
