/*
 * Publishes a video that was parsed from a pasted link. The parsed VideoLinkParseResponse comes
 * from the intent or the saved bundle under "external_video", and its play and screen URLs become
 * the ShortVideo. A publish tap first launches a PublishRequest with source "paste_url". It then
 * sends a VideoLinkPublishRequest on a background thread, which moves the upload mission for the
 * task id to uploading or failed. Finally it either starts login or returns RESULT_OK and
 * finishes. The publishing flag keeps a second request from starting while one is still running.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.michael.corelib.internet.core.NetWorkException;
import com.cyvolio.shortvideo.stats.event.PublishRequest;
import com.cyvolio.shortvideo.launcher.ActivityLauncher;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseResponse;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkPublishRequest;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkPublishResponse;
import com.cyvolio.shortvideo.upload.UploadMission;
import com.cyvolio.shortvideo.upload.VideoMiscConfig;
import com.cyvolio.shortvideo.upload.MiscConfigManager;
import com.cyvolio.shortvideo.upload.UploadManager;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.utils.TextCleaner;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPublishExternalActivity extends VideoPublishBaseActivity {

    private static final String logTag = VideoPublishExternalActivity.class.getSimpleName();

    /**
     * Parsed link data: task id, play and screen URLs, source and title feed every step below.
     */
    private VideoLinkParseResponse parseResponse;

    /**
     * Assigned in onCreate; the background publish uses it to set the mission state for
     * parseResponse.taskId.
     */
    private UploadManager uploader;

    /**
     * True while a background publish runs; insertText sets it and the finally block clears it on
     * every exit, including a network exception.
     */
    private AtomicBoolean publishing = new AtomicBoolean(false);
    
    /**
     * Sends the checkbox states as "1" or "0", so a checked origin box gives "1"; a null response
     * launches nothing.
     */
    private void openPublishPage(final VideoLinkParseResponse videoLinkParseResponse, String description) {
        if (videoLinkParseResponse != null) {
            int isOrigin = originCheckbox.isChecked() ? 1 : 0;
            int viewPermission = watchableCheckbox.isChecked() ? 1 : 0;
            ActivityLauncher.launch(this, new PublishRequest(
                    UserManager.getInstance(this).getUserId(),
                    videoLinkParseResponse.playUrl,
                    videoLinkParseResponse.source,
                    description,
                    "paste_url",
                    String.valueOf(isOrigin),
                    String.valueOf(viewPermission), "", ""));
        }
    }

    /**
     * Runs nothing when there is no parse response or a publish is still in flight, so repeated
     * taps send one request at a time.
     */
    private void insertText(final String description) {
        if (parseResponse != null && !publishing.get()) {
            // Set before the task is queued, so a tap made while the request is pending stops at
            // the check above.
            publishing.set(true);
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        getMiscConfig();
                        
                        int isOrigin = originCheckbox.isChecked() ? 1 : 0;
                        int viewPermission = watchableCheckbox.isChecked() ? 1 : 0;
                        
                        VideoLinkPublishRequest publishRequest = new VideoLinkPublishRequest(
                                parseResponse.taskId,
                                parseResponse.playUrl,
                                parseResponse.screenUrl,
                                description,
                                isOrigin,
                                viewPermission);
                        
                        // Blocking network call on the background thread; a NetWorkException jumps
                        // to the catch and marks the task failed.
                        VideoLinkPublishResponse publishResponse = InternetUtil.request(VideoPublishExternalActivity.this, publishRequest);
                        
                        // A null response leaves the mission state as it was; result 0 moves it to
                        // uploading, any other value to failed.
                        if(publishResponse!=null){
                            if(publishResponse.result == 0 ){
                                uploader.updateState(parseResponse.taskId,UploadMission.UploadState.uploading);
                            }else{
                                uploader.updateState(parseResponse.taskId,UploadMission.UploadState.failed);
                            }
                        }
                    } catch (NetWorkException e) {
                        e.printStackTrace();
                        uploader.updateState(parseResponse.taskId, UploadMission.UploadState.failed);
                    } finally {
                        publishing.set(false);
                    }
                }});
        }
    }

    /**
     * Called right after the publish starts: a logged-out user is sent to login and the activity
     * stays open; otherwise it returns RESULT_OK and closes.
     */
    private void initViews() {
        if (!UserManager.getInstance(this).isLoggedIn()) {
            DensityUtil.startLogin(this);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void initWithIntent(Intent intent) {
        // Reads from getIntent() rather than the intent argument, then copies the parsed play and
        // screen URLs into a new ShortVideo.
        parseResponse = (VideoLinkParseResponse) getIntent().getSerializableExtra(
                "external_video");
        shortVideo = new ShortVideo();
        shortVideo.videoUrl = parseResponse.playUrl;
        shortVideo.thumbUrl = parseResponse.screenUrl;
    }
    
    @Override
    protected void initWithBundle(Bundle inState) {
        // Same setup as initWithIntent, using the key that saveExtraState writes.
        parseResponse = (VideoLinkParseResponse) inState.getSerializable("external_video");
        shortVideo = new ShortVideo();
        shortVideo.videoUrl = parseResponse.playUrl;
        shortVideo.thumbUrl = parseResponse.screenUrl;
    } 
    

    @Override
    protected void onTagClick(View v, String topic) {}

    @Override
    protected void onPublishClick(View v) {
        switch (v.getId()) {
            case R.id.publish:
                // With no network only a toast is shown; nothing is launched, sent or finished.
                final String description = TextCleaner.clean(inputEditText.getText().toString());
                
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                } else {
                    // The launch and the background request both start before initViews may finish
                    // the activity; the request does not wait for the finish or block it.
                    openPublishPage(parseResponse, description);

                    insertText(description);

                    initViews();
                }

                break;
            case R.id.topic:
                // Opens tag search with request code 100, passing empty strings in place of a null
                // task id or source.
                VideoTagSearchActivity.start(
                        this,
                        100,
                        parseResponse.taskId != null ? parseResponse.taskId: "",
                        parseResponse.source != null ? parseResponse.source : "");
                break;
        }
    }

    @Override
    protected void saveExtraState(Bundle outState) {
        // With no parse response nothing is saved, so a later restore finds no "external_video"
        // entry.
        if (parseResponse != null) {
            outState.putSerializable("external_video", parseResponse);
        }
    }

    @Override
    protected void initSubViews() {
        // Prefills the description with the parsed title when it is non-empty.
        if (!TextUtils.isEmpty(parseResponse.title)) {
            inputEditText.append(parseResponse.title);
        }
    }

    @Override
    protected void fetchTopics() {}

    /**
     * Reads the configuration stored under "external_config" from the shared MiscConfigManager
     * instance.
     */
    @Override
    protected VideoMiscConfig getMiscConfig() {
        MiscConfigManager configManager = MiscConfigManager.getInstance(this);
        return configManager.getConfig("external_config");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without parse data there is nothing to publish, so the activity finishes; the uploader
        // is still assigned below.
        if(parseResponse == null) {
            finish();
        }
        
        uploader = UploadManager.getInstance(this);
    }

}
