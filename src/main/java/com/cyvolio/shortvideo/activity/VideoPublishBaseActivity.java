/*
 * Base screen for publishing a short video. Subclasses supply the video and their state through
 * initWithIntent or initWithBundle, the misc config, topic fetching and the publish action, while
 * this class wires the shared layout. onCreate reads the topic, lets the subclass fill shortVideo,
 * registers with EventBus and builds the views. initViews then hands off to initSubViews and runs
 * fetchTopics on a background task. A TopicListEvent handled on the main thread turns topics into
 * tags that insert "#tag#" text into a 140-character input, and a preview view starts playback in
 * the video container, asking first on mobile data for remote videos.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.VideoListAdapter;
import com.cyvolio.shortvideo.model.MobileDataConfig;
import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.upload.VideoMiscConfig;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.user.UserInfoManager;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoItemView;
import com.cyvolio.shortvideo.video.VideoFrameLayout;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.view.SlidingButton;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;
import com.cyvolio.shortvideo.view.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class VideoPublishBaseActivity extends BaseActivity {
    private static final String TAG = VideoPublishBaseActivity.class.getSimpleName();

    // 评论最大字数
    private static final int MAX_COUNT = 140;

    protected EditText inputEditText;
    protected TextView countIndicator;

    protected TextView topicView;
    protected Button publishButton;

    /**
     * onCreate requests finish when the subclass's init step leaves this null.
     */
    protected ShortVideo shortVideo;

    protected VideoFrameLayout videoContainer;
    // 视频展示
    protected ShortVideoItemView videoShowView;
    /**
     * Start offset for preview playback. A tap on the preview starts playing only while this is at
     * most 0 and the container has not started.
     */
    private long playPosition = 0;
    // 已选标签
    protected FlowLayout tagsLayout;
    // 开关按钮
    protected SlidingButton originCheckbox;
    protected SlidingButton watchableCheckbox;

    protected Handler handler;

    /**
     * Kept so a new mobile-data prompt first dismisses one that is still showing.
     */
    private CommonDialog mobileDialog;

    /**
     * Comes from the saved bundle or the "topic" intent extra, is appended to the input wrapped in
     * '#' signs, and is written back in onSaveInstanceState.
     */
    protected String topic;
    protected List<String> topics;
    /**
     * The first-run guide overlay. It stays null until showUploadGuide runs, and any text change
     * hides it.
     */
    protected FrameLayout popupView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_video;
    }

    protected abstract void onPublishClick(View v);

    protected abstract void onTagClick(View v, String tag);

    protected abstract void fetchTopics();

    protected abstract void initSubViews();

    /**
     * Called from onSaveInstanceState after the topic is stored and before super, so subclasses
     * write into the same bundle.
     */
    protected abstract void saveExtraState(Bundle bundle);

    /**
     * May return null, in which case isSwitchChecked reports false for both switches.
     */
    protected abstract VideoMiscConfig getMiscConfig();

    protected abstract void initWithIntent(Intent intent);

    /**
     * Receives the bundle that saveExtraState wrote into before the activity was recreated.
     */
    protected abstract void initWithBundle(Bundle bundle);

    /**
     * Payload handled by onEventMainThread. A null list leaves the tag row empty.
     */
    static class TopicListEvent {
        public List<String> topics;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 100 that carries data is used. Its "result"
        // extra is inserted at the cursor through insertText.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            insertText(data.getStringExtra("result"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        // Saved state is checked before the intent, so a recreated activity restores its own topic
        // rather than re-reading the extras.
        if (savedInstanceState != null) {
            topic = savedInstanceState.getString("topic");
            initWithBundle(savedInstanceState);
        } else if (getIntent() != null) {
            topic = getIntent().getStringExtra("topic");
            initWithIntent(getIntent());
        } else {
            finish();
        }

        if (shortVideo == null) {
            finish();
        }

        // Registration happens before initViews starts the background topic fetch, and onDestroy
        // unregisters the same instance.
        EventBus.getDefault().register(VideoPublishBaseActivity.this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread, so showTags can rebuild the tag views directly. A
     * later event replaces the earlier topics.
     */
    public void onEventMainThread(TopicListEvent event) {
        topics = event.topics;
        showTags(topics);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The layout may lack the container, so playback is stopped only when it was found.
        if (videoContainer != null) {
            videoContainer.stopPlaying();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleKeyboard(false);
            }
        }, 100);

    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isFirstEnter clears its flag on the first call, so the guide shows on the first
                // resume only. getPreferences keys the file by the concrete activity class, so
                // each subclass keeps its own flag.
                if (isFirstEnter()) {
                    showUploadGuide(inputEditText);
                }
            }
        }, 100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The topic is stored before the subclass adds its state and before super saves the view
        // hierarchy.
        outState.putString("topic", topic);

        saveExtraState(outState);

        super.onSaveInstanceState(outState);
    }

    private void initViews() {

        // Tag views show text already wrapped by wrapTopic, so a tap inserts "#tag#" at the cursor
        // before the subclass sees the click.
        tagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) ((TextView) v).getText();
                insertText(tag);
                VideoPublishBaseActivity.this.onTagClick(v, tag);
            }
        };

        tagsLayout = (FlowLayout) findViewById(R.id.tags);
        tagsLayout.setVisibility(View.GONE);

        topicView = (TextView) findViewById(R.id.topic);
        topicView.setClickable(true);
        // The topic view and the publish button both route to onPublishClick, which receives the
        // clicked view.
        topicView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPublishClick(v);
            }
        });

        publishButton = (Button) findViewById(R.id.publish);
        publishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPublishClick(v);
            }
        });

        countIndicator = (TextView) findViewById(R.id.count_indicator);
        // The indicator starts at the full limit, formatted into video_comment_limit.
        countIndicator.setText(String.format(getResources().getString(
                R.string.video_comment_limit), String.valueOf(MAX_COUNT)));

        inputEditText = (EditText) findViewById(R.id.input);
        // The length filter caps the input at MAX_COUNT characters. This also covers text added
        // through append or insertText, which is cut at the limit.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                MAX_COUNT)});
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only the Done action is consumed, after hiding the keyboard. Other actions
                // return false, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    consumed = true;
                }
                return consumed;
            }
        });


        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The remaining count is MAX_COUNT minus the full length, spaces included. For
                // example, 12 characters show 128.
                String charString = inputEditText.getText().toString();
                int length = charString.length();
                charString.trim();
                countIndicator.setText(String.format(getResources().getString(
                        R.string.video_comment_limit), String.valueOf(MAX_COUNT - length)));
                // Any edit dismisses the first-run guide if it is showing.
                if (popupView != null) {
                    popupView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A topic such as "travel" is appended as "#travel#".
        if (!TextUtils.isEmpty(topic)) {
            inputEditText.append(wrapTopic(topic));
        }

        // 短视频
        videoShowView = (ShortVideoItemView) findViewById(R.id.video_show);
        if (videoShowView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int padding = getResources().getDimensionPixelSize(R.dimen.publish_left_padding)
                    + getResources().getDimensionPixelSize(R.dimen.publish_right_padding);
            // The frame keeps a 16:9 ratio across the padded width. For example, a 1080 px screen
            // with 60 px of padding gives 1020 * 9 / 16 = 573.75, truncated to 573.
            int videoHeight = (int) ((displayMetrics.widthPixels - padding) * 9.0f / 16);
            videoShowView.setVideoFrameHeight(videoHeight);
            // Bound at position 0 in the Publish category, with sharing and operation views turned
            // off because this is only a preview.
            videoShowView.bind(shortVideo, 0, VideoListCategory.Publish, false);
            videoShowView.setShareEnabled(false);
            videoShowView.hideOperationViews();
            videoShowView.setVideoClickListener(new VideoListAdapter.OnVideoClickListener() {

                @Override
                public void onVideoClick(View view, int position, ShortVideo video, ShortVideoItemView videoView) {
                    // A tap starts playback only when nothing is playing and no offset has been
                    // set, so repeated taps do not restart it.
                    if (!videoContainer.isPlayStarted() && playPosition <= 0) {
                        playVideo(playPosition, video, videoShowView, true);
                    }
                }
            });
            videoShowView.setVideoRePlayListener(new VideoListAdapter.OnVideoReplayListener() {

                @Override
                public void onVideoReplay(View view, int position, ShortVideoItemView videoView) {
                    // Replay always restarts from 0 with the activity's own shortVideo, not the
                    // argument of the callback.
                    playVideo(0, shortVideo, videoShowView, true);
                }
            });
        }

        // 视频播放区域
        videoContainer = (VideoFrameLayout) findViewById(R.id.video_container_layout);
        if (videoContainer != null) {
            videoContainer.setCategory(VideoListCategory.Publish);
            videoContainer.setShareViewEnable(false);
            videoContainer.getVideoView().setFullscreenEnable(false);
            // Playback is stopped when the video ends, after the adapter's default handling runs.
            videoContainer.setPlayPageCallback(new VideoFrameLayout.PlayPageCallbackAdapter() {

                @Override
                public void onEnded() {
                    super.onEnded();
                    videoContainer.stopPlaying();
                }
            });
        }

        // 原创与仅粉丝可见开关
        originCheckbox = (SlidingButton) findViewById(R.id.origin_checkbox);
        watchableCheckbox = (SlidingButton) findViewById(R.id.watchable_checkbox);

        if (originCheckbox != null) {
            // Both switches start from getMiscConfig. The listener is attached after setChecked,
            // so this initial value does not reach onSwitchChanged.
            originCheckbox.setChecked(isSwitchChecked(originCheckbox));

            originCheckbox
                    .setOnPerformCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            onSwitchChanged(buttonView, isChecked);
                        }

                    });
        }

        if (watchableCheckbox != null) {
            watchableCheckbox.setChecked(isSwitchChecked(watchableCheckbox));

            watchableCheckbox
                    .setOnPerformCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            onSwitchChanged(buttonView, isChecked);
                        }
                    });
        }

        // Subclass views are set up only after every base view is bound, so subclasses can use
        // them. Topic loading starts after that.
        initSubViews();

        loadDataAsync();
    }

    /**
     * fetchTopics runs on BackgroundTask, off the thread that built the views. In this class,
     * topics reach the screen only through onEventMainThread.
     */
    private void loadDataAsync() {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                fetchTopics();
            }
        });
    }

    private void hideKeyboard() {
        toggleKeyboard(false);
    }

    /**
     * Only turning fans-only on is checked. If the fan threshold fails, the switch is set back to
     * false, while turning it off or toggling origin passes through.
     */
    protected void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        getMiscConfig();
        switch (buttonView.getId()) {
            case R.id.origin_checkbox:
                break;
            case R.id.watchable_checkbox:
                if (isChecked) {
                    boolean enabled = checkFansThreshold();
                    watchableCheckbox.setChecked(enabled);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps a switch id to its config flag. A null config or an unknown id gives false.
     */
    protected boolean isSwitchChecked(CompoundButton buttonView) {
        VideoMiscConfig config = getMiscConfig();
        if (config != null) {
            switch (buttonView.getId()) {
                case R.id.origin_checkbox:
                    return config.isOrigin();
                case R.id.watchable_checkbox:
                    return config.isOnlyToFans();
            }
        }

        return false;
    }

    // 粉丝数不少于 10 才能设为仅粉丝可见，否则弹出提示
    private boolean checkFansThreshold() {
        // A refresh is requested, then the fan count is read from the user info UserManager
        // returns, with a negative value treated as 0. For example, 7 fans shows the hint with a
        // need of 3 and returns false, while 10 or more returns true.
        UserInfoManager userInfoManager = UserInfoManager.getInstance(this);
        UserManager userManager = UserManager.getInstance(this);
        userInfoManager.refreshUserInfo(userManager.getUserId(), "mine");
        long count = userManager.getUserInfo().getFansCount();
        if (count < 0) {
            count = 0;
        }
        if (count >= 10) {
            return true;
        } else {
            showWatchableHintDialog(this, (int) (10 - count));
            return false;
        }
    }

    private void playVideo(long position, final ShortVideo video,
                           final ShortVideoItemView videoView, boolean fullscreen) {
        boolean isNetworkAvaliable = NetworkUtils.isNetworkAvailable(this);
        // Playback is refused only when the device is offline and the video has no local path. A
        // local file plays without a network.
        if (!isNetworkAvaliable && TextUtils.isEmpty(video.path)) {
            Toast.makeText(this, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        if (videoView == null) {
            return;
        }

        final Uri uri = Uri.parse(video.videoUrl);
        final String title = video.title;
        // Any current playback is stopped before one of the branches below may start a new one.
        videoContainer.stopPlaying();
        boolean isMobileConnected = NetworkUtils.isMobileNetwork(this);
        boolean isLocalVideo = !TextUtils.isEmpty(video.path);
        // On mobile data with a remote video, the confirmation dialog takes over when the tip is
        // enabled. With the tip off, playback starts only when fullscreen is true. Local files or
        // non-mobile networks play directly.
        if (isMobileConnected && !isLocalVideo) {
            boolean showTip = MobileDataConfig.isMobileTipEnabled();
            if (showTip) {
                showMobileNetworkDialog(videoView, uri, position, title);
            } else if (fullscreen) {
                videoContainer.playVideo(videoView, uri, position, title, -1, true);
            }
        } else {
            videoContainer.playVideo(videoView, uri, position, title, -1, true);
        }
    }

    private void showWatchableHintDialog(Context context, int need) {
        // The number of missing fans is formatted into video_publish_watchable_hint, for example 3
        // when the user has 7.
        CommonDialog dialog = new CommonDialog.DialogBuilder(context)
                .setMessage(context.getResources().getString(R.string.video_publish_watchable_hint, need))
                .setSingleButton(R.string.user_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Adds a full-screen overlay to the window's decor view, with the hint placed 30 dp below the
     * anchor's on-screen top-left corner. Tapping the overlay hides it, but it stays attached.
     */
    private void showUploadGuide(TextView anchorView) {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        popupView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.popup_upload_tip, null,
                false);
        popupView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        decorView.addView(popupView);
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupView.setVisibility(View.GONE);
            }
        });

        TextView tip = (TextView) popupView.findViewById(R.id.upload_guide_hint);
        tip.setVisibility(View.VISIBLE);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;

        float x = location[0];
        float y = location[1];
        float top = DimenUtil.dip2px(this, 30.0F) + y;
        float left = x;
        // The margins are applied only when the hint's layout params support them; otherwise the
        // hint keeps its inflated position.
        if (tip.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) tip.getLayoutParams()).topMargin = (int) top;
            ((ViewGroup.MarginLayoutParams) tip.getLayoutParams()).leftMargin = (int) left;
        }
    }

    private void showMobileNetworkDialog(final ShortVideoItemView videoView, final Uri uri,
                                         final long position,
                                         final String title) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        // A dialog that is still showing is dismissed before the new one is built, so only one
        // stays on screen.
        if (mobileDialog != null && mobileDialog.isShowing()) {
            mobileDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_checkbox, null,
                false);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setChecked(false);
        mobileDialog = builder.setTitle(R.string.mobile_network_dialog_title)
                .setMessage(R.string.mobile_network_dialog_tip)
                .setView(view)
                .setNegativeButton(R.string.mobile_network_dialog_cancle, null)
                .setPositiveButton(R.string.mobile_network_dialog_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ticking the box turns the mobile tip off for later plays. The box starts
                        // unticked.
                        if (checkBox.isChecked()) {
                            MobileDataConfig.setMobileTipEnabled(false);
                        }

                        // Confirming starts playback with false as the last argument, while the
                        // direct paths in playVideo pass true.
                        videoContainer.playVideo(videoView, uri, position,
                                title, -1, false);
                    }
                }).create();

        mobileDialog.show();
    }

    private void showTags(List<String> tags) {
        // Clearing first means each event replaces the tags rather than adding to them. A null
        // list leaves the row empty, and empty strings are skipped.
        tagsLayout.removeAllViews();

        if (tags != null) {
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag)) {
                    TextView tagView = (TextView) LayoutInflater.from(this).inflate(
                            R.layout.layout_publish_tags, null, false);
                    tagView.setText(wrapTopic(tag));
                    tagView.setOnClickListener(tagClickListener);
                    tagsLayout.addView(tagView);
                }
            }
        }

        tagsLayout.requestLayout();
    }

    /**
     * Does nothing while the input is null. Hiding uses the input's window token, and showing uses
     * an implicit request.
     */
    private void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputEditText != null) {
            if (!show) {
                imm.hideSoftInputFromWindow(inputEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * One listener is shared by every tag view and is created in initViews before any tags can be
     * shown.
     */
    protected View.OnClickListener tagClickListener;

    private void insertText(String text) {
        int index = inputEditText.getSelectionStart();
        Editable editable = inputEditText.getEditableText();
        // A negative selection, or a cursor at or past the end, appends the text. Otherwise it is
        // inserted at the cursor. For example, with 5 characters a cursor at 5 appends, and a
        // cursor at 2 inserts before the third character.
        if (index < 0 || index >= editable.length()) {
            editable.append(text);
        } else {
            editable.insert(index, text);
        }
    }

    /**
     * Reads the flag with a default of true, then always stores false, so only the first call
     * returns true.
     */
    private boolean isFirstEnter() {
        SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
        boolean isFirstEnter = p.getBoolean("VideoPublishFirstEnter", true);
        p.edit().putBoolean("VideoPublishFirstEnter", false).apply();
        return isFirstEnter;
    }

    /**
     * Wraps a topic in '#' on both sides, for example "music" becomes "#music#".
     */
    private String wrapTopic(String topic) {
        return new StringBuilder().append("#").append(topic).append("#").toString();
    }

}
