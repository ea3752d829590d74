/*
 * Publishing screen for a video obtained by parsing a pasted link. The parse response comes from
 * the intent or saved state, and a ShortVideo is built from its play and screen URLs so the
 * inherited player can show it. On publish, after a connectivity check, it sends a "paste_url"
 * event and queues a link-publish request guarded by publishInProgress. Right after that it either
 * prompts for phone binding or finishes with RESULT_OK. The request's outcome shows no toast; it
 * only moves the task's state in UploadManager to uploading or failed. The flags come from the
 * "external_config" entry.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.michael.corelib.internet.core.NetWorkException;
import com.cyvolio.shortvideo.stats.ActivityLauncher;
import com.cyvolio.shortvideo.stats.event.PublishRequest;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseResponse;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkPublishRequest;
import com.cyvolio.shortvideo.api.video.parse.VideoLinkPublishResponse;
import com.cyvolio.shortvideo.upload.MiscConfigManager;
import com.cyvolio.shortvideo.upload.UploadManager;
import com.cyvolio.shortvideo.upload.UploadMission;
import com.cyvolio.shortvideo.upload.VideoMiscConfig;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.utils.TextCleaner;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 发布组件的Activity，仅针对于“URL解析”
 */
public class VideoPublishExternal2Activity extends VideoPublishBase2Activity
{
    private static final String TAG =
            VideoPublishExternal2Activity.class.getSimpleName();

    /**
     * Fetched in onCreate after super.onCreate. The publish task uses it to record the state of
     * the parse task.
     */
    private UploadManager uploadManager;
    /**
     * Supplies the video URLs, the title prefill and the taskId for the publish request. It is the
     * only value saved in state; shortVideo is rebuilt from it.
     */
    private VideoLinkParseResponse parseResponse;
    /**
     * Set before the publish task is queued and cleared in its finally block, so only one publish
     * request runs at a time.
     */
    private AtomicBoolean publishInProgress = new AtomicBoolean(false);

    /**
     * Starts this screen from an activity, so that activity receives the result under requestCode.
     * The parse response goes under "external_video" and the topic under "topic".
     */
    public static void start(Activity activity, VideoLinkParseResponse response,
            String topic, int requestCode)
    {
        Intent intent =
                new Intent(activity, VideoPublishExternal2Activity.class);
        intent.putExtra("external_video", response);
        intent.putExtra("topic", topic);
        activity.startActivityForResult(intent, requestCode);
    }

    private void reportParsedLink(VideoLinkParseResponse response,
            String videoTitle)
    {
        // With no parse response, no event is sent.
        if (response == null)
            return;

        int is_origin = miscConfig.isOrigin() ? 1 : 0;
        int is_friend = miscConfig.isOnlyToFans() ? 1 : 0;
        // Builds a "paste_url" event from the user id, the parsed play URL and source, the title,
        // the 0/1 config flags, and the inherited title and unwrapped topic.
        PublishRequest publishRequest = new PublishRequest(
                UserManager.getInstance(this).getUserId(), response.playUrl, response.source,
                videoTitle, "paste_url", String.valueOf(is_origin),
                String.valueOf(is_friend), title, unwrapTopic(topic));
        ActivityLauncher.report(this, publishRequest);
    }

