/*
 * Lets the user preview an edited video project, swipe through filters or pick an MV effect over
 * it, then render it to a file, record that file as a local video and upload it. initEditor builds
 * the editor service, player, chooser mediators and gesture handling from projectUri. Tapping
 * publish when the workspace has no rendered file starts a render. onRenderTaskCompletion moves
 * the output into VIDEO_DIR, and processVideo stores the workspace, inserts a VideoItem and
 * reloads it on a background thread. loadVideoByPath then posts VideoLoadedEvent, whose
 * main-thread handler clicks publish again, and this time the upload branch runs. publishPending
 * blocks a second render until that event or a failure clears it, and the lifecycle callbacks pass
 * start/resume/pause/stop to the editor session and service in matching pairs.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.effect.EditorService;
import com.duanqu.qupai.effect.EditorServiceFactory;
import com.duanqu.qupai.effect.EditorUIConfig;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.Player;
import com.duanqu.qupai.effect.RenderEditService;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupai.media.android.ProjectPlayer;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIEditorPageProxy;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.render.RenderConfImpl;
import com.duanqu.qupai.render.RenderTaskManager;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupaiui.editor.CaptionChooserMediator;
import com.duanqu.qupaiui.editor.EditParticipant;
import com.duanqu.qupaiui.editor.EditorAction;
import com.duanqu.qupaiui.editor.EditorSession;
import com.duanqu.qupaiui.editor.MVChooserMediator;
import com.duanqu.qupaiui.editor.EditorOverlayUIManager;
import com.duanqu.qupaiui.editor.VideoScaleHelper;
import com.duanqu.qupaiui.editor.download.ServerResourceManager;
import com.duanqu.qupaiui.editor.VideoEditBean;
import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.stat.ActivityLauncher;
import com.cyvolio.shortvideo.stat.event.PublishRequest;
import com.cyvolio.shortvideo.stat.event.PreviewRequest;
import com.cyvolio.shortvideo.stat.event.ChooserRequest;
import com.cyvolio.shortvideo.stat.event.RenderStatusRequest;
import com.cyvolio.shortvideo.fragment.VideoEditMiscFragment;
import com.cyvolio.shortvideo.fragment.VideoEditThumb2Fragment;
import com.cyvolio.shortvideo.fragment.VideoEditTitleFragment;
import com.cyvolio.shortvideo.model.MobileDataConfig;
import com.cyvolio.shortvideo.provider.UploadItemDataUtils;
import com.cyvolio.shortvideo.provider.VideoItemDataUtils;
import com.cyvolio.shortvideo.provider.dao.UploadItem;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.provider.dao.scan.AppInfo;
import com.cyvolio.shortvideo.provider.dao.scan.AppScanConfig;
import com.cyvolio.shortvideo.upload.VideoCategory;
import com.cyvolio.shortvideo.upload.VideoMiscConfig;
import com.cyvolio.shortvideo.upload.VideoWorkSpaceManager;
import com.cyvolio.shortvideo.upload.UploadManager;
import com.cyvolio.shortvideo.upload.VideoWorkSpace;
import com.cyvolio.shortvideo.upload.scan.AppScanManager;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.FileSizeFormatter;
import com.cyvolio.shortvideo.utils.GcidUtil;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.utils.TextCleaner;
import com.cyvolio.shortvideo.utils.ToastUtils;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.VideoSliceConfig;
import com.cyvolio.shortvideo.video.filter.FilterChooserMediator;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;
import com.cyvolio.shortvideo.view.dialog.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity is its own listener for editor page changes, player progress and render task
 * progress, completion and errors, so all of those callbacks land on the main UI state held here.
 */
