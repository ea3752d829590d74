/*
 * Screen for claiming an existing short video. It plays the video in a loop and prefills its
 * title; on publish it sends a claim request built from the video's row key and id, the cleaned
 * title, and the origin and fans-only flags of the claim config kept in miscConfig. The video
 * comes from the "short_video" extra or saved state, and onCreate closes the screen when none was
 * found. The claim runs in a BackgroundTask guarded by claimInProgress, which back presses also
 * check. Alongside the claim, a stats event is sent and a posted step either asks the user to bind
 * a phone or finishes with RESULT_OK.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.michael.corelib.internet.core.NetWorkException;
import com.cyvolio.shortvideo.stats.ActivityLauncher;
import com.cyvolio.shortvideo.stats.event.PublishRequest;
import com.cyvolio.shortvideo.stats.event.VideoPublishReportRequest;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.claim.VideoClaimRequest;
import com.cyvolio.shortvideo.api.video.claim.VideoClaimResponse;
import com.cyvolio.shortvideo.points.event.ClaimCompletedEvent;
import com.cyvolio.shortvideo.points.PointsManager;
import com.cyvolio.shortvideo.upload.MiscConfigManager;
import com.cyvolio.shortvideo.upload.VideoMiscConfig;
import com.cyvolio.shortvideo.user.UserInfoManager;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.utils.TextCleaner;
import com.cyvolio.shortvideo.utils.ToastUtils;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 发布组件的Activity，仅针对于“领取小视频”
 */
public class VideoPublishClaim2Activity extends VideoPublishBase2Activity
{
    /**
     * Tag for the Logger line written when a claim fails with a NetWorkException.
     */
    private static final String TAG = VideoPublishClaim2Activity.class.getSimpleName();

    /**
     * True from just before the claim task is queued until that task's finally block. While it is
     * true, claimVideo starts no new request and onBackPressed shows the too-frequent toast
     * instead of the leave dialog.
     */
    private AtomicBoolean claimInProgress = new AtomicBoolean(false);

