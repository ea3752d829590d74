/*
 * Hosts the shared logic of the video publish screen, where the user sets a title, a topic, a
 * cover and a music clip before publishing. Start state comes from a saved Bundle or the launching
 * Intent through abstract hooks, which must fill mVideo. The topic, cover and misc panels open as
 * fragments in frag_content through transit and return through onAction, which pops the back stack
 * and shows the main container again. Title, topic, music clip and filter live in fields that
 * autoSaveDraft copies into mShotDraft. Music playback and the upload step are hooks that are
 * empty or abstract here.
 */
package com.cyvolio.shortvideolib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.filter.MaxLengthFilter;
import com.common.voicepermission.DeviceInfoUtil;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.utils.DraftUtil;
import com.cyvolio.shortvideolib.BaseActivity;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XlpsExtrasParams;
import com.cyvolio.shortvideolib.XunleiPublishFinisher;
import com.cyvolio.shortvideolib.XunleiShortVideoSdk;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.activity.music.XunLeiBaseMusicFragment;
import com.cyvolio.shortvideolib.activity.music.data.MusicClipInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.fragment.OnFragmentBackListener;
import com.cyvolio.shortvideolib.fragment.VideoEditMiscFragment;
import com.cyvolio.shortvideolib.fragment.VideoEditThumbFragment;
import com.cyvolio.shortvideolib.fragment.VideoEditTitleFragment;
import com.cyvolio.shortvideolib.hubble.data.EditPageReport;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.model.thumbnail.XunleiThumbnailHelper;
import com.cyvolio.shortvideolib.upload.VideoMiscConfig;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.video.OnVideoFragmentInteractionListener;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideolib.video.player.VideoPlayer;
import com.cyvolio.shortvideolib.view.music.XlpsMusicClipView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for every button bound in initUI. It is also the
 * OnVideoFragmentInteractionListener, so panel fragments report results through onAction and
 * register a back listener through setSelectedFragment.
 */
