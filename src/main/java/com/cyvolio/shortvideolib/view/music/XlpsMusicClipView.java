/*
 * Lets the user pick where a clip of an audio file starts by scrolling a strip of waveform images,
 * previews that window with a MediaPlayer, and on confirmation reports the start and, unless
 * disabled, cuts the file with Mp3Helper on a worker thread. setData stores durations, paths and a
 * segment count, which rebuilds gray back and front waveform views; show prepares the player,
 * scrolls to the stored start and plays. A polling thread posts handler messages every 20 ms,
 * either to repaint front-view progress or to seek back once the video duration has elapsed. A
 * finger release that moved the strip starts a handler loop that waits for scrolling to settle,
 * then turns the scroll offset into a new start time. Player state is shared by the UI thread, the
 * polling thread and the completion callback through atomics and volatile flags.
 */
package com.cyvolio.shortvideolib.view.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.api.music.clip.mp3.Mp3Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 音频剪辑UI
 *
 */
public class XlpsMusicClipView extends LinearLayout{

    private static final String TAG = "dao.log.clip";
    /**
     * Length in ms of one waveform unit: mSegments is the music duration divided by this, each
     * whole unit is drawn as one view of mWavViewWidth pixels, and isValidStartTime keeps at least
     * one unit after the start.
     */
    private static final int UNIT_SEGMENT_TIME_MSEC = SdkConfig.VIDEO_MAX_DURATION; // 剪辑的最小音频长度
    private static final long DETECT_SCROLL_UNIT = 100;
    /**
     * Delay before onScrollView checks again whether scrolling has stopped.
     */
    private static final long SCROLL_UPDATE_DETECT_INTERVAL = 20; // 每隔二十毫秒检测一次
    /**
     * onScrollView only applies a new start once no scroll change has been recorded for this many
     * ms, so a fling settles first.
     */
    private static final long SCROLL_UPDATE_INTERAVL_LIMIT = 150; // 滚动停止超过该时间才更新
    /**
     * Selects which layouts addWavViews and addOneWav fill: both, only the front one, or only the
     * back one.
     */
    private static final int TYPE_BOTH = 0;
    private static final int TYPE_FONT = 1;
    private static final int TYPE_BACK = 2;

    /**
     * Codes handled by mHandler; the polling thread sends the first two, the touch listener and
     * onScrollView send the scroll code.
     */
    private static final int MSG_UPDATE_PLAY_PROGRESS = 0;
    private static final int MSG_REPLAY_DUARTION = 1;
    private static final int MSG_MUSIC_SCROLL = 2;
    private static final int MSG_CLIP_MUSIC = 3;

    private Context mContext;
    private XlpsMusicClipListener mClipListener; // 结果回调
    private LinearLayout mFrontWavLayout; // 前景
    private LinearLayout mBackWavLayout; // 背景
    private LinearLayout mRootLy; // 根View

    private Handler mHandler; // handler

    private XlpsHorizontalScrollView mScrollView; // 滚动View
    /**
     * Screen width measured in 1080-pixel units, never below 1.0; when the audio is shorter, the
     * gray back strip is padded to this length so it spans the screen.
     */
    private double mScreenSegments; // 屏幕宽度对应的单位音频段数
    private int mScreenWidth; // 屏幕宽度
    private float mScreenDensity; // 密度
    private int mScreenHeight; // 屏幕高度
    /**
     * Music duration in units of UNIT_SEGMENT_TIME_MSEC; can be fractional, e.g. 2.5 gives two
     * full views and one half-width view.
     */
    private double mSegments; // wav 有多长分段
    private Bitmap mBackWavBitmap; // 背景图
    private Bitmap mFrontWavBitmap; // 前景图
    private int mBackgroundResId = R.drawable.xlps_audio_wav_gray; // 音频背景图资源
    private int mFrontResId = R.drawable.xlps_audio_wav; // 音频前景图资源

    /**
     * Both durations are in ms, the same unit as MediaPlayer.seekTo and getCurrentPosition.
     */
    private int mMusicDuration; // 音频时长
    private int mVideoDuration; // 视频时长