    /**
     * Asks the user whether to leave. Only the negative button acts: it sets RESULT_OK and
     * finishes the given activity, so the caller gets OK even though nothing was claimed. The
     * positive button does nothing beyond the VdsAgent call, so the activity stays open.
     */
    private void showClaimDialog(final Activity activity)
    {
        new CommonDialog.DialogBuilder(activity)
                .setTitle(R.string.claim_remind_dialog_title)
                .setMessage(activity.getResources().getString(
                        R.string.claim_remind_dialog_message))
                .setPositiveButton(R.string.claim_remind_dialog_confirm,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                VdsAgent.onClick(this, dialog, which);
                            }
                        })
                .setNegativeButton(R.string.claim_remind_dialog_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                VdsAgent.onClick(this, dialog, which);
                                // The result is set before finish so that it reaches the fragment
                                // that started this screen for a result.
                                activity.setResult(RESULT_OK);
                                activity.finish();
                            }
                        }).create().show();
    }

    /**
     * Starts the screen from a fragment, so the result comes back to that fragment's
     * onActivityResult under requestCode. The topic travels under the "title" extra. The video is
     * read back with getSerializableExtra under "short_video".
     */
    public static void start(Fragment fragment, ShortVideo shortVideo,
            String topic, int requestCode)
    {
        Intent intent = new Intent(fragment.getContext(),
                VideoPublishClaim2Activity.class);
        intent.putExtra("short_video", shortVideo);
        intent.putExtra("title", topic);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If super.onCreate returns without shortVideo set, there is nothing to play or claim, so
        // the screen closes at once.
        if (shortVideo == null)
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The player is released here as well as in every onPause.
        videoView.release();
    }

    @Override
    protected void readVideoFromIntent(Intent intent)
    {
        // getSerializableExtra yields null when the extra is absent, and the cast keeps it null,
        // which the onCreate check then handles.
        shortVideo = (ShortVideo) intent
                .getSerializableExtra("short_video");
    }

    @Override
    protected void restoreVideo(Bundle savedInstanceState)
    {
        // Reads the same "short_video" key that saveState writes.
        shortVideo = (ShortVideo) savedInstanceState
                .getSerializable("short_video");
    }

    /**
     * Starts at most one claim at a time. The null check reads the field, while the task uses the
     * parameter; the only shown caller passes the field, so both are the same video. The flag is
     * set on the calling thread before the task is queued, so a second tap arriving before the
     * task runs is already turned away.
     */
    private void claimVideo(ShortVideo shortVideo, String videoTitle)

    {
        if (this.shortVideo == null || claimInProgress.get())
        {
            return;
        }
        claimInProgress.set(true);
        BackgroundTask.execute(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    // The flags are read when the task runs, so they follow miscConfig at send
                    // time. true maps to 1 and false to 0.
                    int is_origin = miscConfig.isOrigin() ? 1 : 0;
                    int is_friend = miscConfig.isOnlyToFans() ? 1 : 0;
                    VideoClaimRequest videoClaimRequest = new VideoClaimRequest(
                            shortVideo.rowKey, shortVideo.videoId, videoTitle,
                            is_origin, is_friend);
                    // InternetUtil.request blocks and may throw NetWorkException, which is caught
                    // below. A null response skips all branches: no toast and no report.
                    VideoClaimResponse videoClaimResponse = InternetUtil
                            .request(VideoPublishClaim2Activity.this,
                                    videoClaimRequest);
                    if (videoClaimResponse != null)
                    {
                        // On result 0, the returned point value goes to PointsManager, user info
                        // is refreshed, an "ok" report is sent and a ClaimCompletedEvent is posted
                        // for subscribers. Result 100 shows the already-claimed message. Any other
                        // code shows the generic failure. Both non-zero cases report "failed".
                        if (videoClaimResponse.result == 0)
                        {
                            ToastUtils
                                    .show(VideoPublishClaim2Activity.this,
                                            R.string.claim_video_success);
                            PointsManager
                                    .getInstance(getApplicationContext())
                                    .updatePoints(videoClaimResponse.point);
                            UserInfoManager.getInstance(getApplicationContext()).refresh();
                            reportClaimResult(shortVideo, videoTitle, "ok");
                            ClaimCompletedEvent event = new ClaimCompletedEvent();
                            EventBus.getDefault().post(event);
                        }
                        else if (videoClaimResponse.result == 100)
                        {
                            ToastUtils.show(VideoPublishClaim2Activity.this,
                                    R.string.claim_video_already_claimed);
                            reportClaimResult(shortVideo, videoTitle, "failed");
                        }
                        else
                        {
                            ToastUtils.show(VideoPublishClaim2Activity.this,
                                    R.string.claim_video_failure);
                            reportClaimResult(shortVideo, videoTitle, "failed");
                        }
                    }
                }
                catch (NetWorkException e)
                {
                    // A network failure is logged and handled like an unknown result code: a
                    // failure toast and a "failed" report.
                    Logger.log(TAG, "claim error:" + e.getMessage());
                    ToastUtils.show(VideoPublishClaim2Activity.this,
                            R.string.claim_video_failure);
                    reportClaimResult(shortVideo, videoTitle, "failed");
                }
                finally
                {
                    // Cleared in finally, so a later claim can start whether this one succeeded,
                    // failed or threw an unchecked exception.
                    claimInProgress.set(false);
                }
            }
        });
    }

    /**
     * Builds the outcome report from resultTip ("ok" or "failed"), the same 0/1 flags the request
     * used, the inherited title, and the topic passed through unwrapTopic.
     */
    private void reportClaimResult(ShortVideo shortVideo, String videoTitle,
            String resultTip)
    {
        int is_origin = miscConfig.isOrigin() ? 1 : 0;
        int is_friend = miscConfig.isOnlyToFans() ? 1 : 0;

        VideoPublishReportRequest videoPublishReport = VideoPublishReportRequest
                .create(shortVideo, videoTitle, resultTip, String.valueOf(is_origin),
                        String.valueOf(is_friend), title, unwrapTopic(topic));

        ActivityLauncher.report(this, videoPublishReport);
    }

    /**
     * Sends a "video_get" publish event keyed by the video's gcid and the current user id. It is
     * sent on every online publish tap, before the claim result is known.
     */
    private void sendVideoGetEvent(ShortVideo currentShortVideo,
            String videoTitle)
    {
        int is_origin = miscConfig.isOrigin() ? 1 : 0;
        int is_friend = miscConfig.isOnlyToFans() ? 1 : 0;

        PublishRequest publishRequest = new PublishRequest(
                currentShortVideo.gcid, "", videoTitle, "video_get",
                UserManager.getInstance(this).getUserId(), String.valueOf(is_origin),
                String.valueOf(is_friend), title, unwrapTopic(topic));

        ActivityLauncher.report(VideoPublishClaim2Activity.this, publishRequest);
    }

    /**
     * The check is posted to handler, so it runs after the current click handling returns, while
     * the claim task may still be running. If no phone is bound, promptBindPhone is shown and the
     * screen stays. Otherwise RESULT_OK is set and the activity finishes.
     */
    private void loadDataInBackground()

    {
        handler.post(new Runnable() {

            @Override
            public void run()
            {
                if (!UserManager.getInstance(VideoPublishClaim2Activity.this)
                        .isPhoneBound())
                {
                    DensityUtil
                            .promptBindPhone(VideoPublishClaim2Activity.this);
                }
                else
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onViewClicked(View view)
    {
        switch (view.getId())
        {
        case R.id.publish:
            // The title is cleaned once, so the claim request and the video_get event carry the
            // same text.
            String videoTitle = TextCleaner.clean(titleView.getText().toString());
            // When offline, the tap ends here with a toast. No claim, report or finish happens.
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
            {
                Toast toast = Toast.makeText(getApplicationContext(),
                        R.string.no_network_tip, Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                return;
            }
            // Steps run in this order: the claim is queued, the locking toast is shown, the
            // bind-or-finish step is posted, then the event is sent. If a claim is already
            // running, claimVideo returns early, but the toast, the posted step and the event
            // still happen.
            claimVideo(shortVideo, videoTitle);
            ToastUtils.show(VideoPublishClaim2Activity.this,
                    R.string.claim_video_locking);
            loadDataInBackground();
            sendVideoGetEvent(shortVideo, videoTitle);
            break;
        }
    }

    /**
     * Refresh events cause no change on this screen.
     */
    @Override
    public void onEventMainThread(ActivityRefreshEvent event)
    {
    }

    @Override
    protected void saveState(Bundle outState)
    {
        // Nothing is saved when there is no video, and restoreVideo then reads null.
        if (shortVideo != null)
            outState.putSerializable("short_video", shortVideo);
    }

    @Override
    protected void initPlayer()
    {
        // A non-empty title is appended to whatever the title view already holds.
        if (!TextUtils.isEmpty(shortVideo.title))
        {
            titleView.append(shortVideo.title);
        }
        videoView.setContentUri(Uri.parse(shortVideo.videoUrl));
        videoView.setLoopedPlay(true);
        videoView.setLoadingEnable(true);
        // The cover controls are hidden, and the publish button is drawn with the claim icon.
        coverButtonLayout.setVisibility(View.GONE);
        publishButton.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.icon_claim_video));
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
        // Takes the "claim_config" entry through VideoMiscConfig.copy. The result in miscConfig
        // supplies the flags for the claim request and both reports, until a permission result
        // replaces it.
        miscConfig = VideoMiscConfig.copy(MiscConfigManager
                .getInstance(VideoPublishClaim2Activity.this).getConfig(
                        "claim_config"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for PERMISSION_REQUEST_CODE that carries data replaces the config.
        // Cancelled or empty results keep the current one.
        if (requestCode == PERMISSION_REQUEST_CODE && resultCode == RESULT_OK
                && data != null)
        {
            miscConfig = (VideoMiscConfig) data
                    .getSerializableExtra(VideoMiscConfig.VIDEO_MISC_CONFIG);
        }
    }

    @Override
    public void onBackPressed() {
        // A current fragment that consumes the back press takes priority, and the claim check is
        // then skipped.
        if (currentFragment != null) {
            if (currentFragment.onBackPressed()) {
                return;
            }
        }

        // While a claim runs, the user is told to wait and stays on the screen. Otherwise the
        // leave dialog decides.
        if (claimInProgress.get())
        {
            ToastUtils.show(this, R.string.claim_operation_too_frequently);
        }
        else
        {
            showClaimDialog(this);
        }
    }

}