public class VideoPublishLocal3Activity extends VideoPublishBase2Activity
        implements OnRenderChangeListener, ProjectPlayer.OnProgressCallback, RenderTaskManager.OnRenderTaskListener {
    ///////////////////////////////////////////////////////////////////////////
    // events
    ///////////////////////////////////////////////////////////////////////////

    public static class RefreshEvent {
    }

    /**
     * Posted by loadVideoByPath once the record for the rendered file has been read back; its
     * handler resumes the publish that started the render.
     */
    public static class VideoLoadedEvent {
    }

    /**
     * Called with true only from the positive button of the mobile-data dialog; the negative
     * button never calls it, so cancelling skips the upload.
     */
    public interface UploadConfirmListener {
        void onConfirm(boolean confirm);
    }

    ///////////////////////////////////////////////////////////////////////////
    // static properties
    ///////////////////////////////////////////////////////////////////////////
    private static final String TAG2 = VideoPublishLocal3Activity.class.getSimpleName();

    /**
     * Rendered output is renamed into this directory under a millisecond-timestamp name.
     * ensureVideoDir uses mkdir, which creates only the last level, so AppConfig.STORAGE_DIR must
     * already exist.
     */
    private static final String VIDEO_DIR = AppConfig.STORAGE_DIR + "/video";
    private UploadManager uploadManager;

    // ---- views ----
    private SurfaceView surfaceView;
    protected TextView filterNameView;
    protected LinearLayout bottomOpbar;
    protected FrameLayout effectChooserContainer;
    protected TextView mvButton;
    protected FrameLayout filterContainer;
    private LinearLayout scrollTipsLayout;
    private LoadingDialog progressDialog;
    private FilterChooserMediator filterMediator;
    private MVChooserMediator mvMediator;
    private EditorOverlayUIManager overlayManager;

    // ---- data ----
    protected VideoWorkSpace workspace;
    /**
     * Set true in onResume before its onRenderChange call so that call reaches the player, and
     * false in onPause so render changes while paused only switch the active part.
     */
    private boolean resumed = false;
    /**
     * Set through getAndSet on publish so only one render runs at a time. It is cleared by
     * VideoLoadedEvent, by onRenderTaskError, or when the rendered file cannot be renamed.
     */
    private AtomicBoolean publishPending = new AtomicBoolean(false);
    /**
     * Bright-screen lock, held only between onResume and onPause through setBottomBarVisible.
     */
    private PowerManager.WakeLock wakeLock;
    private Long userId;
    /**
     * Always wraps inside [0, filterCount). Index 0 counts as no filter for
     * workspace.setFilterUsed, and picking an MV resets it to 0.
     */
    private int filterIndex;
    /**
     * Limits a drag to one filter step: set when a scroll changes the filter, cleared on the next
     * onDown.
     */
    private boolean gestureHandled;

    /**
     * Makes the PreviewRequest report fire at most once per activity instance.
     */
    private AtomicBoolean editorOpened = new AtomicBoolean(false);

    /**
     * Runs on a background task because saveLocalVideo hashes the whole file for its gcid and
     * writes to the database. The order matters: the workspace is stored under the new path, then
     * the record is inserted, then loadVideoByPath reads that same record back by path.
     */
    private void processVideo(final long duration, final String path) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                workspace.setVideoPath(path);
                VideoWorkSpaceManager.getInstance(VideoPublishLocal3Activity.this).putWorkSpace(path, workspace);
                saveLocalVideo(path, duration);
                loadVideoByPath(path);//此处主要为了更新uploadItem状态和videoItem
            }
        });
    }
    ///////////////////////////////////////////////////////////////////////////
    // internal functions
    ///////////////////////////////////////////////////////////////////////////

    private void showDataConsumptionDialog(Activity activity, final VideoItem item, final String title, final String topic, final UploadConfirmListener listener) {
        // The positive button calls the listener with true, which starts the upload, and then
        // onDataReady. The negative button calls only onDataReady, so nothing is uploaded.
        String size = FileSizeFormatter.format(activity, item.getFileSize());
        new CommonDialog.DialogBuilder(activity)
                .setTitle(R.string.video_data_consumption_dialog_title)
                .setMessage(String.format(activity.getResources().getString(R.string.video_data_consumption_dialog_message), size))
                .setPositiveButton(R.string.video_data_consumption_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm(true);
                        }
                        onDataReady(videoItem, topic + title, "upload");

                    }
                })
                .setNegativeButton(R.string.video_data_consumption_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDataReady(videoItem, topic + title, "cancel");
                    }
                })
                .create()
                .show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_publish_local;
    }

    @Override
    protected void readVideoFromIntent(Intent data) {
        // initEditor and startRender both call getPath on projectUri, so the intent must carry the
        // project extra.
        shortVideo = (ShortVideo) data.getSerializableExtra("short_video");
        projectUri = (Uri) data.getParcelableExtra("project");
        if (shortVideo != null) {
        }
    }

    @Override
    protected void restoreVideo(Bundle savedInstanceState) {
        // Reads the same keys that saveState writes.
        shortVideo = (ShortVideo) savedInstanceState.getSerializable("short_video");
        projectUri = (Uri) savedInstanceState.getParcelable("project");
        if (shortVideo != null) {
        }
    }

    @Override
    protected void onViewClicked(View view) {
        int id = view.getId();
        switch (id) {
            // Hides the scroll tip and stores the flag, so initPlayer keeps the tip hidden on
            // later launches.
            case R.id.known:
                scrollTipsLayout.setVisibility(View.GONE);
                MobileDataConfig.setShowScrollTips(false);
                break;
            case R.id.publish:
                // A null topic or title becomes empty so the concatenation below never contains
                // null. A non-empty topic is wrapped only if it is not wrapped already, so it is
                // never wrapped twice.
                topic = topic == null ? "" : topic;
                if (!TextUtils.isEmpty(topic) && !isWrappedTopic(topic)) {
                    topic = wrapTopic(topic);
                }
                title = title == null ? "" : title;
                // The cleaned topic+title is the report title, and on mobile data it is also the
                // upload text.
                final String text = TextCleaner.clean(topic + title);
                // No rendered file yet, so the video is rendered first. The player is stopped and
                // the project saved before startRender, which reads the saved project file back.
                // The publish itself finishes when VideoLoadedEvent calls this method again.
                if (!fileExists(workspace.getVideoPath())) {
                    if (!publishPending.getAndSet(true)) {
                        player.stop();
                        editorService.saveProject(UIMode.EDITOR);
                        editorSession.onStop();
                        startRender();
                        // If startRender could not read the project it has already called
                        // onRenderTaskError and left project null, so the dialog stays hidden.
                        setRenderProgressVisible(null != project);
                    }
                } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                } else {
                    // videoItem stays null if loadVideoByPath found no record; publish then does
                    // nothing.
                    if (null != videoItem) {
                        //视频上传
                        postPublishEvent(videoItem, text);
                        // The origin and fans-only choices are copied into the workspace as 1/0
                        // before uploading.
                        workspace.setOrigin(miscConfig.isOrigin() ? 1 : 0);
                        workspace.setOnlyToFans(miscConfig.isOnlyToFans() ? 1 : 0);
                        // On mobile data the upload waits for the user's confirmation. Otherwise
                        // it starts at once through the overload that takes title and topic
                        // without the cleaned text.
                        if (NetworkUtils.isMobileNetwork(getApplicationContext())) {
                            showDataConsumptionDialog(this, videoItem, title, topic, new UploadConfirmListener() {
                                @Override
                                public void onConfirm(boolean confirm) {
                                    if (confirm) {
                                        uploadManager.upload(videoItem, text, title, topic, true);
                                        ToastUtils.show(getApplicationContext(), R.string.uploading_video);
                                        finishOrLogin();
                                    }
                                }
                            });
                        } else {
                            uploadManager.upload(videoItem, title, topic);
                            ToastUtils.show(getApplicationContext(), R.string.uploading_video);
                            finishOrLogin();
                        }
                    }
                }
                break;
        }
    }

    /**
     * The report source is "shoot" when the field videoItem has the package name given by the
     * VideoCategory.cn_sybedor_android constant, and "next" otherwise. The check reads the field,
     * not the item parameter.
     */
    protected void postPublishEvent(final VideoItem item, String title) {
        int is_source = miscConfig.isOrigin() ? 1 : 0;
        int is_only_to_fans = miscConfig.isOnlyToFans() ? 1 : 0;
        String set_miaopai = workspace.isShareToMiaopai() ? "" : "";
        String set_wechat = workspace.isShareToWechat() ? "" : "";
        String set_qq = workspace.isShareToQq() ? "" : "";
        if (null != videoItem && !TextUtils.isEmpty(videoItem.getPackageName()) && videoItem.getPackageName().equals(VideoCategory.cn_sybedor_android.getName())) {
            ActivityLauncher.report(this, new PublishRequest(
                    userId, item, title, "shoot", String.valueOf(is_source), String.valueOf(is_only_to_fans), set_miaopai, set_wechat, set_qq, this.title, unwrapTopic(topic)));
        } else {
            ActivityLauncher.report(this, new PublishRequest(
                    userId, item, title, "next", String.valueOf(is_source), String.valueOf(is_only_to_fans), set_miaopai, set_wechat, set_qq, this.title, unwrapTopic(topic)));
        }
    }

    @Override
    protected Fragment createFragment(int what) {
        // Returns null for any request code not listed here.
        Fragment f = null;
        switch (what) {
            case TITLE_REQUEST_TITLE:
                f = VideoEditTitleFragment.newTopicInstance(unwrapTopic(topic), "", "", what);
                break;
            case TITLE_EDIT_REQUEST_CODE:
                // Closes an open effect chooser before the title editor is shown.
                setupViews();
                f = VideoEditTitleFragment.newPublishInstance(title, "", "", what);
                break;
            case THUMB_CHANGE_REQUEST_CODE:
                // Opens on the current thumbnail index, or 0 if there is no workspace.
                f = VideoEditThumb2Fragment.newInstance(projectUri, what, workspace != null ? workspace.getThumbIndex() : 0);
                break;
            case PERMISSION_REQUEST_CODE: {
                // The fragment edits a copy, so miscConfig changes only when a result with code 2
                // replaces it in onFragmentResult.
                VideoMiscConfig bakConfig = VideoMiscConfig.copy(miscConfig);
                f = VideoEditMiscFragment.newInstance(shortVideo, bakConfig, what);
                break;
            }
        }
        return f;
    }

    @Override
    protected void saveState(Bundle outState) {
        // Null values are skipped; restoreVideo then reads null for them.
        if (shortVideo != null) {
            outState.putSerializable("short_video", shortVideo);
        }
        if (projectUri != null) {
            outState.putParcelable("project", projectUri);
        }
    }

    @Override
    protected void initPlayer() {
        // Only binds views and the scroll tip. initEditor and setupViews use these views, so they
        // must be bound before either runs.
        bottomOpbar = (LinearLayout) findViewById(R.id.bottom_opbar);
        effectChooserContainer = (FrameLayout) findViewById(R.id.effect_chooser_container);
        mvButton = (TextView) findViewById(R.id.mv);
        filterContainer = (FrameLayout) findViewById(R.id.filter);
        filterNameView = (TextView) findViewById(R.id.filterName);
        scrollTipsLayout = (LinearLayout) findViewById(R.id.horizontal_scroll_tips);
        TextView known = (TextView) findViewById(R.id.known);
        // The tip keeps showing until the user taps the known button.
        if (MobileDataConfig.shouldShowScrollTips()) {
            scrollTipsLayout.setVisibility(View.VISIBLE);
            scrollTipsLayout.setOnClickListener(this);
            known.setOnClickListener(this);
        } else {
            scrollTipsLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void loadData() {
        // Default misc settings, replaced later by the results from the misc fragment or activity.
        miscConfig = new VideoMiscConfig("", true, false, "");
    }

    /**
     * Closes the effect chooser and brings the bottom bar back; does nothing if the chooser is
     * already hidden.
     */
    protected void setupViews() {
        if (effectChooserContainer.getVisibility() == View.VISIBLE) {
            bottomOpbar.setVisibility(View.VISIBLE);
            effectChooserContainer.setVisibility(View.GONE);
        }
    }

    /**
     * True exactly while the effect chooser is visible. Back presses and filter swipes use it to
     * defer to the chooser.
     */
    protected boolean loadDataInBackground() {
        return effectChooserContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Result code 2 means the fragment accepted its changes. The thumbnail index, total and
        // time are copied into the workspace and marked changed.
        if (requestCode == THUMB_CHANGE_REQUEST_CODE && resultCode == 2 && data != null) {
            VideoSliceConfig config = (VideoSliceConfig) data.getSerializableExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG);
            workspace.setThumbIndex(config.getIndex());
            workspace.setThumbTotal(config.getTotal());
            workspace.setThumbTime((long) config.getTime());
            workspace.setThumbChanged(true);
        }

        if (requestCode == PERMISSION_REQUEST_CODE && resultCode == 2 && data != null) {
            miscConfig = (VideoMiscConfig) data.getSerializableExtra(VideoMiscConfig.VIDEO_MISC_CONFIG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same handling as onFragmentResult, but for results coming back through an activity with
        // RESULT_OK.
        if (requestCode == THUMB_CHANGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            VideoSliceConfig config = (VideoSliceConfig) data.getSerializableExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG);
            workspace.setThumbIndex(config.getIndex());
            workspace.setThumbTotal(config.getTotal());
            workspace.setThumbTime((long) config.getTime());
            workspace.setThumbChanged(true);
        }

        if (requestCode == PERMISSION_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            miscConfig = (VideoMiscConfig) data.getSerializableExtra(VideoMiscConfig.VIDEO_MISC_CONFIG);
        }
        // Request code 2 returns a video path and a duration (0 if absent). The path is made
        // absolute and goes through the same processVideo path as rendered output.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            long duration = data.getLongExtra("duration", 0l);
            String path_temp =  data.getStringExtra("path");
            final String path = new File(path_temp).getAbsolutePath();
            processVideo(duration, path);
        }
    }

    @Override
    public void onBackPressed() {
        // With the chooser open, the first back press only closes it.
        if (loadDataInBackground()) {
            setupViews();
        } else {
            super.onBackPressed();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // life cycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for the whole activity; the wake lock is held only while resumed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        uploadManager = UploadManager.getInstance(this);
        // The local workspace is fetched under an empty key and its title reset. processVideo
        // later stores it under the real video path.
        workspace = VideoWorkSpaceManager.getInstance(this).getWorkSpace("", VideoWorkSpaceManager.VideoType.local);
        workspace.setTitle("");
        userId = UserManager.getInstance(VideoPublishLocal3Activity.this).getUserId();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here, but acquired only in onResume through setBottomBarVisible(true).
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG2);

        // Runs after workspace is assigned, since the MV click and swipe callbacks built there
        // write to it.
        initEditor();
    }

    @Override
    protected void onDestroy() {
        // The editor service is torn down before the base class destroys the activity.
        editorService.onDestroy();
        super.onDestroy();
    }

    public void onEventMainThread(VideoLoadedEvent event) {

        // By now processVideo has set the workspace path to an existing file, so the click below
        // takes the network/upload branch instead of rendering again. publishPending is cleared
        // only afterwards.
        setRenderProgressVisible(false);
        onViewClicked(publishButton);
        publishPending.set(false);
    }

    public void onEventMainThread(RefreshEvent event) {
    }

    @Override
    protected void onPause() {
        // Releases the wake lock; the steps below undo onResume's editor and asset connections.
        setBottomBarVisible(false);
        resumed = false;
        editorSession.onPause();
        editorService.onPause();
        assetRepositoryClient.disconnect();
        editorAction.onPause();
        super.onPause();
    }

    @Override
    public void onProgress(ProjectPlayer player, long time) {

    }

    @Override
    public void onRenderChange(RenderEditService client) {
        // Nothing happens until the render is ready. The active editor part is switched even while
        // paused, but the player is touched only when resumed.
        if (!client.isRenderReady()) {
            return;
        }
        UIEditorPage page = client.getActiveRenderMode();
        showFragment(page.index());

        if (!resumed) {

            // fragment is not resumed, we ignoring this event
            Log.w(TAG2, "fragment is not resumed, ignoring project client change event");
            return;
        }

        player.updatePlayer();

        // For overlay pages a stopped player is started and, 100 ms later, stopped at the timeline
        // position, so the frame under the overlay is shown. For example 2500 ms becomes
        // stopAt(2.5f). Other pages restart playback from 0.
        if (UIEditorPageProxy.isOverlayPage(page)) {
            if (player.isVideoPlayStopped()) {
                player.start();
                surfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float sec = (float) editorService.getTimelineEditService().getTimelineProgress() / 1000.0f;
                        player.stopAt(sec);
                    }
                }, 100);
            }
        } else {
            player.startAt(0);
        }
    }

    @Override
    public void onRenderTaskCompletion(long elapse) {
        // Duration is converted from nanoseconds to milliseconds; for example 8,000,000,000 ns
        // gives 8000.
        progressDialog.setProgress(100);
        player.start();
        ActivityLauncher.report(this, new RenderStatusRequest(""));
        long duration = project.getDurationNano()/ 1000000;
        // The name is the current epoch milliseconds, with no extension.
        outputPath = VIDEO_DIR + File.separator + new Date().getTime() + "";
        File file = new File(renderConfig.getRenderOutputFilePath());
        // renameTo returns false on failure, for example across file systems. The failure branch
        // resets the same state as onRenderTaskError. On success publishPending stays set until
        // VideoLoadedEvent.
        if(file.renameTo(new File(outputPath))) {
            processVideo(duration, new File(outputPath).getAbsolutePath());
        } else {
            publishPending.set(false);
            setRenderProgressVisible(false);
            ToastUtils.show(VideoPublishLocal3Activity.this, getResources().getString(R.string.video_publish_render_error));
            ActivityLauncher.report(this, new RenderStatusRequest(""));
        }

    }

    /**
     * Set only when a render completes.
     */
    String outputPath;
    @Override
    public void onRenderTaskError(LicenseMessage error) {
        // Also called with null by startRender when the project file cannot be read; the argument
        // is not used.
        publishPending.set(false);
        setRenderProgressVisible(false);
        player.start();
        ToastUtils.show(VideoPublishLocal3Activity.this, getResources().getString(R.string.video_publish_render_error));
        ActivityLauncher.report(this, new RenderStatusRequest(""));
    }

    @Override
    public void onRenderTaskProgress(int progress) {
        // Relies on the dialog created by setRenderProgressVisible(true) right after the render
        // starts.
        progressDialog.setProgress(progress);
    }

    @Override
    protected void onResume() {
        // resumed is set before onRenderChange so the initial sync reaches the player;
        // setBottomBarVisible(true) then acquires the wake lock.
        super.onResume();
        assetRepositoryClient.connect();
        resumed = true;
        editorService.onResume();
        onRenderChange(editorService.getRenderEditService());
        editorSession.onResume();
        editorAction.onResume();
        setBottomBarVisible(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The unique variant keeps repeated onStart calls from registering the listener twice.
        editorService.addOnRenderChangeListenerUnique(this);
        editorService.onStart();
        editorSession.onStart();
    }

    @Override
    protected void onStop() {
		// Mirrors onStart in reverse order: session first, then service.
		editorSession.onStop();
		editorService.onStop();
        super.onStop();
    }

    ///////////////////////////////////////////////////////////////////////////
    // private functions
    ///////////////////////////////////////////////////////////////////////////

    private void fillVideoItem(VideoItem videoItem, File videoFile, String appName, String appPackage, long duration) {
        // The gcid is computed over the whole file, one reason callers run this off the main
        // thread.
        videoItem.setAppName(appName);
        videoItem.setFileAbsolutePath(videoFile.getAbsolutePath());
        videoItem.setFileName(videoFile.getName());
        videoItem.setFileSize(videoFile.length());
        videoItem.setGcid(GcidUtil.calculate(videoFile.getAbsolutePath()));
        videoItem.setModifyTime(videoFile.lastModified());
        videoItem.setDuration(duration);
        videoItem.setPackageName(appPackage);
    }

    private void onDataReady(VideoItem videoItem, String text, String action) {
    }

    /**
     * The app name comes from a scanned app whose config matches the video's parent folder, and
     * otherwise from this app's own label through formatLabel. The package name is always this
     * app's. A new record is inserted each call.
     */
    private void saveLocalVideo(String videoPath, long duration) {
        String appName = "";
        String appPackage;
        AppScanManager scanManager = AppScanManager.getInstance(this);
        File videoFile = new File(videoPath);
        File folder = videoFile.getParentFile();
        AppScanConfig config = null;
        if (folder != null) {
            config = scanManager.getConfigByPath(folder.getAbsolutePath());
        }

        AppInfo info = null;
        if (config != null) {
            info = scanManager.getAppInfo(config.getAppId());
        }
        if (info != null) {
            appName = info.getAppName();

        } else {
            // no matching scanned app, use this app's own label
            PackageManager pm = getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
                String label = packageInfo.applicationInfo.loadLabel(pm).toString();
                appName = formatLabel(label);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Covers a failed label lookup or a scanned app with no name.
        if (TextUtils.isEmpty(appName)) {
            appName = formatLabel("");
        }

        appPackage = getPackageName();

        VideoItem videoItem = new VideoItem();
        fillVideoItem(videoItem, videoFile, appName, appPackage, duration);
        VideoItemDataUtils videoItemDataUtils = new VideoItemDataUtils(VideoItem.class);
        videoItemDataUtils.insert(videoItem);
    }

    /**
     * Only drives the wake lock. The isHeld checks keep acquire and release paired, since wake
     * locks are reference-counted by default.
     */
    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Any showing dialog is dismissed first, so showing twice never stacks dialogs. progressDialog
     * keeps its last value, so later progress calls still have a target.
     */
    private void setRenderProgressVisible(boolean visible) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (visible) {
            progressDialog = LoadingDialog.show(this,
                    getResources().getString(R.string.file_rendering), false,
                    null);
        }
    }

    /**
     * Sets the render mode, then moves the active flag between the session's parts. If the page is
     * already active nothing changes. With none active (-1) only the new part is activated.
     * Otherwise, for example current 2 and page 5, part 2 is deactivated and part 5 activated.
     */
    private void showFragment(int page) {

        editorService.getRenderEditService().setActiveRenderMode(UIEditorPage.get(page));


        int current = editorSession.getCurrentActiveIndex();

        if (page == current) {
            // do nothing
        } else
        if (current == -1) {
            editorSession.setCurrentActiveIndex(page);
            editorSession.getCurentActivePart().setActive(true);

        } else {
            editorSession.getCurentActivePart().setActive(false);
            editorSession.setCurrentActiveIndex(page);
            editorSession.getCurentActivePart().setActive(true);
        }
    }

    private boolean fileExists(String fileName) {
        // Null or empty names count as missing.
        return !TextUtils.isEmpty(fileName) && new File(fileName).exists();
    }

    /**
     * Takes the first record for the path and computes its gcid in memory if it is missing. The
     * matching upload is looked up by gcid first, then by path, and uploadItem is kept as it was
     * if neither is found. VideoLoadedEvent is posted only when a record exists.
     */
    private void loadVideoByPath(final String filePath) {
        videoPath = filePath;
        VideoItemDataUtils videoItemDataUtils = new VideoItemDataUtils(VideoItem.class);
        UploadItemDataUtils uploadItemDataUtils = new UploadItemDataUtils(UploadItem.class);
        List<VideoItem> videoItems = videoItemDataUtils.loadByPath(videoPath);

        if (!videoItems.isEmpty()) {
            videoItem = videoItems.get(0);
            List<UploadItem> uploadItems = null;
            if (TextUtils.isEmpty(videoItem.getGcid())) {
                videoItem.setGcid(GcidUtil.calculate(videoItem.getFileAbsolutePath()));
            }
            if (!TextUtils.isEmpty(videoItem.getGcid())) {
                uploadItems = uploadItemDataUtils.loadByGcid(videoItem.getGcid());
            }
            if (uploadItems == null || uploadItems.isEmpty()) {
                uploadItems = uploadItemDataUtils.loadByPath(videoPath);
                if(uploadItems==null || uploadItems.isEmpty()){
                    //不修改uploadItem的状态
                }else{
                    uploadItem = uploadItems.get(0);
                }
            } else {
                uploadItem = uploadItems.get(0);
            }
            bindVideoItem(videoItem);
            EventBus.getDefault().post(new VideoLoadedEvent());
        } else {
            Logger.log(TAG2, "something wrong happened, leave it be!");
        }
    }

    private void bindVideoItem(VideoItem videoItem) {
    }

    private String formatLabel(String appName) {
        return String.format("", appName, appName);
    }

    /**
     * A logged-out user is sent to login and the activity stays open; otherwise it finishes with
     * RESULT_OK.
     */
    private void finishOrLogin() {
        if (!UserManager.getInstance(this).isLoggedIn()) {
            DensityUtil.startLogin(this);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // edit module
    ///////////////////////////////////////////////////////////////////////////
    private EditorSession editorSession;
    /**
     * Taken from editorService in initEditor and shared by playback, the overlay manager and
     * render callbacks.
     */
    private Player player;
    private RenderTaskManager renderTaskManager;
    /**
     * Comes from the intent or saved state; its path points to the project file that is edited and
     * rendered.
     */
    private Uri projectUri;
    private EditorAction editorAction;
    private RenderConfImpl renderConfig;
    private VideoSessionClient sessionClient;
    private EditorService editorService;
    private AssetRepository assetRepository;
    private VideoSessionCreateInfo sessionCreateInfo;
    private StageHost stageHost;
    private Project project;
    private AssetRepositoryClient assetRepositoryClient;
    private RecyclerView mvList;
    /**
     * Only doUseAsset and doScrollTo do anything; the other executor hooks are empty.
     */
    private final EditorAction.Executor editorExecutor = new EditorAction.Executor() {
        @Override
        public void doDownload(int type, int faild) {

        }

        @Override
        public void doStartDubbing(boolean start) {

        }

        @Override
        public void doSwitchPage(UIEditorPage page) {

        }

        @Override
        public void doUseAsset(int type, int id, boolean notify) {
            // Negative ids are ignored. Type 2 is resolved through the repository and applied by
            // effect service 1. Type 7 uses its own service with notify. Types 3 and 9 share
            // service 3, and any other type is ignored.
            if (id >= 0) {
                AssetID assetID = new AssetID(type, id);
                switch (type) {
                    case 2: {
                        EffectService service = editorService.getEffectUseService(1);
                        service.useEffect(assetRepository.resolveAsset(assetID));
                        break;
                    }

                    case 7: {
                        editorService.getEffectUseService(type).useEffect(assetID, notify);
                        break;
                    }
                    case 3:
                    case 9: {
                        editorService.getEffectUseService(3).useEffect(assetID, notify);
                        break;
                    }
                }
            }
        }

        @Override
        public void doScrollTo(AssetID id) {
            UIEditorPage page;
            // Only types 7 and 3 map to a page; the null check covers pages with no registered
            // part.
            switch (id.type) {
                case 7:
                    page = UIEditorPage.MV;
                    break;
                case 3:
                    page = UIEditorPage.AUDIO_MIX;
                    break;

                default:
                    return;
            }
            EditParticipant editor = editorSession.getPart(page.index());
            if (editor != null)
                editor.scrollTo(id);
        }

        @Override
        public void doScrollToGroup(int type, int fid) {

        }
    };


    /**
     * Loads the server MV list in the background; the list is handed to mvMediator on the main
     * thread only if it is non-empty and the mediator exists.
     */
    class MvListLoader extends AsyncTask<Void, Void, List<VideoEditBean>> {


        @Override
        protected List<VideoEditBean> doInBackground(Void... params) {
            return loadMvList(params);
        }

        @Override
        protected void onPostExecute(List<VideoEditBean> editBeen) {
            onMvListLoaded(editBeen);
        }

        protected List<VideoEditBean> loadMvList(Void... params) {
            return ServerResourceManager.getInstance(getApplicationContext()).loadServerMVList(0.5625F);
        }

        protected void onMvListLoaded(List<VideoEditBean> mvList) {
            if (mvList != null && mvList.size() > 0 && mvMediator != null) {
                mvMediator.setDownloadMVAsset(mvList);
            }
        }
    }

    /**
     * The steps depend on each other in order. The session client supplies the assets and options,
     * the UI config and project path build the editor service, the player and render service come
     * from that service, and the mediators need both the service and the session.
     */
    private void initEditor() {
        sessionClient = new VideoSessionClientFactoryImpl().createSessionClient(this, null);
        sessionClient.createWorkspace(this);
        editorAction = new EditorAction(editorExecutor);
        assetRepository = sessionClient.getAssetRepository();
        sessionCreateInfo = sessionClient.getCreateInfo();
        // This local String shadows the projectUri field and holds the project file path.
        String projectUri = this.projectUri.getPath();

        assetRepositoryClient = new AssetRepositoryClient(assetRepository);

        stageHost = new StageHost.Builder().addBitmapResolver(new BitmapLoader(this)).get();

        //<editor-fold desc="editorSession">
        editorSession = new EditorSession(this, assetRepository,
                sessionClient.getPageNavigator());
        //</editor-fold>

        EditorUIConfig.EditorUIConfigBuilder builder = new EditorUIConfig.EditorUIConfigBuilder();
        builder.setActivity(this)
                .setAssetRepository(assetRepository)
                .setFontResolver(assetRepository.getFontResolver())
                .setOverlayLayout(((FrameLayout) findViewById(R.id.dynamic_overlay_layout)))
                .setTimelineLayout(((FrameLayout) findViewById(R.id.dynamic_timeline_layout)))
                .setDurationOneshot(8 * 1000)
                .setShowTextLabel(true);


        EditorUIConfig config = builder.build();

        //<editor-fold desc="创建编辑服务，这是编辑操作的前置条件。">
        this.editorService = EditorServiceFactory.getEditService(this, sessionClient, config, projectUri);
        this.player = editorService.getPlayer();
        RenderEditService service = editorService.getRenderEditService();
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // The surface is sized from the render size and the screen size, and the computed size is
        // passed back to the render service so rendering matches the view.
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        (new VideoScaleHelper()).setVideoWidthAndHeight(service.getRenderWidth(), service.getRenderHeight())
                .setScreenWidthAndHeight(mScreenWidth, mScreenHeight).generateDisplayLayoutParams(layoutParams);

        service.setDisplayWidth(layoutParams.width);
        service.setDisplayHeight(layoutParams.height);
        SurfaceHolder holder = surfaceView.getHolder();

        player.setSurfaceHolder(holder);
        mvList = (RecyclerView) findViewById(R.id.effect_list_mv);
        filterMediator = new FilterChooserMediator(
                editorService.getEffectUseService(4), assetRepository);
        mvMediator = new MVChooserMediator(mvList, editorSession, editorService
                .getEffectUseService(7), assetRepositoryClient, service.getRenderRotation());

        // Picking an MV resets the filter to index 0 and marks an MV as used for every position
        // except 0.
        mvMediator.setMVItemClickListener(new MVChooserMediator.OnMVItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, int position) {
                filterIndex = 0;
                filterMediator.applyFilter(filterIndex);
                workspace.setFilterUsed(false);
                workspace.setMvUsed(position != 0);
            }
        });

        MvListLoader downloadTask = new MvListLoader();
        downloadTask.execute();

        EffectService textEffectService = this.editorService.getEffectUseService(1);
        overlayManager = new EditorOverlayUIManager(this, assetRepository, textEffectService, player);
        textEffectService.setOverlayManager(overlayManager);
        CaptionChooserMediator captionMediator = new CaptionChooserMediator(textEffectService);

        // Each mediator hears render changes, and registering it as a part by page index is what
        // lets showFragment activate it.
        this.editorService.addOnRenderChangeListener(captionMediator);
        this.editorService.addOnRenderChangeListener(filterMediator);
        this.editorService.addOnRenderChangeListener(mvMediator);
        editorSession.setPart(UIEditorPage.FILTER_EFFECT.index(), filterMediator);
        editorSession.setPart(UIEditorPage.MV.index(), mvMediator);
        editorSession.setPart(UIEditorPage.OVERLAY_TEXT.index(), captionMediator);
        player.updatePlayer();
        player.start();
        renderTaskManager = new RenderTaskManager(getApplicationContext());
        renderTaskManager.setOnRenderTaskListener(this);
        filterIndex = 0;
        // Read once; the swipe wrap-around uses this count for the activity's lifetime.
        final int filterCount = filterMediator.getFilterCount();

        final GestureDetector gd = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                gestureHandled = false;
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                setupViews();
                gestureHandled = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A scroll event counts only if it is mostly horizontal and moves at least 50 px.
                // distanceX 100 with distanceY 50 gives 0.5 and passes; distanceY 60 gives 0.6 and
                // is rejected. With both distances 0 the ratio is NaN, the comparison fails, and
                // the 50 px check rejects it.
                float fSlope = 0.577f;
                int DRAG_FRAME = 50;
                if (fSlope <= Math.abs(distanceY) / Math.abs(distanceX)) {
                    return false;
                }
                if (Math.abs(distanceX) < DRAG_FRAME) {
                    return false;
                }

                // While the effect chooser is open, swipes do not change filters.
                if (loadDataInBackground()) {
                   return false;
                }
                if (!gestureHandled) {

                    // GestureDetector reports distance as previous minus current, so negative
                    // distanceX means the finger moved right, which selects the next filter. With
                    // 5 filters, index 4 wraps to 0.
                    if (distanceX < 0) {
                        postPreviewOnce();
                        gestureHandled = true;
                        filterIndex++;
                        if (filterIndex >= filterCount) {
                            filterIndex = 0;
                        }
                        // Filters and MVs are exclusive, so the MV choice goes back to position 0
                        // and the filter part is made active.
                        mvMediator.resetPosition(0);
                        showFragment(UIEditorPage.FILTER_EFFECT.index());
                        filterMediator.applyFilter(filterIndex);
                        filterNameView.setText(filterMediator.getFilterName(filterIndex));
                        filterNameView.setAlpha(1f);
                        filterNameView.animate().alpha(0).setDuration(2000).start();
                    } else {
                        // Moving left selects the previous filter; with 5 filters, index 0 wraps
                        // to 4.
                        postPreviewOnce();
                        gestureHandled = true;
                        filterIndex--;
                        if (filterIndex < 0) {
                            filterIndex = filterCount - 1;
                        }
                        mvMediator.resetPosition(0);
                        showFragment(UIEditorPage.FILTER_EFFECT.index());
                        filterMediator.applyFilter(filterIndex);
                        filterNameView.setText(filterMediator.getFilterName(filterIndex));
                        filterNameView.setAlpha(1f);
                        filterNameView.animate().alpha(0).setDuration(2000).start();
                    }
                    // Any filter other than index 0 counts as used, and the MV flag is cleared.
                    workspace.setFilterUsed(filterIndex != 0);
                    workspace.setMvUsed(false);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        filterContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so the detector sees the whole touch
                // sequence starting from onDown.
                gd.onTouchEvent(event);
                return true;
            }
        });

        mvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the chooser and the bottom bar; the chooser report fires only
                // when it opens.
                if (effectChooserContainer.getVisibility() != View.VISIBLE) {
                    bottomOpbar.setVisibility(View.GONE);
                    effectChooserContainer.setVisibility(View.VISIBLE);
                    postShowChooser();
                } else {
                    bottomOpbar.setVisibility(View.VISIBLE);
                    effectChooserContainer.setVisibility(View.GONE);
                }
            }
        });

        effectChooserContainer.setVisibility(View.GONE);
        //</editor-fold>
        ensureVideoDir();
    }

    /**
     * Reads the project from disk and uses its parent folder as the project directory. An
     * unreadable file goes through the error path. A zero canvas width or height is replaced with
     * the session's default video size. Progress, completion and error come back to this
     * activity's render task callbacks.
     */
    private void startRender() {
        String projectUri = this.projectUri.getPath();
        File pj = new File(projectUri);
        project = ProjectUtil.readProject(pj, sessionClient.getJSONSupport());
        if (null != project) {
            //设置工程目录
            File parent = pj.getParentFile();
            project.setProjectDir(parent, pj);
        } else {
            onRenderTaskError(null);
            return;
        }
        if (project.getCanvasHeight() == 0 || project.getCanvasWidth() == 0) {
            project.setCanvasSize(sessionClient.getProjectOptions().videoWidth, sessionClient.getProjectOptions().videoHeight);
        }
        renderConfig = new RenderConfImpl(this, sessionClient, project);
        // The render is capped at the project duration, converted from nanoseconds to
        // milliseconds.
        renderConfig.setDurationLimit(TimeUnit.NANOSECONDS.toMillis(project.getDurationNano()));
        renderConfig.setVideoFrameRate(sessionClient.getProjectOptions().videoFrameRate);
        renderConfig.setOnRenderTaskListener(this);
        renderConfig.enableExportTask(20, 80);
        renderConfig.renderStart();
    }

    private void ensureVideoDir() {
        File videoDir = new File(VIDEO_DIR);
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
    }


    private void postShowChooser() {
        ActivityLauncher.report(this, new ChooserRequest());
    }

    /**
     * Set by loadVideoByPath; publish reads videoItem to decide whether to upload.
     */
    private String videoPath;
    private VideoItem videoItem;
    private UploadItem uploadItem;
    private void postPreviewOnce() {
        if (!editorOpened.getAndSet(true)) {
            ActivityLauncher.report(this, new PreviewRequest());
        }
    }
}
