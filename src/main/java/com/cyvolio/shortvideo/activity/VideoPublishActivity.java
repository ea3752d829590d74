/*
 * Screen where the user writes a description for a video before publishing it. Launch data supply
 * a type: "local" with a file path, or "external" with a parsed-link response. If the matching
 * input is missing, the screen closes. initViews fills the text box from the topic, the file's
 * display name or the external title, loads a thumbnail, and starts a background fetch of hot
 * topics, whose result comes back as a TopicsEvent and is shown as tappable chips. Listener and
 * task classes call back into the package-private methods for reports, upload start, login check,
 * keyboard and popups. For external videos, the upload task is attached to UploadManager, and
 * startBackgroundUpload submits an upload at most once.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseResponse;
import com.cyvolio.shortvideo.model.ImageLoader;
import com.cyvolio.shortvideo.model.TopicUtils;
import com.cyvolio.shortvideo.provider.UploadItemDataUtils;
import com.cyvolio.shortvideo.provider.VideoItemDataUtils;
import com.cyvolio.shortvideo.provider.dao.UploadItem;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.report.ReportSender;
import com.cyvolio.shortvideo.report.event.PublishRequest;
import com.cyvolio.shortvideo.upload.UploadManager;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.DisplayUtils;
import com.cyvolio.shortvideo.utils.FileSizeUtils;
import com.cyvolio.shortvideo.utils.FileUtils;
import com.cyvolio.shortvideo.utils.GcidUtils;
import com.cyvolio.shortvideo.utils.LogUtils;
import com.cyvolio.shortvideo.utils.TaskExecutor;
import com.cyvolio.shortvideo.view.dialog.DialogBuilder;
import com.cyvolio.shortvideo.view.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPublishActivity extends BaseActivity {

    private static final String TAG = VideoPublishActivity.class.getSimpleName();
    /**
     * One listener instance is shared by every topic chip that showTopics creates.
     */
    private View.OnClickListener topicClickListener;
    private ActionBar actionBar;
    private FlowLayout topicLayout;
    EditText editPublish;
    /**
     * Shows the length message, formatted at start with the 140-character maximum.
     */
    TextView index;
    private TextView titleView;
    Button btnPublish;
    /**
     * Comes from the launch or saved state and is inserted into the text box as "#topic#".
     */
    private String topic;
    /**
     * type is either "local" or "external" and selects the branches in onCreate and initViews.
     * path is used only for local videos.
     */
    String path, type;
    /**
     * Filled by loadUploadState from the first database row matching path.
     */
    VideoItem videoItem;
    ImageView thumbView;
    private List<String> topics;
    /**
     * Required when type is "external". It is saved as a Serializable so it survives recreation.
     */
    VideoLinkParseResponse externalVideo;
    UploadManager uploader;
    /**
     * Created on the main thread in onCreate and used to delay ResumeCheckTask.
     */
    private Handler handler;
    /**
     * Becomes true on the first successful startBackgroundUpload call and is never reset, which
     * blocks any later submissions.
     */
    AtomicBoolean uploadStarted = new AtomicBoolean(false);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // path is written only when it is set. topic and type are saved even when null.
        if (this.path != null) {
            outState.putString("path", this.path);
        }
        outState.putString("topic", topic);
        outState.putString("type", type);
        if (externalVideo != null) {
            outState.putSerializable("external_video", externalVideo);
        }
        super.onSaveInstanceState(outState);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Restored values use the same keys that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
            topic = savedInstanceState.getString("topic");
            type = savedInstanceState.getString("type");
            externalVideo = (VideoLinkParseResponse) savedInstanceState.getSerializable("external_video");
        } else {
            if (getIntent() != null) {
                path = getIntent().getStringExtra("path");
                topic = getIntent().getStringExtra("topic");
                type = getIntent().getStringExtra("type");
                externalVideo = (VideoLinkParseResponse) getIntent().getSerializableExtra("external_video");
            } else {
                finish();
            }
        }

        // A local publish needs a file path and an external one needs the parse result. Without
        // them, the screen closes before registering with EventBus or building views.
        if (type.equals("local") && TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        if (type.equals("external") && externalVideo == null) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        initViews();
        uploader = UploadManager.getInstance(this);
        // Connects this screen to the existing upload task identified by the parse response's
        // taskId.
        if (type.equals("external")) {
            uploader.attachTask(externalVideo.taskId);
        }
    }

    /**
     * init views
     */
    private void initViews() {
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        topicClickListener = new TopicClickListener(this);
        topicLayout = (FlowLayout) findViewById(R.id.topic_select);
        topicLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.title_tips);
        titleView.setClickable(true);
        titleView.setOnClickListener(new TitleClickListener(this));
        btnPublish = (Button) findViewById(R.id.publish);
        // The publish button starts disabled.
        btnPublish.setEnabled(false);
        btnPublish.setOnClickListener(new PublishClickListener(this));
        index = (TextView) findViewById(R.id.index);
        index.setText(String.format(getResources().getString(R.string.publish_max_length), String.valueOf(140)));
        editPublish = (EditText) findViewById(R.id.content);
        // The 140-character LengthFilter matches the maximum shown in the counter text.
        editPublish.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        editPublish.setOnEditorActionListener(new EditorActionListener(this));
        editPublish.addTextChangedListener(new ContentTextWatcher(this));

        if (!TextUtils.isEmpty(topic)) {
            editPublish.append(wrapTopic(topic));
        }
        thumbView = (ImageView) findViewById(R.id.thumb);
        if (type.equals("local"))  {
            String fileName = getVideoFileName(path);
            // The file's display name becomes default text only when TopicUtils measures it at 5
            // or more. A missing file yields "", which never qualifies.
            if (TopicUtils.getTextLength(fileName) >= 5) {
                editPublish.append(fileName);
            }
            // Image files and videos use different loader calls. The video call passes "mp4" to
            // the loader.
            if (FileUtils.isImageFile(path)) {
                ImageLoader.getInstance(this).load(path, thumbView, R.drawable.placeholder_grey);
            } else {
                ImageLoader.getInstance(this).load(path, thumbView, "mp4", R.drawable.placeholder_grey);
            }
        }
        if (type.equals("external")) {
            if (!TextUtils.isEmpty(externalVideo.title)) {
                editPublish.append(externalVideo.title);
            }
            // the target is kept in the view's tag so it stays referenced while loading
            Target target;
            // If initViews runs again on the same view, the existing target is reused instead of
            // creating a second one.
            if (thumbView.getTag() == null) {
                target = new ThumbTarget(this);
                thumbView.setTag(target);
            } else {
                target = (Target) thumbView.getTag();
            }
            // The external screenshot URL is loaded into the target rather than directly into the
            // ImageView.
            ImageLoader.getInstance(this).load(externalVideo.screenUrl, R.drawable.placeholder_grey, false, target);
        }
        // Topics are fetched last, after topicLayout exists to receive them.
        fetchTopics();
    }


    /**
     * reports a publish request for a local video
     */
    final void publishLocalVideo(VideoItem item, String topic) {
        // report request
        ReportSender.send(this, new PublishRequest(UserManager.getInstance(this).getUserId(),
                item, topic, "next"));
    }


    /**
     * starts a background upload task for the external video, only once
     * @param topic
     */
    final void startBackgroundUpload(String topic) {
        // With no externalVideo, nothing runs. Otherwise the flag is set before submitting, so
        // repeated calls after the first do nothing.
        if (externalVideo != null && !uploadStarted.get()) {
            uploadStarted.set(true);
            TaskExecutor.execute(new UploadTask(this, topic));
        }
    }

    /**
     * 根据用户登录状态判断业务执行
     */
    final void checkLoginAndFinish() {
        UserManager userManager = UserManager.getInstance(this);
        // A signed-out user is sent to login and this screen stays open. A signed-in user returns
        // RESULT_OK and the screen closes.
        if (!userManager.isLoggedIn()) {
            DisplayUtils.showLogin(this);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
    /**
     * reports a publish request for an external video
     */
    void sendExternalPublish(VideoLinkParseResponse externalVideo,
                                     String topic) {
        // report request
        ReportSender.send(this, new PublishRequest(UserManager.getInstance(this).getUserId(),
                externalVideo.playUrl, externalVideo.source, topic,
                "next")
        );
    }

    /**
     * shows a dialog asking to confirm the upload of the given video
     */
    final void showUploadConfirmDialog(final Activity activity,
                                       final VideoItem videoItem, final String topic,
                                       final ConfirmCallback callback) {
        // The video's file size is formatted for display and placed into the dialog message.
        String muteSize = FileSizeUtils.formatSize(activity, videoItem.getFileSize());

        DialogBuilder builder = new DialogBuilder(activity);
        // Both buttons receive this activity and the topic. Only the confirm listener also
        // receives the caller's callback.
        builder.setTitle(R.string.dialog_title)
                .setMessage(String.format(activity.getResources().getString(R.string.dialog_txt), muteSize)).
                setPositiveButton(R.string.confirm, new ConfirmListener(this, callback, topic))
                .setNegativeButton(R.string.cancel, new CancelListener(this, topic)).create()
                .show();
    }


    /**
     * called once the local video item has been loaded
     */
    private void onLocalVideoLoaded(final VideoItem videoItem) {
        // no need to do something

    }



    private void onVideoItemReady(final VideoItem item, String topic) {
        // no need to do anything

    }

    final void onPublish(VideoItem item, String topic, String content) {
    }

    private void showTopics(List<String> topics) {
        // Old chips are removed first, so each TopicsEvent replaces the list instead of adding to
        // it.
        topicLayout.removeAllViews();
        if (topics != null) {
            for (String topic : topics) {
                // Empty topic strings are skipped. A null list leaves the layout empty.
                if (!TextUtils.isEmpty(topic)) {
                    TextView mTvTopic = (TextView) LayoutInflater.from(this).inflate(R.layout.topic_item, null, false);
                    mTvTopic.setText(wrapTopic(topic));
                    mTvTopic.setOnClickListener(topicClickListener);
                    topicLayout.addView(mTvTopic);
                }
            }
        }
        // Re-measures the flow layout after its children change.
        topicLayout.requestLayout();
    }

    /**
     * check if local video has been uploaded
     */
    private UploadItem uploadItem;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * give false to make IME hide, or true IME will be shown
     * @param shown
     */
    private void toggleKeyboard(boolean shown) {
        InputMethodManager imm = (InputMethodManager)this.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens before editPublish exists, because the window token and target view come
        // from it.
        if (editPublish != null) {
            if (!shown) {
                // HIDE_NOT_ALWAYS closes the keyboard unless it was explicitly forced open.
                imm.hideSoftInputFromWindow(editPublish.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                // SHOW_IMPLICIT requests the keyboard without forcing it.
                imm.showSoftInput(editPublish, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * hide IME
     */
    final void hideKeyboard() {
        toggleKeyboard(false);
    }

    final boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ResumeCheckTask runs 100 ms after every resume, through the main-thread Handler.
        handler.postDelayed(new ResumeCheckTask(this), 100L);
    }

    /**
     * The event arrives on the main thread. The list is kept in topics and the chips are redrawn.
     */
    public void onEventMainThread(TopicsEvent event) {
        topics = event.topics;
        showTopics(topics);
    }

    private String getVideoFileName(String path) {
        File file = new File(path);
        // A missing file gives "", and an existing file gives TopicUtils' display form of its
        // name.
        return file.exists()? TopicUtils.getDisplayName(file.getName()): "";
    }

    /**
     * inserts the text at the cursor, or appends it
     */
    final void insertTopic(String topic) {
        // The cursor position is read before editing.
        int cursorPosition = editPublish.getSelectionStart();
        Editable editable = editPublish.getEditableText();
        // A cursor inside the text inserts at that point. For example, text "abc" with the cursor
        // at 1 and "#x#" gives "a#x#bc". A cursor at the end or a negative one falls through to
        // append.
        if (cursorPosition >= 0 && cursorPosition < editable.length()) {
            editable.insert(cursorPosition, topic);
        } else {
            editable.append(topic);
        }
    }

    /**
     * Checks if a path has been uploaded within the last day.
     *
     * @return true if recently uploaded
     */
    final boolean isUploadedRecently() {
        if (uploadItem != null) {
            // 86400000 ms is 24 hours. An upload 2 hours ago gives 7,200,000, which is less than
            // 86,400,000, so the result is true.
            long duration = System.currentTimeMillis() - uploadItem.getUploadTime();
            return duration < 86400000L;
        } else {
            return false;
        }
    }


    /**
     * load upload state of the local video
     */
    final void loadUploadState() {

        // Both database lookups run on the calling thread.
        VideoItemDataUtils videoUtils = new VideoItemDataUtils(VideoItem.class);
        UploadItemDataUtils dataUtils = new UploadItemDataUtils(UploadItem.class);
        List<VideoItem> videoItemList = videoUtils.loadByPath(path);
        // When no row matches the path, the method logs and returns, leaving videoItem and
        // uploadItem as they were.
        if (videoItemList.isEmpty()) {
            LogUtils.debug(TAG, "something wrong happened, leave it be!");
            return;
        }
        videoItem = videoItemList.get(0);
        // A missing gcid is computed from the file and set on the loaded item object.
        if (TextUtils.isEmpty(videoItem.getGcid())) {
            String gcid = GcidUtils.compute(videoItem.getFileAbsolutePath());
            videoItem.setGcid(gcid);
        }
        // The upload record is looked up by gcid first, and by path only when that finds nothing.
        List<UploadItem> upload = dataUtils.loadByGcid(videoItem.getGcid());
        if (!upload.isEmpty()) {
            uploadItem = upload.get(0);
        } else {
            upload = dataUtils.loadByPath(path);
            if (!upload.isEmpty()) {
                uploadItem = upload.get(0);
            }
        }
        // Invoked only after videoItem, and uploadItem when found, are filled.
        onLocalVideoLoaded(videoItem);
    }

    /**
     * fetch hot topics
     */
    private void fetchTopics() {
        // Runs off the main thread. Its result arrives as the TopicsEvent handled by
        // onEventMainThread.
        TaskExecutor.execute(new FetchTopicsTask(this));
    }

    /**
     * check if this is first enter this page
     * @return
     */
    final boolean isFirstEnter() {
        // Uses this activity's private preferences file.
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        String key = "VideoPublishFirstEnter";
        // The first call ever returns true and writes false at once with a synchronous commit, so
        // every later call returns false.
        boolean result = sp.getBoolean(key, true);
        sp.edit().putBoolean(key, false).commit();
        return result;
    }

    private String wrapTopic(String topic) {
        // For example, "travel" becomes "#travel#".
        return "#" + topic + "#";
    }

    /**
     * shows the guide popup below the title tips
     */

    final void showTipPopup() {
        View contentView = View.inflate(this, R.layout.publish_guide_popup, null);
        // The last argument makes the popup non-focusable, so the editor keeps input focus.
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setAnimationStyle(2131296647);
        // With a background drawable set, touches outside the popup dismiss it.
        popup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(2131492902));
        popup.setBackgroundDrawable(dw);
        // The popup drops down under titleView, offset 30 pixels down.
        popup.showAsDropDown(titleView, 0, 30);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100 with RESULT_OK and non-null data, the "result" string extra is
        // taken as a topic.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String topic = data.getStringExtra("result");
                    // insert at the cursor
                    insertTopic(topic);
                }
            }
        }

    }
}
