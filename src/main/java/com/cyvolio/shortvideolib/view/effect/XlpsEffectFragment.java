/*
 * Hosts the video-effect picking screen: a horizontal list of effects, a timeline the user can
 * drag, and an undo button, all tied to a shared player. The player and its scale view are handed
 * in through setPlayer, and the fragment registers itself as a listener on both. Playback and drag
 * events then move the timeline and seek the player. While playing, a single-thread executor runs
 * a loop that posts AUTO_UPDATE messages to a Handler, which moves the timeline on the main
 * thread. The shared AtomicBoolean mAutoPlay keeps that loop alive and is cleared on pause,
 * detach, destroy, completion or a frame effect start. The effect actions themselves are empty
 * protected hooks that subclasses can override.
 */
package com.cyvolio.shortvideolib.view.effect;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.xlmedia.PlayerScaleAnimatorView;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsOnVideoUpdateListener;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsVideoPreviewActivity;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsXlMediaPlayer;
import com.cyvolio.shortvideolib.edit.effect.manager.XlpsEffectManager;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffectInterface;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsFrameEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsTimeEffect;
import com.cyvolio.shortvideolib.fragment.OnFragmentBackListener;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.shortvideolib.video.OnVideoFragmentInteractionListener;
import com.cyvolio.shortvideolib.view.XlpsHorizontalDivider;
import com.cyvolio.xlmediasdk.media.xmplayer.XMPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class XlpsEffectFragment extends Fragment implements View.OnClickListener,
        PlayerScaleAnimatorView.PlayerScaleViewListener,
        OnFragmentBackListener, XMPlayer.OnListener {
    private static final String TAG = XlpsEffectFragment.class.getSimpleName();
    public static final int PRIVIEW_MARIGIN_TOP = 48;
    public static final String TYPE = "type";

    public static final int PREVIEW_WIDTH = 220;
    public static final int PREVIEW_HEIGHT = 391;


    protected RecyclerView mEffectRecyclerView;

    protected ImageView mWithdrawView;
    private View mRootView;
    private OnVideoFragmentInteractionListener mActionListener;
    private int mId;

    /**
     * Defaults to FRAME; onCreate does not read the TYPE argument, so only setType changes it.
     */
    protected XlpsEffectInterface.EffectType mType = XlpsEffectInterface.EffectType.FRAME;
    protected XlpsEffectAdapter mEffectAdapter;
    protected List<XlpsEffect> mEffectList;
    /**
     * Sleep time between AUTO_UPDATE posts, in milliseconds because it is passed to Thread.sleep;
     * initData sets it to 10.
     */
    protected          long     mUpdateInterval;
    protected volatile XlpsEffect       mCurrEffect;
    /**
     * True while no frame effect is running; updateProgress moves the timeline only while this is
     * true.
     */
    protected volatile AtomicBoolean    mIsStopCurrentEffect = new AtomicBoolean(true);
    /**
     * Keeps the auto-update loop in getAutoUpdateTask alive; clearing it ends the loop after its
     * current sleep.
     */
    protected volatile AtomicBoolean mAutoPlay      = new AtomicBoolean(false);
    protected          XlpsXlMediaPlayer  mPlayer;
    protected          XlpsOnVideoUpdateListener mOnVideoUpdateListener;
    protected          int              mCurrentStartTime = 0; // 保存拖拽SeekBar时间点
    /**
     * Wall-clock time of the latest drag event, compared with mPreTime to throttle seeks.
     */
    protected          long             mCurrentTime      = 0L;
    protected          long             mPreTime          = 0L;

    protected static final long MAXTIME = 300;

    protected boolean mIsTimeEffectProcessing = false;
    /**
     * Looks up views in the inflated root, so it only works after onCreateView has set mRootView.
     */
    private View findViewById(@IdRes int id) {
        return mRootView.findViewById(id);
    }

    /**
     * initData must run first: it builds mEffectList for the adapter and mLayoutListener, which
     * initViews registers.
     */
    private void init() {
        initData();
        initViews();
    }

    protected double mLastPlayPos;

    protected boolean mIsUsingFrameEffect = false;

    protected   TextView       mUseEffectTipTv;

    protected XlpsEffectTimeLineView mTimeLineView;

    /**
     * Sets up the effect list as a horizontal row with 16dp/21dp divider margins and routes
     * adapter callbacks to the frame/time effect hooks.
     */
    private void initEffectRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mEffectRecyclerView.setLayoutManager(linearLayoutManager);

        XlpsHorizontalDivider divider = new XlpsHorizontalDivider();
        divider.setMargin(ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(16), 0, 0, ScreenUtils.dpToPx(21));
        mEffectRecyclerView.addItemDecoration(divider);

        mEffectAdapter = new XlpsEffectAdapter(getActivity(), mEffectList, mType);
        mEffectAdapter.setListener(new XlpsEffectAdapter.EffectListener() {
            @Override
            public void onStartFrameEffect(XlpsFrameEffect effect) {
                Log.d("jdoe", "onStartFrameEffect currentTime =" + mPlayer.getCurrentPosition() +
                        ",totalTime =" + mPlayer.getDuration());
                // A frame effect starts only if playback has not reached the end. Starting one
                // clears mAutoPlay, which stops the auto-update loop.
                if (mPlayer.getCurrentPosition() < mPlayer.getDuration()) {
                    mCurrEffect = effect;
                    startFrameEffect();
                    mAutoPlay.compareAndSet(true,false);
                }
            }

            @Override
            public void onStopLastFrameEffect() {
                stopFrameEffect();
            }

            @Override
            public void onChooseTimeEffect(XlpsTimeEffect effect) {
                mCurrEffect = effect;
                useTimeEffect(effect);
                // Choosing a time effect sets mAutoPlay but does not submit a loop; the loop only
                // runs once sumbitAutoPlayTask is called.
                mAutoPlay.compareAndSet(false, true);
            }
        });
        mEffectRecyclerView.setAdapter(mEffectAdapter);
    }

    protected void useTimeEffect(XlpsTimeEffect effect) {


    }

    private void initViews() {
        mWithdrawView = (ImageView) findViewById(R.id.xlps_effect_withdraw);
        mEffectRecyclerView = (RecyclerView) findViewById(R.id.xlps_effect_recyclerview);
        mTimeLineView = (XlpsEffectTimeLineView) findViewById(R.id.xlps_effect_time_line);


        mWithdrawView.setOnClickListener(this);


        mUseEffectTipTv = (TextView) findViewById(R.id.xlps_use_effect_tip_tv);


        initEffectRecyclerView();
        initTimeLineView();

        // The listener calls initViewForType after the first layout pass, when view sizes are
        // known, and then removes itself.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);


    }

    /**
     * Drag state read by the progress updates: 0 while dragging, 1 just after a drag ends, 2
     * otherwise. In state 1 the next update only resets it to 2, so one stale position is skipped
     * before the timeline follows playback again.
     */
    protected int mStateSliding = 2;

    protected void initTimeLineView() {
        mTimeLineView.setOnSlideListener(new XlpsEffectTimeLineView.OnSlideListener() {
            @Override
            public void onSlideFinish(double progress) {

                mStateSliding = 1;
                Log.i("xlps_effect", "on slide finish progress=" + progress);
                Log.d("jdoe.log", "onSlideFinish progress=" + progress);
                if (mPlayer != null) {
                    // Progress is a fraction of the player duration. For example, a duration of
                    // 10000 ms at 0.25 seeks to 2500 with mode 1, then pauses.
                    int time = (int) (mPlayer.getDuration() * progress);

                    mPlayer.seekTo(time, 1);
                    pausePlayer();
                }
                if(mPlayerScaleAnimatorView!=null){
                    mPlayerScaleAnimatorView.switchPlayIcon(true);
                }
            }

            @Override
            public void onSlideTo(double progress) {
                onProgressSlideTo(progress);
                mStateSliding = 0;
                // Throttles seeks during a drag. With mPreTime at 1000 ms, an event at 1200 ms is
                // skipped (200 is not above 300), while one at 1350 ms seeks and becomes the new
                // mPreTime. Seeks here use mode 0, unlike the final seek.
                mCurrentTime = System.currentTimeMillis();
                AppLogger.log("jdoe", "initEffectRecyclerView onSlideTo = " + progress
                        + ",mCurrentTime =" + mCurrentTime +
                        ",mPreTime=" + mPreTime+",MAXTIME="+MAXTIME );
                if (mPlayer != null) {
                    // 拖动间隔大于0.3秒才seekTo一次
                    if(mCurrentTime - mPreTime>MAXTIME){
                        mPreTime = mCurrentTime;
                        int time = (int) (mPlayer.getDuration() * progress);
                        mPlayer.seekTo(time, 0);
                        AppLogger.log("jdoe", "initEffectRecyclerView onSlideTo seekTo =" + time);
                    }

                }
                // Every drag event pauses the player and shows the play icon, even when the seek
                // was skipped.
                if (mPlayer != null) {
                    pausePlayer();
                }
                if(mPlayerScaleAnimatorView!=null){
                    mPlayerScaleAnimatorView.switchPlayIcon(true);
                }
            }
        });

    }

    // 通知更新对应效果的进度条
    protected static final int         STOP_EFFECT            = 239;
    protected static final int         UPDATE_EFFECT          = 238;
    protected static final int         START_EFFECT           = 237;
    protected static final int         AUTO_UPDATE            = 240;
    /**
     * Holds the most recent loop built by getAutoUpdateTask.
     */
    private FutureTask<Integer>        mAutoUpdateTask        = null;
    protected FutureTask<Integer>      mEffectUpdateTask      = null;
    /**
     * Single-thread executor, so a newly submitted loop waits until the previous one sees
     * mAutoPlay false and returns.
     */
    protected ExecutorService mPool;
    protected boolean                  mIsEffectWithdrawing    = false;
    protected void onProgressSlideTo(double progress) {

    }

    /**
     * Stores the type under TYPE and the id under the "android.nfc.extra.ID" key; onCreate reads
     * back only the id.
     */
    public static XlpsEffectFragment newInstance(XlpsEffectInterface.EffectType effectType, int id) {
        XlpsEffectFragment fragment = new XlpsEffectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TYPE, effectType);
        bundle.putInt("android.nfc.extra.ID", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void withdrawLastEffect() {

    }

    protected Handler mHandler;

    @Override
    public boolean onError(XMPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(XMPlayer player) {
    }

    /**
     * The end position is judged as a fraction of video length. With the Guichu time effect on,
     * the denominator is the video duration plus 1200. Below 1 (for example 9000 of 10000 gives
     * 0.9), playback counts as unfinished and the icon is switched with false. At 1 or above,
     * auto-play is cleared, which ends the update loop.
     */
    @Override
    public void onCompletion(XMPlayer player) {
        AppLogger.log(TAG, "onCompletion----------------------------------------------------");
        double percent;
        if(XlpsEffectManager.getInstance().isUseGuichuTimeEffect()){
            percent = mPlayer.getCurrentPosition()*1.0f/(mPlayer.getVideoDuration()+1200);
        }else {
            percent = mPlayer.getCurrentPosition()*1.0f/mPlayer.getVideoDuration();
        }
        if(percent<1) {
            if (mPlayerScaleAnimatorView != null) {
                AppLogger.log(TAG, "mPlayerScaleAnimatorView != null");
                mPlayerScaleAnimatorView.switchPlayIcon(false);
            }
            AppLogger.log(TAG, "onCompletion percent=" + percent);
        }else{
            mAutoPlay.compareAndSet(true, false);
            Activity activity = getActivity();
            if(activity!=null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onStart() {
        // Registers this fragment as the selected one before the base class start logic runs.
        if (mActionListener != null) {
            mActionListener.setSelectedFragment(this);
        }
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mId = args.getInt("android.nfc.extra.ID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.xlps_effect_fragment, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.log(TAG, "onDestroy-------------------------------------");
        // Dereferences mPlayer without a check, so setPlayer must have been called before the
        // fragment is destroyed.
        mPlayer.removeOnVideoUpdateListener(mOnVideoUpdateListener);
        if (mHandler != null) {
            // Drops queued AUTO_UPDATE messages so none reach updateProgress after destruction;
            // clearing mAutoPlay below also stops the loop posting new ones.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mAutoPlay != null) {
            mAutoPlay.compareAndSet(true, false);
        }
        if (mIsStopCurrentEffect != null) {
            mIsStopCurrentEffect.compareAndSet(false, true);
        }
        if (mPool != null) {
            mPool.shutdown();
        }

    }

    protected void initEffectData() {
        mEffectList = new ArrayList<>();
    }

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;


    protected void initData() {
        mActivity = (XlpsVideoPreviewActivity) getActivity();
        mUpdateInterval = 10;
        // A repeated onCreateView calls initData again, so the previous executor is shut down
        // before a new one replaces it.
        if (mPool != null) {
            mPool.shutdown();
        }
        mPool = Executors.newSingleThreadExecutor();
        // The Handler is built with no Looper argument and binds to the calling thread. Since
        // onCreateView runs on the main thread, updateProgress runs there too.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == START_EFFECT || msg.what == UPDATE_EFFECT
                        || msg.what == STOP_EFFECT || msg.what == AUTO_UPDATE) {
                    updateProgress(msg.what);
                }
            }
        };


        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initViewForType();
                // API 16 added removeOnGlobalLayoutListener; older versions only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
                } else {
                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
                }
            }
        };

        initEffectData();
    }

    /**
     * 加载布局后，需要初始化的界面数值
     */
    protected void initViewForType() {

    }

    /**
     * Does nothing until initData has created the pool.
     */
    protected void sumbitAutoPlayTask() {
        if (mPool != null) {
            mPool.submit(getAutoUpdateTask());
        }
    }

    /**
     * Acts only on AUTO_UPDATE, and only while auto-play is on and no frame effect runs. During a
     * drag (state 0) the timeline is left alone. Right after a drag (state 1) this tick is
     * skipped. Otherwise the timeline moves unless an undo seek is pending. Percent uses
     * getDuration, or the video duration plus 1200 with the Guichu effect.
     */
    protected void updateProgress(int msgWhat) {
        if (mIsStopCurrentEffect.get() && mAutoPlay.get()) {
            if (msgWhat == AUTO_UPDATE) {
                double percent;
                if(XlpsEffectManager.getInstance().isUseGuichuTimeEffect()){
                     percent = mPlayer.getCurrentPosition()*1.0f/(mPlayer.getVideoDuration()+1200);
                }else {
                     percent = mPlayer.getCurrentPosition()*1.0f/mPlayer.getDuration();
                }
                AppLogger.log(TAG, "updateProgress state=" + msgWhat + "  percent:" + percent);
                if (mStateSliding == 0) {
                } else if (mStateSliding == 1) {
                    mStateSliding = 2;
                } else if (!mIsEffectWithdrawing && mAutoPlay.get() && mTimeLineView != null && mIsStopCurrentEffect.get()) {

                    mTimeLineView.updateProgress(percent);

                }
            }

        }

    }

    /**
     * Each call replaces mAutoUpdateTask with a new loop. The loop posts AUTO_UPDATE every
     * mUpdateInterval ms until mAutoPlay goes false, and returns null.
     */
    protected FutureTask getAutoUpdateTask() {
        mAutoUpdateTask = new FutureTask<>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                while (mAutoPlay.get()) {
                    Message message = mHandler.obtainMessage(AUTO_UPDATE);
                    // obtainMessage takes a Message from the pool; a new one is built only as a
                    // fallback.
                    if (message == null) {
                        message = new Message();
                        message.what = AUTO_UPDATE;
                    }
                    mHandler.sendMessage(message);
                    Thread.sleep(mUpdateInterval);
                }
                AppLogger.log(TAG, "getAutoUpdateTask stop-----------------------------------------");

                return null;
            }
        });
        return mAutoUpdateTask;
    }


    @Override
    public void onCancel() {

    }

    @Override
    public void onSave() {

    }

    protected void startFrameEffect() {

    }

    protected void stopFrameEffect() {

    }

    private XlpsVideoPreviewActivity mActivity;

    /**
     * Must be called before the fragment uses the player, since many callbacks dereference mPlayer
     * without a null check.
     */
    public void setPlayer(XlpsXlMediaPlayer player, PlayerScaleAnimatorView playerScaleAnimatorView) {
        mPlayer = player;
        mPlayerScaleAnimatorView = playerScaleAnimatorView;
        mPlayer.addPlayerListener(this);
        mPlayerScaleAnimatorView.addPlayerScaleViewListener(this);
    }

    protected PlayerScaleAnimatorView mPlayerScaleAnimatorView;

    /**
     * Reports action 1 with this fragment's id and consumes the back press; it returns false only
     * when no listener is attached.
     */
    @Override
    public boolean onBack() {
        if (mActionListener != null) {
            mActionListener.onAction(mId, 1, null, null);
            return true;
        }
        return false;
    }

    @Override
    public void onProgressUpdated(XMPlayer player, int progress) {

        double percent;
        if(XlpsEffectManager.getInstance().isUseGuichuTimeEffect()){
            percent = mPlayer.getCurrentPosition()*1.0f/(mPlayer.getVideoDuration()+1200);
        }else {
            percent = mPlayer.getCurrentPosition()*1.0f/mPlayer.getVideoDuration();
        }
        // Reaching the end of the video clears auto-play, which ends the update loop.
        if(percent>=1) {
            mAutoPlay.compareAndSet(true, false);
        }
        Activity activity = getActivity();
        if(activity!=null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Recomputes the fraction on the UI thread against getDuration. There it only
                    // advances the drag state from 1 to 2.
                    double percent = mPlayer.getCurrentPosition()*1.0f/mPlayer.getDuration();
                    Log.d("xlps_progress1", "onprogressupdate=" + progress + "  percent:" + percent);
                    if (mStateSliding == 0) {

                    } else if (mStateSliding == 1) {
                        mStateSliding = 2;
                    } else if (!mIsEffectWithdrawing && mAutoPlay.get() && mTimeLineView != null && mIsStopCurrentEffect.get()) {

                    }
                }
            });

    }

    /**
     * On play, the current position is saved as the start time. The player seeks to 0 if it is
     * already at or past the end, then resumes and starts a new auto-update loop. On pause,
     * auto-play is cleared before pausing.
     */
    @Override
    public void onPlay(boolean isPlay) {
        if (mPlayer != null) {
            if (isPlay) {
                mAutoPlay.compareAndSet(false, true);
                double progress = mPlayer.getCurrentPosition() * 1.0 / mPlayer.getDuration();
                // Multiplying the fraction back by the duration gives about the current position.
                // For example, 4000 of 10000 gives 0.4 and then 4000 again.
                int currentPlayTime = (int) (mPlayer.getDuration() * progress);
                Log.d("jdoe", "onPlay progress =" + progress + ",currentPlayTime =" + currentPlayTime);
                setCurrentTime(currentPlayTime);
                if((mPlayer.getCurrentPosition()) >= mPlayer.getDuration()){
                    mPlayer.seekTo(0,1);
                }
                mPlayer.resume();
                sumbitAutoPlayTask();

            } else {
                mAutoPlay.compareAndSet(true, false);
                pausePlayer();
            }
        }
    }

    protected void pausePlayer() {
        mPlayer.pause();
    }

    @Override
    public void onVideoSizeChanged(XMPlayer player, int width, int height) {

    }

    @Override
    public void onSeekComplete(XMPlayer player) {
        // Records where each seek landed. It also ends the undo state so timeline updates resume.
        mCurrentStartTime = player.getCurrentPosition();
        if (mIsEffectWithdrawing) {
            mIsEffectWithdrawing = false;
        }
        Log.i("xlps_effect", "onSeekComplete=============");
    }

    public void setType(XlpsEffectInterface.EffectType type) {
        mType = type;
    }

    public void setCurrentTime(int currentTime) {
        mCurrentStartTime = currentTime;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interaction listener; otherwise attaching fails
        // with a RuntimeException.
        if (context instanceof OnVideoFragmentInteractionListener) {
            mActionListener = (OnVideoFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Registers listeners again if a player was supplied earlier. The player is then rewound
        // to the start with mode 1.
        if (mPlayer != null) {
            mPlayer.addPlayerListener(this);
        }
        if (mPlayerScaleAnimatorView != null) {
            mPlayerScaleAnimatorView.addPlayerScaleViewListener(this);
        }
        if (mPlayer != null) {
            mPlayer.seekTo(0, 1);
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the player and scale view and stops the auto-update loop so no
        // callbacks reach a detached fragment.
        mActionListener = null;
        if (mPlayer != null) {
            mPlayer.removePlayerListener(this);
        }
        if (mPlayerScaleAnimatorView != null) {
            mPlayerScaleAnimatorView.removePlayerScaleViewListener(this);
        }
        if (mAutoPlay != null) {
            mAutoPlay.compareAndSet(true, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares ids because this listener is registered only on the undo button.
        if (v.getId() == mWithdrawView.getId()) {
            withdrawLastEffect();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the auto-update loop; onPlay submits a new one on the next
        // play.
        if (mAutoPlay != null) {
            mAutoPlay.compareAndSet(true, false);
        }
    }
}