    /**
     * Set true only after a successful prepare; failed prepare, stopMusic and stop set it false,
     * and every player call in playMusic, replayMusic and stopMusic is gated on it.
     */
    private AtomicBoolean mPlayerReady = new AtomicBoolean(false); // 播放控件是否准备就绪
    private volatile MediaPlayer mPlayer; // 播放音频
    /**
     * Ends the polling loop at its next check; show clears it again before a new poller starts.
     */
    private volatile boolean mIsStopPlayerThread = false;
    /**
     * Guards against starting a second polling thread; also part of isNeedUpdate.
     */
    private volatile boolean mIsPlayerThreadStarted = false;
    /**
     * The current poller; an older thread whose reference no longer matches leaves its loop.
     */
    private volatile Thread mPlayerThread;
    private volatile boolean mIsScrollDetecting = false;
    /**
     * Wall-clock time of the latest scroll change, compared against SCROLL_UPDATE_INTERAVL_LIMIT
     * in onScrollView.
     */
    private volatile AtomicLong mTimeUpdateX = new AtomicLong(0);
    private Runnable mScrollDetectThread; //检测滚动事件是否结束

    private TextView mBuble; // 提示View
    private ImageView mSureClipView; // 确定剪辑View
    /**
     * Start of the clip window in ms; every playMusic seeks here, and clip cuts from here.
     */
    private AtomicInteger mMusicStart = new AtomicInteger(0);

    /**
     * Wall-clock time the current preview pass began; the poller restarts playback once
     * mVideoDuration has elapsed since it.
     */
    private volatile AtomicLong mMusicThreadStartTime = new AtomicLong(0);

    private volatile int mCurrX; // 当前x

    private volatile boolean mIsShowing = false; // 是否正在显示

    /**
     * Start reported to the listener by clip, captured before stop can clamp mMusicStart.
     */
    private int mLastClipStart = 0; // 上次剪辑的开始时间

    private ArrayList<XlpsAudioWavView> mFrontWavs; // 前景View

    private String mClipPath; // 剪辑文件的路径
    private String mMusicPath; // 媒体源文件路径

    /**
     * Before layout the back strip has width zero, so setClipStart scrolls to 0; the listener
     * keeps retrying on each layout pass and removes itself once the root has a nonzero width and
     * the scroll offset can be right.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setClipStart(mMusicStart.get());
            if (mRootLy.getWidth() != 0) {
                // 消除监听
                mRootLy.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
            }
        }
    };
    /**
     * Blocks repeat calls to clip until setData or show resets it.
     */
    private boolean mHadCliped = false;
    /**
     * Size getBitmap first scales every decoded resource to, before the getters scale it again to
     * the actual view size.
     */
    private int mUnitWavWidth = 1080;// 音频View宽度
    private int mUnitHeight = 159 * 2; // 音频View高度
    private int mWavViewHeight; // 音频View高度（实际）
    private int mWavViewWidth; // 音频View宽度（实际）
    /**
     * When false, clip reports finish at once without cutting a file.
     */
    private boolean mIsNeedRealClip = true; // 是否真的需要剪辑
    private boolean mIsFirstStart = true; // 第一次加载

    /**
     * All constructors go through init, which inflates the layout and wires the children.
     */
    public XlpsMusicClipView(Context context) {
        super(context);
        init(context);
    }

    public XlpsMusicClipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XlpsMusicClipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 添加一个在后面的背景音频长度
     *
     * @param number 添加的背景图的数量
     */
    private void addOneBackgroundWav(double number) {
        addOneWav(mBackWavLayout, getBackWavBitmap(), mBackgroundResId, number);
    }

    /**
     * 添加一个在前面音频背景
     *
     * @param number 前景图的数量
     */
    private void addOneFrontWav(double number) {
        // Front views are also kept in mFrontWavs in drawing order, so updatePlayProgress can
        // reach them by segment index.
        XlpsAudioWavView view = addOneWav(mFrontWavLayout, getFrontWavBitmap(), mFrontResId, number);
        view.setType(1);
        if (mFrontWavs == null) {
            mFrontWavs = new ArrayList<>();
        }
        mFrontWavs.add(view);
    }

    /**
     * 添加一个均匀的音频，
     *
     * @param layout    在哪个View里添加
     * @param bitmap    添加的音频的Bitmap
     * @param resId     音频的图片资源id
     * @param segmentNo 音频的长度是单位音频View宽度的几倍
     */
    private XlpsAudioWavView addOneWav(LinearLayout layout, Bitmap bitmap, int resId, double segmentNo) {
        // Each view gets the full unit bitmap, but its layout width is the unit width times
        // segmentNo, e.g. 0.5 with a 1080-pixel unit gives 540 pixels.
        XlpsAudioWavView view = new XlpsAudioWavView(getContext());
        view.setSize(mWavViewWidth, mWavViewHeight);
        view.setBitmapResId(resId);
        view.setBitmap(bitmap);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (mWavViewWidth * segmentNo),
                mWavViewHeight);
        view.setLayoutParams(params);
        layout.addView(view);
        layout.invalidate();