public abstract class VideoPublishBase2Activity extends BaseActivity implements View.OnClickListener,
        OnVideoFragmentInteractionListener {

    private static final String TAG = VideoPublishBase2Activity.class.getSimpleName();
    private static final String IS_VIDEO_PUBLISH_FIRST_ENTER = "VideoPublishFirstEnter";
    private static final int COMMENT_LIMIT = 140;
    /**
     * Maximum title length given to MaxLengthFilter in initTitleView; the overflow toast text
     * names the same limit of 30.
     */
    private static final int TITLE_LIMIT = 30;
    /**
     * Request code used when jumpToMusicActivty starts the music category screen for a result.
     */
    public final static int REQUESST_CODE_CATEGORY = 40000;
    public final static String EXTRA_MUSIC_CLIP_INFO = "music_clip_info";

    /**
     * Possible origins of the screen. setWithExtraParams compares mFrom with FROM_DRAFT, so that a
     * draft's stored topic replaces the SDK extra topic.
     */
    public final static String FROM_RECORDER = "recorder";
    public final static String FROM_DRAFT = "draft";
    public final static String FROM_LOCAL = "local";
    public final static String EXTRA_KEY_FROM = "key_from";
    protected static final int REQUEST_CODE_VIDEO_TOPIC = 100;
    protected static final int REQUEST_CODE_VIDEO_EDIT = 101;
    protected static final int REQUEST_CODE_VIDEO_COVER = 102;
    protected static final int REQUEST_CODE_VIDEO_PERMISSION = 103;
    /**
     * The fragment ids reuse the request code values 100 to 103. onClick passes FRAGMENT_ID_
     * values to transit, and transit and createFragment compare them against REQUEST_CODE_
     * constants.
     */
    protected static final int FRAGMENT_ID_VIDEO_TOPIC = 100;
    protected static final int FRAGMENT_ID_VIDEO_EDIT = 101;
    protected static final int FRAGMENT_ID_VIDEO_COVER = 102;
    protected static final int FRAGMENT_ID_VIDEO_PERMISSION = 103;

    /**
     * One key serves both the saved Bundle (onSaveInstanceState) and the launching Intent, and
     * onCreate reads it from whichever is present.
     */
    protected static final String EXTRA_TOPIC = "topic";
    /**
     * Topic text without # marks. It may be null after getStringExtra; TextUtils.isEmpty treats
     * null and empty alike, and setTopicView then shows the placeholder.
     */
    protected String mDefaultTopic = "";
    /**
     * Mirrors the title field; afterTextChanged updates it and autoSaveDraft reads it.
     */
    protected String mTitle = "";
    private long mPlayedTime = 0;
    /**
     * Becomes true when the cover panel (onAction, result 2) or an activity result for
     * REQUEST_CODE_VIDEO_COVER returns with data; nothing here sets it back to false.
     */
    protected AtomicBoolean mCoverSelected = new AtomicBoolean(false);
    protected AtomicBoolean mPermissionSet = new AtomicBoolean(false);
    /**
     * Makes setWithExtraParams run only on the first onResume, so later resumes keep the topic the
     * user chose.
     */
    private boolean mFirstEnter = true;
    protected String mFromType = "shoot"; // 默认等于shoot来自录制
    protected boolean mIsTitleEditing = false;
    /**
     * Starts true and stays so until the first onResume; onClipFinish restarts music only while it
     * is false.
     */
    private AtomicBoolean mIsPause = new AtomicBoolean(true);
    protected ShotDraft mShotDraft;
    protected String mFrom;
    protected XunleiThumbnailHelper mThumbnailHelper;
    protected Bitmap mVideoThumbnail;// 视频缩略图
    protected boolean mSaveVideoToDraft = true;
    /**
     * Copied unchanged into the draft by autoSaveDraft.
     */
    protected String mMovingType;
    // music
    protected long mLastClipMusicStartTime = 0;
    protected MusicInfo mMusicInfo;
    protected MusicClipInfo mExtraMusicClipInfo;
    /**
     * getMusicClipInfo returns clip info only when this is set, either by a clip made in the panel
     * or by a valid clip passed in.
     */
    public boolean mHadClipMusic; // 已经裁剪过音乐
    // clip
    protected FrameLayout mClipViewLy;
    protected XlpsMusicClipView mClipView;
    protected TextView mClipViewBtn;
    /**
     * Output path from MusicConfigHelper; clipMusic passes it to the clip view, and
     * getMusicClipInfo stores it in the clip info.
     */
    protected String mClipPath;
    // video view
    protected VideoPlayer mVideoView;
    /**
     * Saved as the draft's filter id.
     */
    protected int mFilterIndex = 0;
    protected ShortVideo mVideo;
    protected VideoMiscConfig mMiscConfig;
    protected OnFragmentBackListener onFragmentBackListener;
    // view
    protected RelativeLayout mContainer;
    protected RelativeLayout mVideoContainer;
    protected CheckBox mCheckBoxThumb;
    protected LinearLayout mIBtnUpload;
    protected LinearLayout mLinThumb;
    // top
    protected TextView mTvTitle;
    protected TextView mBtnClose;
    protected LinearLayout mBtnTopic;
    protected TextView mBtnCover;
    // middle
    protected EditText mTitleEditText;
    protected View mEditGroupLy;
    // bottom
    protected RelativeLayout mBottomEditLy;// 裁剪布局和编辑布局的父容器
    private FragmentManager mFragmentManager;
    // 容器
    private FrameLayout mFragmentContainer;
    // 编辑标题的背景
    private FrameLayout mEditTitleBg;
    private TextView mEditTitleSure;
    private TextView mTopicTexView;
    private ImageView mTopicIcon;
    private LinearLayout mLinTopic;
    protected EditPageReport mReport;

    // topic and title sure layout,defines the view topic layout
    private RelativeLayout mTopicTitleLy;
    private LinearLayout mTopicCoverLy;
    /**
     * Set to 39 and 78 in initTitleView and applied as raw pixel margins, with no dpToPx, to the
     * topic/cover row.
     */
    private int mTopicCoverMarginForKeyBoard;
    private int mTopicCoverMarginNormal;
    // 短视频发布的按钮
    private ImageView mPublishIcon;
    private TextView mPublishTv;

    // 由于软键盘原因，部分UI也需要动态修改
    private int mInitTopicTitleLyBottomMargin = 0;
    /**
     * Screen size is captured once in initKeyBoard and used as the reference when the keyboard
     * height is measured.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    protected Handler mHandler;
    /**
     * Kept in a field so onDestroy can remove the same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

    /**
     * Opens the music clip panel. It returns early when there is no music or the panel is already
     * showing, so repeated taps do not reset it. Playback stops first. The clip view then gets the
     * music duration cast to int and multiplied by 1000, the constant 18000, the local file,
     * mClipPath and the last start time.
     */
    private void clipMusic() {
        if (mMusicInfo == null || mClipView.isShowing()) {
            return;
        }
        // 音乐剪切
        stopMusic();
        mClipViewLy.setVisibility(View.VISIBLE);
        mClipView.setData((int) mMusicInfo.duration * 1000, 18000, mMusicInfo.localPath,
                mClipPath, (int) mLastClipMusicStartTime);
        mClipView.show();
        Log.i("dao.log.clip", (int) mMusicInfo.duration + "  " + (int) getVideoDuration() + "  "
                + mMusicInfo.localPath);
        onClickClipMusic();
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 70dp at density 2.75 is
        // 192.5, plus 0.5 gives 193.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Enters title editing: shows the dim background and the confirm button, hides the edit group
     * and shows the cursor. The onAction call with result 3 matches neither of its branches, so it
     * only pops one back-stack entry, hides the fragment container and shows the main container.
     */
    private void editTitle() {
        mEditTitleBg.setVisibility(View.VISIBLE);
        mEditTitleSure.setVisibility(View.VISIBLE);
        onAction(mTitleEditText.getId(), 3, null);
        mReport.reportEditTitleClick(mFromType);
        mIsTitleEditing = true;
        mTitleEditText.setCursorVisible(true);
        mEditGroupLy.setVisibility(View.GONE);
    }

    /**
     * sureTitleClick calls this from its Timer thread, 100 ms after title editing ends.
     */
    private void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mTitleEditText.getWindowToken(), 0);
    }

    /**
     * Binds the clip panel. Its listener records the chosen start, marks the music as clipped,
     * restores the edit layout and may auto-save when a clip starts.
     */
    private void initClipView() {
        // 音乐剪切
        mClipViewLy = (FrameLayout) findViewById(R.id.xlps_clip_music_edit_ly);
        mClipView = (XlpsMusicClipView) findViewById(R.id.xlps_edit_music_clip_view);
        mClipViewBtn = (TextView) findViewById(R.id.xlps_edit_clip);
        mClipView.setClipListener(new XlpsMusicClipView.XlpsMusicClipListener() {
            @Override
            public void onClipStart(int time, String path) {
                mLastClipMusicStartTime = time;
                mHadClipMusic = true;
                onClipMusicFinish();
                tryAutoSaveDraftForMI7();
            }

            @Override
            public void onClipFinish(int time, String path) {
                // Restarts music after clipping only while the activity is resumed, so nothing
                // plays while it is in the background.
                if (!mIsPause.get()) {
                    Log.i("xlps_clip", "start music after clip");
                    startMusic();
                }
            }
        });
        // A valid clip passed in seeds the start time and the clipped flag, so getMusicClipInfo
        // returns it even if the user never opens the panel.
        if (mExtraMusicClipInfo != null && mExtraMusicClipInfo.isValidCliped()) {
            mHadClipMusic = true;
            Log.i("wang.log.music", "extral clipInfo :" + mExtraMusicClipInfo);
            mLastClipMusicStartTime = mExtraMusicClipInfo.getClipStartTime();
        }
        mClipViewBtn.setOnClickListener(this);
        mClipViewLy.setVisibility(View.GONE);
        // Without music there is nothing to clip, so the clip button stays hidden; sureTitleClick
        // checks this again when it shows the edit group.
        if (mMusicInfo == null) {
            mClipViewBtn.setVisibility(View.GONE);
        }
        mClipPath = MusicConfigHelper.getClipMusicPath();
    }

    private void initCoverView() {
        if (!ApiConstant.isCoverModuleEnable()) {
            mBtnCover.setVisibility(View.GONE);
        } else {
            mBtnCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detects the soft keyboard on every global layout by comparing the visible window frame with
     * the full screen height.
     */
    private void initKeyBoard() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mInitTopicTitleLyBottomMargin = dpToPx(70);
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                int diff = mScreenHeight - height;
                // The cast holds only while mTopicCoverLy is a child of a LinearLayout in the
                // layout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopicCoverLy.getLayoutParams();
                // A gap larger than a third of the screen counts as an open keyboard. Example:
                // screen 1920, visible 1100, diff 820 > 640, so the row scrolls by 820 minus 210
                // (70dp at density 3) = 610 and the margins shrink to 39. Otherwise the scroll
                // resets to 0 and the margins go back to 78.
                if (diff > mScreenHeight / 3) {
                    // topic and title
                    int scrollY = (diff - mInitTopicTitleLyBottomMargin);
                    mTopicTitleLy.scrollTo(0, scrollY);
                    params.bottomMargin = (mTopicCoverMarginForKeyBoard);
                    params.topMargin = (mTopicCoverMarginForKeyBoard);
                } else {
                    mTopicTitleLy.scrollTo(0, 0);
                    params.bottomMargin = mTopicCoverMarginNormal;
                    params.topMargin = (mTopicCoverMarginNormal);
                }
                mTopicCoverLy.setLayoutParams(params);
            }
        };
        // Registered on the decor view so it sees the window resize that the keyboard causes;
        // onDestroy removes it.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
    }

    /**
     * Gives the publish button a pressed look by swapping the icon and text colour on ACTION_DOWN
     * and restoring them on ACTION_UP.
     */
    private void initPublishView() {
        mIBtnUpload = (LinearLayout) findViewById(R.id.publish);
        mPublishIcon = (ImageView) findViewById(R.id.xlps_publish_icon);
        mPublishTv = (TextView) findViewById(R.id.xlps_publish_tv);
        mIBtnUpload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPublishIcon.setImageResource(R.drawable.xlps_publish_icon_press);
                    mPublishTv.setTextColor(Color.parseColor("#4cffffff"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPublishIcon.setImageResource(R.drawable.xlps_publish_icon);
                    mPublishTv.setTextColor(Color.parseColor("#ffffff"));
                }
                // Returning false leaves the touch unconsumed, so the click listener set in initUI
                // still fires.
                return false;
            }
        });
    }

    /**
     * Sets up the title field: single-line text, a Done key, no full-screen input and a length
     * filter that toasts on overflow. Tapping the field calls editTitle; the confirm button, the
     * dim background and the Done key each call sureTitleClick.
     */
    private void initTitleView() {
        mTopicCoverMarginForKeyBoard = 39;
        mTopicCoverMarginNormal = 78;
        mEditTitleSure = (TextView) findViewById(R.id.xlps_edit_sure);
        mEditTitleBg = (FrameLayout) findViewById(R.id.xlps_title_bg);
        mTitleEditText = (EditText) findViewById(R.id.xlps_title_et);
        // 不使用全屏输入界面，键盘显示完成按钮
        mTitleEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        mTitleEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditTitleBg.setVisibility(View.GONE);
        mEditTitleSure.setVisibility(View.GONE);

        MaxLengthFilter.OverLengthListener listener = new MaxLengthFilter.OverLengthListener() {

            @Override
            public void onOverLength() {

                ToastManager.showCenterToast(VideoPublishBase2Activity.this, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "不可超过30字符");
            }
        };
        InputFilter inputFilter = new MaxLengthFilter(TITLE_LIMIT, listener);
        mTitleEditText.setFilters(new InputFilter[] { inputFilter });
        mTitleEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editTitle();
            }
        });
        View.OnClickListener sureClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sureTitleClick(null);
            }
        };

        mEditTitleSure.setOnClickListener(sureClickListener);
        mTitleEditText.setHint(" " + mTitleEditText.getHint()); // 为空格预留位置
        // initFromIntent or initFromSaveInstance run before initUI in onCreate, so a restored
        // title goes into the field before the watcher is attached and does not trigger a save.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleEditText.setText(mTitle);
        }
        mTitleEditText.addTextChangedListener(new TextWatcher() {

            // Last accepted text, used to roll back an edit that introduced '#'.
            private String before = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any '#' rolls the text back to the last accepted value. That setText re-enters
                // this watcher with text that has no '#', so the recursion stops after one level.
                // The cursor goes to the index of '#' in the trimmed text, capped at the old
                // length: old 'abc' with typed 'ab#c' puts it at 2, and an index of 5 falls back
                // to 3.
                String currentString = mTitleEditText.getText().toString().trim();
                if (currentString.contains("#")) {
                    mTitleEditText.setText(before);
                    int cursor = currentString.indexOf("#");
                    if (cursor > before.length() || cursor == -1) {
                        mTitleEditText.setSelection(before.length());
                    } else {
                        mTitleEditText.setSelection(cursor);
                    }
                    ToastManager.showCenterToast(VideoPublishBase2Activity.this, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "不可输入#");

                }

                // Stores the untrimmed text, while the '#' check above works on the trimmed text.
                mTitle = mTitleEditText.getText().toString();

                before = mTitleEditText.getText().toString();
                // Every accepted change may save the draft, depending on tryAutoSaveDraftForMI7.
                tryAutoSaveDraftForMI7();
            }
        });
        mEditTitleBg.setOnClickListener(sureClickListener);
        // Field starts unfocused so the keyboard does not open when the screen appears.
        mTitleEditText.clearFocus();
        // 标题添加完成事件
        mTitleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sureTitleClick(null);
                }
                // Returning false leaves the editor action unconsumed, so the default handling of
                // Done still runs after editing ends.
                return false;
            }
        });
        // Both calls need mTopicCoverLy, mTopicTitleLy and the topic views, which initUI binds
        // before it calls initTitleView.
        initKeyBoard();
        setTopicView();
    }

    /**
     * The order matters. Every view is bound before initTitleView, initClipView and initCoverView
     * use them, and postInitUI runs before loadData starts postLoadData.
     */
    private void initUI() {
        hideStatusBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }
        mBtnClose = (TextView) findViewById(R.id.close);
        mBtnTopic = (LinearLayout) findViewById(R.id.topic);
        mBtnCover = (TextView) findViewById(R.id.xlps_publish_cover_icon);
        mCheckBoxThumb = (CheckBox) findViewById(R.id.check_thumb);
        mLinThumb = (LinearLayout) findViewById(R.id.lin_thumb);
        initPublishView();
        mVideoContainer = (RelativeLayout) findViewById(R.id.video_view_container);
        mBtnClose.setOnClickListener(this);
        mBtnTopic.setOnClickListener(this);
        mBtnCover.setOnClickListener(this);
        mIBtnUpload.setOnClickListener(this);
        mLinThumb.setOnClickListener(this);
        mVideoView = (VideoPlayer) findViewById(R.id.video_view);
        mContainer = (RelativeLayout) findViewById(R.id.baseContainer);
        mTvTitle = (TextView) findViewById(R.id.title);

        mTopicTexView = (TextView) findViewById(R.id.tex_topic);
        mTopicIcon = (ImageView) findViewById(R.id.topic_icon);
        mLinTopic = (LinearLayout) findViewById(R.id.topic);

        mTopicTitleLy = (RelativeLayout) findViewById(R.id.xlps_topic_title_ly);
        mTopicCoverLy = (LinearLayout) findViewById(R.id.xlps_topic_cover_item);

        mBottomEditLy = (RelativeLayout) findViewById(R.id.xlps_edit_bottom_ly);
        mEditGroupLy = findViewById(R.id.xlps_edit_group_ly);
        mFragmentContainer = (FrameLayout) findViewById(R.id.frag_content);

        initTitleView();
        initClipView();
        initCoverView();

        postInitUI();
        loadData();
    }

    private void jumpToMusicActivty() {
        XunleiShortVideoSdk
                .startXunleiMusicCategoryActivityForResult(this, XunLeiBaseMusicFragment.From.VIDEOPUBLISH, REQUESST_CODE_CATEGORY);
        overridePendingTransition(0, R.anim.xlps_slide_right);
    }

    private void loadData() {
        // postLoadData runs on a CustomThreadPool worker, so view work from it has to go back to
        // the main thread, for example through mHandler.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                postLoadData();
            }
        });
    }

    /**
     * Shortens topics longer than five characters to the first four plus '...': 'abcdefg' shows as
     * 'abcd...', while a five-character topic is shown whole.
     */
    private void setTopic(String text) {
        String topic = text;
        if (topic.length() > 5) {
            topic = topic.substring(0, 4) + "...";
        }
        mTopicTexView.setText(topic);
    }

    /**
     * An empty topic shows the placeholder with unselected styles; any other topic selects the
     * button, switches to the yellow styles and shows the shortened text.
     */
    private void setTopicView() {
        if (TextUtils.isEmpty(mDefaultTopic)) {
            mTopicTexView.setText("话题");
            mBtnTopic.setSelected(false);
            mTopicIcon.setSelected(false);
            mTopicIcon.setBackgroundResource(R.drawable.xlps_topic_bg_selector);
            mLinTopic.setBackgroundResource(R.drawable.xlps_solid_empty_button_selector);
        } else {
            mTopicIcon.setSelected(true);
            mTopicIcon.setBackgroundResource(R.drawable.xlps_topic_bg_yellow);
            mLinTopic.setBackgroundResource(R.drawable.xlps_solid_button_topic_selector);
            mBtnTopic.setSelected(true);
            setTopic(mDefaultTopic);
        }
    }

    // 获取外部设置参数
    private void setWithExtraParams() {
        // Runs only on the first onResume and replaces the topic that onCreate read from the
        // Intent or the Bundle. Null params mean no topic, and a draft opened via FROM_DRAFT
        // supplies its own stored topic.
        XlpsExtrasParams params = XunleiShortVideoSdkImpl.getInstance().getExtraParams();
        mDefaultTopic = params == null ? "" : params.getTopic();
        // 如果来自草稿，使用草稿中的topic
        if (TextUtils.equals(mFrom, FROM_DRAFT) && mShotDraft != null) {
            mDefaultTopic = mShotDraft.mTopic;
        }
        setTopicView();
    }

    /**
     * Shows a panel fragment in frag_content and pushes it on the back stack for onAction to pop.
     * The permission code always builds a new fragment; other codes first look for an existing
     * fragment by that id. An unknown code gives no fragment, and nothing changes.
     */
    private void transit(int requestCode) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = null;
        if (requestCode != REQUEST_CODE_VIDEO_PERMISSION) {
            fragment = mFragmentManager.findFragmentById(requestCode);
        }
        if (fragment == null) {
            fragment = createFragment(requestCode);
        }
        if (fragment != null) {
            ft.replace(R.id.frag_content, fragment);
            ft.addToBackStack(null);
            // Allows the commit even after the activity state was saved, so a late click does not
            // throw.
            ft.commitAllowingStateLoss();
            mFragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps a topic in # marks: 'travel' becomes '#travel#'.
     */
    protected String autoAddSharp(String str) {
        return "#" + str + "#";
    }

    /**
     * Copies topic, title, music, clip, moving type, location and filter into the loaded draft,
     * marks it as an automatic preview draft and saves it. Null topic or title are stored as empty
     * strings. It does nothing when no draft was loaded.
     */
    protected void autoSaveDraft() {
        if (mShotDraft != null) {
            mShotDraft.mTopic = TextUtils.isEmpty(mDefaultTopic) ? "" : mDefaultTopic;
            mShotDraft.mTitle = TextUtils.isEmpty(mTitle) ? "" : mTitle;
            mShotDraft.mMusicInfo = mMusicInfo;
            mShotDraft.mMusicClipInfo = getMusicClipInfo();
            mShotDraft.mMovingType = mMovingType;
            mShotDraft.mType = ShotDraft.TYPE_PREVIEW;
            mShotDraft.mDraftType = ShotDraft.DRAFT_AUTO;
            mShotDraft.mLocationInfo = getUploadLocationInfo();
            mShotDraft.mFilterId = mFilterIndex;
            DraftUtil.saveShotDraft(mShotDraft, null);
        }
    }

    /**
     * Maps a request code to a panel fragment. The topic and title panels get the current values,
     * and the misc panel gets VideoMiscConfig.copy(mMiscConfig). Any other code returns null.
     */
    protected Fragment createFragment(int requestCode) {
        Fragment fragment = null;
        switch (requestCode) {
            case REQUEST_CODE_VIDEO_TOPIC:
                fragment = VideoEditTitleFragment.newTopicInstance(mDefaultTopic, "", "", requestCode);
                break;

            case REQUEST_CODE_VIDEO_EDIT:
                fragment = VideoEditTitleFragment.newTitleInstance(mTitle, "", "", requestCode);
                break;

            case REQUEST_CODE_VIDEO_COVER:
                fragment = VideoEditThumbFragment.newInstance(mVideo, requestCode, 0);
                break;

            case REQUEST_CODE_VIDEO_PERMISSION:
                VideoMiscConfig copy = VideoMiscConfig.copy(mMiscConfig);
                fragment = VideoEditMiscFragment.newInstance(mVideo, copy, requestCode);
                break;

            default:
                break;
        }
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.xlps_activity_video_publish;
    }

    /**
     * Builds clip info only after a clip was made or passed in, and drops it when isValidCliped
     * fails; a null result is stored in the draft as no clip.
     */
    protected MusicClipInfo getMusicClipInfo() {
        MusicClipInfo info = null;
        if (mHadClipMusic) {
            info = new MusicClipInfo();
            info.setMusicInfo(mMusicInfo);
            info.setClipPath(mClipPath);
            info.setClipStartTime(mLastClipMusicStartTime);
            if (!info.isValidCliped()) {
                info = null;
            }
        }
        return info;
    }

    protected XlpsLocationInfo getSelectedLocationInfo() {
        return null;
    }

    /**
     * Returns null here, so autoSaveDraft stores no location unless a subclass returns one.
     */
    protected XlpsLocationInfo getUploadLocationInfo() {
        return null;
    }

    /**
     * Returns -1 when no video is set; clipMusic only logs this value.
     */
    protected long getVideoDuration() {
        return mVideo != null ? mVideo.length : -1;
    }

    /**
     * Called from onCreate before any view is bound. It must set mVideo, because onCreate calls
     * finish when mVideo stays null.
     */
    protected abstract void initFromIntent(Intent intent);

    protected abstract void initFromSaveInstance(Bundle saveInstanceState);

    /**
     * Creates the helper only once; its callback keeps the most recent thumbnail in
     * mVideoThumbnail.
     */
    protected void initThumbnaiHelper() {
        if (mThumbnailHelper == null) {
            mThumbnailHelper = new XunleiThumbnailHelper(this, new XunleiThumbnailHelper.XunleiThumbnailListenter() {
                @Override
                public void onThumbnailComplete(Bitmap bitmap) {
                    mVideoThumbnail = bitmap;
                    Log.i("wang.log.thumbnail", "  the Bitmap:   " + bitmap);
                }
            });
        }
    }

    @Override
    protected boolean isDisplayWithToolbar() {
        return false;
    }

    /**
     * Shared return path for panel fragments and title editing: it shows the main container, pops
     * one back-stack entry and hides the fragment container. Result 2 means accept: with data, the
     * topic panel's 'title' extra becomes the topic, and the cover panel marks a cover as chosen.
     * editTitle and sureTitleClick pass view ids, not request codes.
     */
    @Override
    public void onAction(int actionId, int result, Intent data) {
        showUI(true);
        mFragmentManager.popBackStack();
        mFragmentContainer.setVisibility(View.INVISIBLE);
        if (actionId == REQUEST_CODE_VIDEO_TOPIC && result == 2) {
            if (data != null) {
                mDefaultTopic = data.getStringExtra("title");
                setTopicView();
                tryAutoSaveDraftForMI7();
            }
        }

        if (actionId == REQUEST_CODE_VIDEO_COVER && result == 2) {
            if (data != null) {
                mCoverSelected.set(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showUI(true);
        // An activity-based cover picker counts only with RESULT_OK and non-null data.
        if (requestCode == REQUEST_CODE_VIDEO_COVER && resultCode == RESULT_OK) {
            if (data != null) {
                mCoverSelected.set(true);
            }
        }
    }

    /**
     * A click anywhere except the title field first ends title editing, which hides the keyboard.
     * Topic and cover open panels and hide the main container. onViewClick runs last for every
     * click, including ids already handled here.
     */
    @Override
    public void onClick(View item) {
        if (item.getId() != mTitleEditText.getId()) {
            sureTitleClick(null);
        }
        if (item.getId() == R.id.topic) {
            transit(FRAGMENT_ID_VIDEO_TOPIC);
            showUI(false);
        } else if (item.getId() == R.id.xlps_publish_cover_icon) {
            transit(FRAGMENT_ID_VIDEO_COVER);
            showUI(false);
        } else if ((item.getId() == R.id.close) || (item.getId() == R.id.ib_camrea_preview_close)) {
            onBackPressed();
        } else if (item.getId() == R.id.music_icon) {
            jumpToMusicActivty();
        } else if (item.getId() == R.id.xlps_edit_clip) {
            clipMusic();
        } else if (item.getId() == R.id.lin_thumb) {
            mCheckBoxThumb.setChecked(!mCheckBoxThumb.isChecked());
        }
        onViewClick(item);
    }

    protected void onClickClipMusic() {
        if (mClipView.isShowing()) {
            mBottomEditLy.setVisibility(View.GONE);
            mEditGroupLy.setVisibility(View.GONE);
        }
    }

    protected void onClipMusicFinish() {
        mBottomEditLy.setVisibility(View.VISIBLE);
        mEditGroupLy.setVisibility(View.VISIBLE);
        mClipViewLy.setVisibility(View.GONE);
        mReport.reportClipMusicClick("1", mHadClipMusic);
    }

    /**
     * A saved Bundle takes priority over the Intent, so a recreated activity restores its own
     * state. mHandler exists before the subclass init hooks run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        if (savedInstanceState != null) {
            mDefaultTopic = savedInstanceState.getString(EXTRA_TOPIC);
            initFromSaveInstance(savedInstanceState);
        } else if (getIntent() != null) {
            mDefaultTopic = getIntent().getStringExtra(EXTRA_TOPIC);
            initFromIntent(getIntent());
        } else {
            finish();
        }

        if (mVideo == null) {
            finish();
        }
        mFragmentManager = getSupportFragmentManager();
        // onDestroy undoes this registration.
        EventBus.getDefault().register(this);
        mReport = new EditPageReport();
        initUI();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(VideoPublishBase2Activity.this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // removeOnGlobalLayoutListener exists from API 16; older versions use the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
        } else {
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity paused; onClipFinish reads this flag before it restarts music.
        mIsPause.compareAndSet(mIsPause.get(), true);
        // Leaving while editing the title ends editing, so the keyboard is hidden and the edit
        // group comes back.
        if (mIsTitleEditing) {
            sureTitleClick(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPause.compareAndSet(mIsPause.get(), false);
        if (mFirstEnter) {
            setWithExtraParams();
        }
        mFirstEnter = false;
        // Drops focus and hides the cursor so the title field does not reopen the keyboard on
        // return.
        mTitleEditText.clearFocus();
        mTitleEditText.setCursorVisible(false);
        getWindow().getDecorView().requestFocus();
        // With the clip panel open, playback and the clip view are stopped. clipMusic then sets
        // the panel up again only if the clip view no longer reports that it is showing.
        if (mClipView.isShowing()) {
            stopMusic();
            mClipView.stop();
            clipMusic();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The topic is written before the subclass state, under the key that onCreate reads back.
        outState.putString(EXTRA_TOPIC, mDefaultTopic);
        saveInstance(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the clip preview playback when the activity leaves the foreground.
        if (mClipView.isShowing()) {
            mClipView.stopMusic();
        }
    }

    protected void onUploaded() {
        // Asks XunleiPublishFinisher to close the other screens before this one finishes.
        XunleiPublishFinisher.getInstance().notifyFinishAll(this);
        finish();
    }

    protected abstract void onViewClick(View item);

    protected abstract void postInitUI();

    protected abstract void postLoadData();

    protected abstract void saveInstance(Bundle outState);

    @Override
    public void setSelectedFragment(OnFragmentBackListener onFragmentActionListener) {
        onFragmentBackListener = onFragmentActionListener;
    }

    /**
     * GONE removes the base container while a panel fragment covers the screen; onAction and
     * onActivityResult restore it.
     */
    protected void showUI(boolean show) {
        mContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty playback hooks. clipMusic and onResume call stopMusic before clipping, and
     * onClipFinish calls startMusic, so only subclasses that override these play anything.
     */
    protected void startMusic() {

    }

    protected void startMusic(String musicPath) {

    }

    protected void stopMusic() {

    }

    /**
     * Leaves title editing: hides the overlay, moves focus to the decor view and hides the cursor.
     * After 100 ms a Timer thread hides the keyboard and calls listener.onHide, which does not run
     * on the main thread. It also calls onAction, shows the edit group again and hides the clip
     * button when there is no music.
     */
    protected void sureTitleClick(final KeyBoardListener listener) {
        mEditTitleBg.setVisibility(View.GONE);
        mEditTitleSure.setVisibility(View.GONE);
        mIsTitleEditing = false;
        mTitleEditText.clearFocus();
        getWindow().getDecorView().requestFocus();
        mTitleEditText.setCursorVisible(false);
        final Timer timer = new Timer();
        // 延迟隐藏软键盘
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                hideKeyBoard();
                if (listener != null) {
                    listener.onHide();
                }
                // The Timer cancels itself after its single task so its thread ends.
                timer.cancel();
            }
        }, 100);
        onAction(R.id.xlps_edit_sure, 2, null);
        mEditGroupLy.setVisibility(View.VISIBLE);
        if (mMusicInfo == null) {
            mClipViewBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the draft only on Android N (API 24) and later, or when the device check in
     * DeviceInfoUtil passes; otherwise nothing happens. Title, topic and clip changes call it.
     */
    protected void tryAutoSaveDraftForMI7() {
        Log.i("xlps.autosave", "auto save for 24");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || DeviceInfoUtil.isXiaoMi()) {
            autoSaveDraft();
        }
    }

    /**
     * Callback for sureTitleClick; onHide runs on the Timer thread right after the keyboard hide
     * request.
     */
    interface KeyBoardListener {
        void onHide();
    }
}