    private void publishVideoLink(String videoTitle)
    {
        // Returns at once when there is no parse response or a publish is already running.
        if (parseResponse == null || publishInProgress.get())
            return;
        publishInProgress.set(true);
        BackgroundTask.execute(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    // The flags are read from miscConfig when the task runs: true maps to 1 and
                    // false to 0.
                    int is_origin = miscConfig.isOrigin() ? 1 : 0;
                    int is_friend = miscConfig.isOnlyToFans() ? 1 : 0;
                    VideoLinkPublishRequest publishRequest =
                            new VideoLinkPublishRequest(parseResponse.taskId,
                                    parseResponse.playUrl,
                                    parseResponse.screenUrl, videoTitle,
                                    is_origin, is_friend);
                    VideoLinkPublishResponse publishResponse = InternetUtil
                            .request(VideoPublishExternal2Activity.this,
                                    publishRequest);
                    // Result 0 moves the task to uploading, and any other code or a NetWorkException
                    // marks it failed. A null response leaves its state unchanged.
                    if (publishResponse != null)
                    {
                        if (publishResponse.result == 0)
                        {
                            uploadManager.updateState(parseResponse.taskId,
                                    UploadMission.UploadState.uploading);
                        }
                        else
                        {
                            uploadManager.updateState(parseResponse.taskId,
                                    UploadMission.UploadState.failed);
                        }
                    }
                }
                catch (NetWorkException e)
                {
                    e.printStackTrace();
                    uploadManager.updateState(parseResponse.taskId,
                            UploadMission.UploadState.failed);
                }
                finally
                {
                    // Cleared in finally, so a later tap can publish again after any outcome.
                    publishInProgress.set(false);
                }
            }
        });
    }

    private void setupViews()
    {
        // Only the config is set up here. What VideoMiscConfig.copy returns for "external_config"
        // becomes miscConfig, whose flags feed both the request and the event.
        miscConfig = VideoMiscConfig.copy(MiscConfigManager
                .getInstance(this).getConfig("external_config"));
    }

    /**
     * Called directly from the click, not posted. With a bound phone, the activity sets RESULT_OK
     * and finishes right after the publish task is queued, before its outcome is known.
     */
    private void loadDataInBackground()

    {
        if (!UserManager.getInstance(this)
                .isPhoneBound())
        {
            DensityUtil.promptBindPhone(this);
        }
        else
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void readVideoFromIntent(Intent intent)
    {
        parseResponse = (VideoLinkParseResponse) getIntent()
                .getSerializableExtra("external_video");
        // The ShortVideo is built locally, with only its video and thumb URLs taken from playUrl
        // and screenUrl, so the base player has something to show.
        shortVideo = new ShortVideo();
        shortVideo.videoUrl = parseResponse.playUrl;
        shortVideo.thumbUrl = parseResponse.screenUrl;
    }

    @Override
    protected void restoreVideo(Bundle savedInstanceState)
    {
        // Reads the "external_video" key written by saveState and rebuilds shortVideo the same way
        // readVideoFromIntent does.
        parseResponse = (VideoLinkParseResponse) savedInstanceState
                .getSerializable("external_video");
        shortVideo = new ShortVideo();
        shortVideo.videoUrl = parseResponse.playUrl;
        shortVideo.thumbUrl = parseResponse.screenUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (parseResponse == null)
        {
            finish();
        }
        // finish() does not end this method, so uploadManager is fetched even on the no-response
        // path.
        uploadManager = UploadManager.getInstance(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The player is released here as well as in every onPause.
        videoView.release();
    }

    @Override
    protected void onViewClicked(View view)
    {
        switch (view.getId())
        {
        case R.id.publish:
            String videoTitle = TextCleaner.clean(titleView.getText().toString());
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
            {
                Toast toast = Toast.makeText(getApplicationContext(),
                        R.string.no_network_tip, Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                return;
            }
            // The event is sent first, then the publish is queued, then the bind-or-finish step
            // runs. The event goes out even when a publish is already running and publishVideoLink
            // returns early.
            reportParsedLink(parseResponse, videoTitle);
            publishVideoLink(videoTitle);
            loadDataInBackground();
            break;
        }
    }

    @Override
    public void onEventMainThread(ActivityRefreshEvent event)
    {
    }

    @Override
    protected void saveState(Bundle outState)
    {
        if (parseResponse != null)
            outState
                    .putSerializable("external_video",
                            parseResponse);
    }

    @Override
    protected void initPlayer()
    {
        // The title prefill comes from the parse response's title and is appended to the current
        // text.
        if (!TextUtils.isEmpty(parseResponse.title))
        {
            titleView.append(parseResponse.title);
        }
        videoView.setContentUri(Uri.parse(shortVideo.videoUrl));
        videoView.setLoopedPlay(true);
        videoView.setLoadingEnable(true);
        // The cover controls are hidden for linked videos.
        coverButtonLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume starts playback, and each pause releases the player.
        videoView.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        videoView.release();
    }

    @Override
    protected void loadData()
    {
        // Loading this screen's data only means reading the external config.
        setupViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for PERMISSION_REQUEST_CODE that carries data replaces the config.
        // Other results keep the current one.
        if (requestCode == PERMISSION_REQUEST_CODE && resultCode == RESULT_OK
                && data != null)
        {
            miscConfig = (VideoMiscConfig) data
                    .getSerializableExtra(VideoMiscConfig.VIDEO_MISC_CONFIG);
        }
    }
}