        return view;
    }

    /**
     * 添加一个wav
     *
     * @param number 添加的数量
     * @param type   添加的类型，是前景还是背景
     */
    private void addOneWav(double number, int type) {
        // A zero fractional remainder adds no view.
        if (!(number <= 0)) {
            if (type == TYPE_BACK || type == TYPE_BOTH) {
                addOneBackgroundWav(number);
            }
            if (type == TYPE_FONT || type == TYPE_BOTH) {
                addOneFrontWav(number);
            }
        }
    }

    /**
     * 添加背景和前景的View
     */
    private void addWavViews() {
        // Both layouts and the front list are cleared first, so repeated calls replace the strips
        // rather than append to them.
        mFrontWavLayout.removeAllViews();
        mBackWavLayout.removeAllViews();
        if (mFrontWavs != null) {
            mFrontWavs.clear();
        }
        if (mSegments <= 0) {
            return;
        }
        // E.g. mScreenSegments 1.0 and mSegments 0.6: the back layout gets one full gray unit
        // while the front gets a 0.6-unit view; otherwise both strips have the music length.
        if (mSegments < mScreenSegments) {
            addWavViews(mScreenSegments, TYPE_BACK);
            addWavViews(mSegments, TYPE_FONT);
        } else {
            addWavViews(mSegments, TYPE_BOTH);
        }
    }

    /**
     * 添加音频View
     *
     * @param number 音频长度是UNIT_SEGMENT_TIME_MSEC长度的几倍，可以有浮点型，每有一个整型，就在总长度基础上加1个单位的UNIT_SEGMENT_TIME_MSEC
     * @param type   添加的类型，前景还是背景
     */
    private void addWavViews(double number, int type) {
        // Unknown types fall back to filling both layouts.
        if (type != TYPE_BOTH && type != TYPE_FONT && type != TYPE_BACK) {
            type = TYPE_BOTH;
        }
        // E.g. number 2.4 adds two full-unit views, then one 0.4-unit view; 3.0 adds three views
        // and the zero remainder adds nothing.
        int iLength = (int) number;
        for (int i = 0; i < iLength; i++) {
            addOneWav(1, type);
        }
        double dEnd = number - iLength;
        addOneWav(dEnd, type);
    }

    /**
     * 剪辑
     */
    private void clip() {
        // The window cut is [start, start + mVideoDuration] in ms; stop releases the player before
        // the callbacks run.
        Log.d(TAG, "clip click----");
        if (!mHadCliped) {
            // A null or empty clip path makes the tap do nothing and leaves mHadCliped unset.
            if (!TextUtils.isEmpty(mClipPath)) {
                final int clipStart = mMusicStart.get();
                final int clipEnd = clipStart + mVideoDuration;
                // Captured before stop, which may reset mMusicStart to 0 when it lies outside [0,
                // music - video].
                mLastClipStart = mMusicStart.get();
                stop();
                if (mClipListener != null) {
                    Log.i(TAG, "last clip Start:" + mLastClipStart);
                    mClipListener.onClipStart(mLastClipStart, mClipPath);
                }
                // onClipStart runs on the caller's thread, while with real clipping onClipFinish
                // runs on the worker thread below, so a listener touching views must post back to
                // the UI thread.
                if (mIsNeedRealClip) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Start and end are copied into finals, so later scrolling cannot
                            // change the range being cut.
                            Mp3Helper.clip(mMusicPath, mClipPath, clipStart, clipEnd);
                            if (mClipListener != null) {
                                Log.i(TAG, "last clip end:" + clipEnd);
                                mClipListener.onClipFinish(mLastClipStart, mClipPath);
                            }
                        }
                    });
                    thread.start();
                } else if (mClipListener != null) {
                    mClipListener.onClipFinish(mLastClipStart, mClipPath);
                }
                // Set as soon as the cut is scheduled, so further taps are ignored even while the
                // worker is still running.
                mHadCliped = true;
            }
        }
    }

    /**
     * 各部分滚动
     *
     * @param ratio 剪辑条与剪辑起始线的位移比例
     */
    private void doScroll(double ratio) {
        // ratio is the scroll offset over the back-strip width; audio restarts at the new start
        // and the front views are repainted for it.
        scrollMusic(ratio);
        scrollWav(ratio);
    }

    /**
     * 获取背景音频图的Bitmap
     *
     * @return
     */
    private Bitmap getBackWavBitmap() {
        // Built lazily and cached; a null or recycled cache, as the setBitmap setters leave it,
        // forces a fresh decode and a second scale to the actual view size.
        if (mBackWavBitmap == null || mBackWavBitmap.isRecycled()) {
            mBackWavBitmap = getBitmap(mBackgroundResId);
            mBackWavBitmap = scaleBitmap(mBackWavBitmap, mWavViewWidth, mWavViewHeight);
        }
        return mBackWavBitmap;
    }

    /**
     * 获取音频的图片
     *
     * @param resId
     * @return
     */
    private Bitmap getBitmap(int resId) {
        // A null decode passes through scaleBitmap, which returns null.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        Bitmap newBitmap = scaleBitmap(bitmap, mUnitWavWidth, mUnitHeight);

        return newBitmap;
    }

    /**
     * 拖动剪辑条，显示的提示语句
     *
     * @param size 拖动的距离
     * @return
     */
    private String getBubuleText(double size) {
        // "00:00"
        String time = normalizeTime((int) (mMusicDuration * size / 1000 + 0.5));
        String txt = "当前从" + time + "开始";
        return txt;
    }

    /**
     * 获取前景音频的图片
     *
     * @return
     */
    private Bitmap getFrontWavBitmap() {
        if (mFrontWavBitmap == null || mFrontWavBitmap.isRecycled()) {
            mFrontWavBitmap = getBitmap(mFrontResId);
            mFrontWavBitmap = scaleBitmap(mFrontWavBitmap, mWavViewWidth, mWavViewHeight);
        }
        return mFrontWavBitmap;
    }

    /**
     * 获取当前手机屏幕的宽度，高度，密度
     */
    private void getScreenInfo() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenDensity = metrics.density;
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        Log.i(TAG, "screen width=" + mScreenWidth + " height=" + mScreenHeight);
    }

    /**
     * 获取水平滚动的位置占背景总宽度的比例
     *
     * @return
     */
    private double getScroll() {
        // E.g. scrollX 540 on a 4320-pixel back strip gives 0.125.
        double size = mScrollView.getScrollX() * 1.0 / mBackWavLayout.getWidth();
        return size;
    }

    /**
     * 初始化View
     *
     * @param context
     */
    private void init(Context context) {
        mContext = context;
        // Inflates into this view itself, which must happen before initViews looks up the
        // children.
        LayoutInflater.from(context).inflate(R.layout.xlps_music_clip_view, this, true);

        initViews();
        initHandler();
    }

    private void initData() {
        // Screen info must come first because setWavViewSize reads mScreenWidth.
        getScreenInfo();
        setWavViewSize();
        // E.g. a 720-pixel screen gives 0.667, raised to 1.0; a 1440-pixel screen gives 1.333.
        mScreenSegments = mScreenWidth * 1.0 / 1080.0;
        if (mScreenSegments < 1.0) {
            mScreenSegments = 1.0;
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread running init, so messages
        // posted by the polling thread are handled there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Player calls in a wrong state can throw; the exception is printed so later
                // messages are still handled.
                if (msg.what == MSG_UPDATE_PLAY_PROGRESS) {
                    try {
                        updatePlayProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (msg.what == MSG_REPLAY_DUARTION) {
                    try {
                        replayMusic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (msg.what == MSG_MUSIC_SCROLL) {
                    onScrollView(msg);
                }
                if (msg.what == MSG_CLIP_MUSIC) {
                }
            }
        };
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // reset returns a reused player to the idle state, which setDataSource requires.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }
        // When the audio ends before the window does, the window timer restarts and playback seeks
        // back to the start.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // compareAndSet with the value just read acts as a set unless another thread
                // changed it in between.
                mMusicThreadStartTime.compareAndSet(mMusicThreadStartTime.get(), System.currentTimeMillis());
                playMusic();
            }
        });
        try {
            mPlayer.setDataSource(mMusicPath);
            // prepare blocks the calling thread; on failure the player stays not ready, so
            // playMusic does nothing until show retries.
            mPlayer.prepare();
            mPlayerReady.compareAndSet(mPlayerReady.get(), true);
        } catch (IOException e) {
            Log.e("xlps_music_clip", e + " " + e.getMessage());
            mPlayerReady.compareAndSet(mPlayerReady.get(), false);
        }
    }

    /**
     * 初始化水平滚动监听，监测移动点
     */
    private void initScrollView() {
        // 初始化滚动监听
        mScrollView.setOnScrollListener(new XlpsHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                Log.d(TAG, " x=" + x + " y=" + y + " oldx=" + oldX);
                // Every change, including the tail of a fling, pushes back the moment onScrollView
                // treats scrolling as finished.
                mTimeUpdateX.compareAndSet(mTimeUpdateX.get(), System.currentTimeMillis());
            }
        });
        // 初始化触摸事件，如果拖动一段距离，会触发
        mScrollView.setOnTouchListener(new OnTouchListener() {
            int lastX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The offset at finger down is compared on release, so a tap that did not move the
                // strip does not restart playback; returning false leaves the scroll view's own
                // touch handling in place.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = mScrollView.getScrollX();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mScrollView.getScrollX() != lastX) {
                        Message msg = new Message();
                        msg.what = MSG_MUSIC_SCROLL;
                        msg.arg1 = -1;
                        mHandler.sendMessage(msg);
                    }
                    lastX = mScrollView.getScrollX();
                }
                return false;
            }
        });
    }

    /**
     * 初始化音频剪辑View
     */
    private void initViews() {
        // Children only exist after the inflate in init.
        mScrollView = (XlpsHorizontalScrollView) findViewById(R.id.xlps_music_clip_scrollview); //音频滚动条
        mFrontWavLayout = (LinearLayout) findViewById(R.id.xlps_music_clip_ly); // 前景View
        mBackWavLayout = (LinearLayout) findViewById(R.id.xlps_music_clip_bg_ly); // 背景View
        mBuble = (TextView) findViewById(R.id.xlps_music_clip_buble); // 气泡，上方提示语句
        mSureClipView = (ImageView) findViewById(R.id.xlps_sure_clip_music_ic); // 确定剪辑View
        mRootLy = (LinearLayout) findViewById(R.id.xlps_clip_view_ly); //根容器
        // Layout widths are zero until the first layout pass, so the initial scroll is applied
        // from the layout listener.
        mRootLy.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        // 确定剪辑点击事件
        mSureClipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clip();
            }
        });

        // View sizes are computed before the scroll listener and before any addWavViews call reads
        // them.
        initData();
        initScrollView();
    }

    /**
     * 是否需要更新数据
     *
     * @return
     */
    private boolean isNeedUpdate() {
        // True only while the poller runs, the view is shown and no stop was requested; gates
        // progress repaints and stop.
        return mIsPlayerThreadStarted && mIsShowing && !mIsStopPlayerThread;
    }

    /**
     * 判断参数 是否是合法参数
     *
     * @param time
     * @return
     */
    private boolean isValidStartTime(int time) {
        boolean isValid = false;
        // Keeps at least one full UNIT_SEGMENT_TIME_MSEC of audio after the start; setClipStart
        // and stop bound the start by mVideoDuration instead.
        if (time >= 0 && time <= mMusicDuration - UNIT_SEGMENT_TIME_MSEC) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 格式化整秒的时间
     *
     * @param time 秒
     * @return mm:ss 的形式
     */
    private String normalizeTime(int time) {
        // E.g. 125 s gives "02:05"; more than 99 minutes gives a three-digit minute field.
        int minute = time / 60;
        int second = time % 60;
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        String secondStr = second < 10 ? "0" + second : "" + second;
        return minuteStr + ":" + secondStr;
    }

    /**
     * 等待滚动停止后再更新音频位置
     *
     * @param message
     */
    private synchronized void onScrollView(Message message) {
        // Re-posts itself every 20 ms until 150 ms pass with no scroll change, then converts the
        // settled offset into a start; a message posted by the touch listener and one re-posted
        // here are treated the same.
        long duration = System.currentTimeMillis() - mTimeUpdateX.get();
        Log.d(TAG, "srcoll:" + duration + " x=" + mScrollView.getScrollX());
        if (duration < SCROLL_UPDATE_INTERAVL_LIMIT) {
            Message msg = new Message();
            msg.what = MSG_MUSIC_SCROLL;
            mHandler.sendMessageDelayed(msg, SCROLL_UPDATE_DETECT_INTERVAL);
        } else {
            Log.d(TAG,
                    "stop srcoll:" + mTimeUpdateX.get() + " x=" + mScrollView.getScrollX() + " maxWidth:" + mBackWavLayout.getWidth());
            double ratio = getScroll();
            doScroll(ratio);
        }
    }

    /**
     * 从剪辑起点重新播放音频
     */
    private void replayMusic() {
        // Only acts while audio is playing; playMusic seeks back to mMusicStart, looping the
        // preview window.
        if (mPlayerReady.get() && mPlayer.isPlaying()) {
            playMusic();
        }
    }

    /**
     * 重置前景音频
     */
    private void resetFrontMusicWav() {
        // Passing 0 gives every front view update(0, 0) and no fill value, when the update gates
        // pass.
        updatePlayProgress(0);
    }

    /**
     * 缩放bitmap
     *
     * @param bitmap
     * @param unitWidth
     * @param unitHeight
     * @return
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int unitWidth, int unitHeight) {
        if (bitmap == null) {
            return null;
        }
        Bitmap resizeBitmap;
        int width;
        int height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();
        Matrix matrix = new Matrix();
        // Width and height are scaled independently, so aspect ratio is not kept; e.g. a
        // 540-pixel-wide source targeted to 1080 gets factor 2.0.
        matrix.postScale((float) unitWidth / width, (float) unitHeight / height); // 长和宽放大缩小的比例
        resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        return resizeBitmap;
    }

    /**
     * 拖动剪辑条，音频跟随移动
     *
     * @param size 拖动的距离
     */
    private void scrollMusic(double size) {
        // The ratio becomes a start in ms, truncated, e.g. 180000 × 0.125 = 22500.
        mMusicStart.compareAndSet(mMusicStart.get(), (int) (mMusicDuration * size));
        // Restarting the window timer makes the poller measure the preview length from the new
        // start.
        mMusicThreadStartTime.compareAndSet(mMusicThreadStartTime.get(), System.currentTimeMillis());
        playMusic();
        mBuble.setText(getBubuleText(size));
    }

    /**
     * 拖动剪辑条，音频背景跟随移动
     *
     * @param size
     */
    private void scrollWav(double size) {
        // Same ratio-to-ms conversion as scrollMusic; updatePlayProgress repaints only while
        // playback runs.
        int iSize = (int) (size * mMusicDuration);
        updatePlayProgress(iSize);
    }

    private void sendMsg(int what) {
        Message msg = new Message();
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * 设置剪辑开始的时间
     *
     * @param startTime 音频开始时间
     */
    private void setClipStart(int startTime) {
        // An out-of-range start falls back to 0; the upper bound keeps a full video duration after
        // the start.
        if (startTime < 0 || startTime > mMusicDuration - mVideoDuration) {
            startTime = 0;
        }
        mMusicStart.compareAndSet(mMusicStart.get(), startTime);
        double size = startTime * 1.0 / mMusicDuration;
        // The offset is the strip width times the fraction; with width zero before layout this
        // scrolls to 0 and the layout listener reapplies it.
        mScrollView.scrollTo((int) (mBackWavLayout.getWidth() * size), mScrollView.getScrollY());
        mBuble.setText(getBubuleText(size));
    }

    /**
     * 设置音频View的实际宽，高
     */
    private void setWavViewSize() {
        // Screens at least 1080 pixels wide keep 1080×314; e.g. a 720-pixel screen gives height
        // (int)(314 × 720 / 1080 + 0.5) = 209 and width 720.
        mWavViewWidth = 1080;
        mWavViewHeight = 314;
        if (mScreenWidth < 1080) {
            mWavViewHeight = (int) (mWavViewHeight * mScreenWidth * 1.0 / mWavViewWidth + 0.5);
            mWavViewWidth = mScreenWidth;
        }
    }

    /**
     * 开启监听播放进度的线程
     */
    private void startPlayerListenThread() {
        // Only one poller at a time; playMusic calls this on every play.
        if (mIsPlayerThreadStarted) {
            return;
        }
        mIsPlayerThreadStarted = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "start play thread");

                mMusicThreadStartTime.compareAndSet(mMusicThreadStartTime.get(),
                        System.currentTimeMillis());

                // Leaves the loop on a stop request, when a newer thread has replaced this one, or
                // when the player is gone or not ready.
                while (!mIsStopPlayerThread && mPlayerThread == Thread.currentThread()) {

                    long time = System.currentTimeMillis();
                    // Elapsed ms of the current preview pass.
                    int playerTime = (int) (time - mMusicThreadStartTime.get());

                    try {
                        if (mPlayer == null) {
                            break;
                        }
                        if (!mPlayerReady.get()) {
                            break;
                        }
                    } catch (Exception e) {
                        Log.i("dao.log.clip", e + " " + e.getMessage());
                        return;
                    }

                    // Once the pass reaches the video duration, the timer restarts and the handler
                    // seeks back; otherwise it only repaints progress.
                    if (playerTime >= mVideoDuration) {
                        mMusicThreadStartTime.compareAndSet(mMusicThreadStartTime.get(),
                                System.currentTimeMillis());
                        sendMsg(MSG_REPLAY_DUARTION);
                    } else {
                        sendMsg(MSG_UPDATE_PLAY_PROGRESS);
                    }

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        mIsPlayerThreadStarted = false;
                        e.printStackTrace();
                    }
                }
                // Only the current poller clears the flag, so a replaced thread cannot mark the
                // newer one as stopped.
                if (mPlayerThread == Thread.currentThread()) {
                    mIsPlayerThreadStarted = false;
                }
            }
        });

        // Assigned before start so the loop's identity check passes from its first iteration.
        mPlayerThread = thread;
        thread.start();
    }

    /**
     * 更新音频背景的灰色音轨
     */
    private void updatePlayProgress() {
        // Progress is read from the player's own position rather than the poller's timer.
        if (!isNeedUpdate()) {
            return;
        }
        if (mPlayer != null && mPlayerReady.get() && mPlayer.isPlaying()) {
            updatePlayProgress(mPlayer.getCurrentPosition());
        }
    }

    /**
     * 更新播放窗口
     *
     * @param progress 当前的播放进度
     */
    private void updatePlayProgress(int progress) {
        if (!isNeedUpdate()) {
            return;
        }

        if (mPlayer != null && mPlayerReady.get() && mPlayer.isPlaying()) {
            // Every front view is first given update(0, 0), then the views up to the progress are
            // set again below.
            for (XlpsAudioWavView wavView : mFrontWavs) {
                wavView.update(0, 0);
            }

            // E.g. mSegments 4.0, progress 67500, duration 180000: percent 0.375, fSegmentNo 1.5,
            // so view 0 gets 100 and view 1 gets 50.
            double percent = 1.0 * progress / mMusicDuration;

            double fSegmentNo = mSegments * percent;
            int iSegmentNo = (int) fSegmentNo;

            for (int i = 0; i < iSegmentNo; i++) {
                // This loop never gives the last front view the value 100; only the tail branch
                // below can reach it.
                if (i < mFrontWavs.size() - 1) {
                    XlpsAudioWavView wavView = mFrontWavs.get(i);
                    wavView.update(0, 100);
                }
            }

            double fTail = fSegmentNo - iSegmentNo;
            // The size check keeps the tail index within the list when progress reaches the end of
            // the music.
            if (fTail != 0 && mFrontWavs.size() > iSegmentNo) {
                XlpsAudioWavView wavView = mFrontWavs.get(iSegmentNo);
                wavView.update(0, (int) (fTail * 100));
            }
        }
    }

    /**
     * 停止剪辑View
     */
    public void hide() {
        // Stops the audio and marks the player not ready but keeps the player object; show
        // prepares it again.
        mIsShowing = false;
        stopMusic();
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * 播放音频
     */
    public void playMusic() {
        // Each call seeks back to mMusicStart first, so playback always restarts at the window
        // start, and ensures a poller is running.
        if (mPlayerReady.get()) {
            mPlayer.seekTo(mMusicStart.get());
            mPlayer.start();
            startPlayerListenThread();
        }
    }

    /**
     * 释放播放器
     */
    public void release() {
        // The stop flag makes the poller leave its loop at its next check.
        stopMusic();
        mIsPlayerThreadStarted = false;
        mIsStopPlayerThread = true;
        // The player is released whether or not it was prepared. After stop() it is already null.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 设置背景图片资源
     *
     * @param resId
     */
    public void setBackgroundBitmap(int resId) {
        // Dropping the cached bitmap makes the rebuilt views decode the new resource.
        mBackgroundResId = resId;
        mBackWavBitmap = null;
        addWavViews();
    }

    /**
     * 设置前景和背景
     *
     * @param backResId
     * @param frontResId
     */
    public void setBitmap(int backResId, int frontResId) {
        mBackgroundResId = backResId;
        mFrontResId = frontResId;
        mBackWavBitmap = null;
        mFrontWavBitmap = null;
        addWavViews();
    }

    /**
     * 设置剪辑时的回调
     *
     * @param clipListener
     */
    public void setClipListener(XlpsMusicClipListener clipListener) {
        mClipListener = clipListener;
    }

    /**
     * 设置剪辑文件的路径
     *
     * @param clipPath
     */
    public void setClipPath(String clipPath) {
        mClipPath = clipPath;
    }

    /**
     * 设置剪辑数据
     *
     * @param musicDuration
     * @param videoDuration
     * @param musicPath
     * @param clipPath
     */
    public void setData(int musicDuration, int videoDuration, String musicPath, String clipPath, int startSec) {
        // E.g. a music length of 2.5 units gives 2.5 segments.
        double segments = musicDuration * 1.0 / UNIT_SEGMENT_TIME_MSEC;
        mMusicPath = musicPath;
        mMusicDuration = musicDuration;
        mVideoDuration = videoDuration;
        Log.i(TAG, "musicduration:" + mMusicDuration + " starttime:" + startSec + "  starttime+17:" + (startSec + 17000));
        setClipPath(clipPath);
        setSegments(segments);

        mMusicStart = new AtomicInteger(0);
        // Invalid starts fall back to 0 before being stored.
        if (!isValidStartTime(startSec)) {
            startSec = 0;
        }
        mMusicStart.compareAndSet(mMusicStart.get(), startSec);
        // A new data set allows another clip.
        mHadCliped = false;
        invalidate();
    }

    /**
     * 设置前景图片资源
     *
     * @param resId
     */
    public void setFrontGroundBitmap(int resId) {
        mFrontResId = resId;
        mFrontWavBitmap = null;
        addWavViews();
    }

    public void setRealClip(boolean clip) {
        // false skips the Mp3Helper cut and reports finish at once.
        mIsNeedRealClip = clip;
    }

    /**
     * 设置分片的数量
     *
     * @param segments 音频长度是每个最小的非剪辑的音频长度 * segment
     */
    public void setSegments(double segments) {
        // Rebuilds both strips for the new length.
        mSegments = segments;
        addWavViews();
    }

    public void show() {
        // Flags are reset before playMusic, otherwise a new poller would leave its loop at once.
        mIsShowing = true;
        mHadCliped = false;
        mIsStopPlayerThread = false;
        // stop clears mFrontWavs, so the strips are rebuilt when showing again.
        if (mFrontWavs == null || mFrontWavs.isEmpty()) {
            addWavViews();
        }
        setClipStart(mMusicStart.get());
        // After stop or stopMusic the player is not ready, so it is prepared again before playing.
        if (!mPlayerReady.get()) {
            initPlayer();
        }
        playMusic();
    }

    public void stop() {
        // Does nothing unless the poller runs and the view is shown, so a second call is a no-op.
        if (!isNeedUpdate()) {
            return;
        }
        mIsPlayerThreadStarted = false;
        mIsStopPlayerThread = true;
        mIsShowing = false;
        if (mFrontWavs != null) {
            mFrontWavs.clear();
        }
        stopMusic();
        // The player is released, dropped and marked not ready. show() then builds a fresh one
        // through initPlayer.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        mPlayerReady.compareAndSet(mPlayerReady.get(), false);

        int startTime = mMusicStart.get();

        // Clamps the start to [0, music - video], falling back to 0, so the next show begins at a
        // valid position.
        if (startTime < 0 || startTime > mMusicDuration - mVideoDuration) {
            startTime = 0;
        }
        mMusicStart.compareAndSet(mMusicStart.get(), startTime);
    }

    public void stopMusic() {
        // Clearing the ready flag keeps playMusic from starting a stopped player until it is
        // prepared again.
        if (mPlayerReady.get()) {
            mPlayer.stop();
            mPlayerReady.set(false);
        }
    }

    /**
     * onClipStart runs on the thread that triggered clip; onClipFinish runs there too, or on the
     * worker thread when a real cut is made.
     */
    public interface XlpsMusicClipListener {
        public void onClipStart(int last_start, String clipPath);

        public void onClipFinish(int last_start, String clipPath);
    }
}
