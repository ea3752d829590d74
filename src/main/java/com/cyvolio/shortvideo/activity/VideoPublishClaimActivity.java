/*
 * Claim screen built on VideoPublishBaseActivity. The user edits the prefilled title and sets the
 * origin and watchable checkboxes, and the publish button sends a claim request for the video
 * passed in the intent. The checkbox states supply the 0/1 flags for the request and for both
 * stats reports, and those reports send empty strings for title and topic. The claim runs in a
 * BackgroundTask guarded by claimInProgress; meanwhile a posted step either prompts for phone
 * binding or finishes with RESULT_OK. The back button is refused while a claim runs, but the
 * toolbar home button always opens the leave dialog.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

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
import com.cyvolio.shortvideo.utils.TextCleaner;
import com.cyvolio.shortvideo.utils.ToastUtils;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPublishClaimActivity extends VideoPublishBaseActivity
{
    private static final String TAG = VideoPublishClaimActivity.class.getSimpleName();

    /**
     * True from just before the claim task is queued until its finally block. It blocks new claims
     * and, through onBackPressed, the back button.
     */
    private AtomicBoolean claimInProgress = new AtomicBoolean(false);

    /**
     * Every return path first reports the handled flag to VdsAgent. Home is always consumed and
     * opens the leave dialog, without the claimInProgress check that onBackPressed makes. Other
     * items go to the superclass.
     */
    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item)
    {
        VdsAgent.onOptionsItemSelected(this, item);
        switch (item.getItemId())
        {
        case android.R.id.home:
            showExitDialog(this);
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    /**
     * Only the negative button acts: it sets RESULT_OK and finishes the activity, so the caller
     * sees OK without any claim. The positive button does nothing beyond the VdsAgent call,
     * leaving the screen open.
     */
    private void showExitDialog(final Activity activity)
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
                                activity.setResult(RESULT_OK);
                                activity.finish();
                            }
                        }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If super.onCreate returns without a video from initWithIntent or initWithBundle, the
        // screen closes at once.
        if (shortVideo == null)
        {
            finish();
        }
    }

    @Override
    protected void initWithIntent(Intent data)
    {
        // A missing extra gives null, which the onCreate check then turns into finish.
        shortVideo = (ShortVideo) data
                .getSerializableExtra("short_video");
    }

    @Override
    protected void initWithBundle(Bundle savedInstanceState)
    {
        // Reads the same "short_video" key that saveExtraState writes.
        shortVideo = (ShortVideo) savedInstanceState
                .getSerializable("short_video");
    }

    @Override
    protected void initSubViews()
    {
        // A non-empty video title is appended to the input so the user starts from it.
        if (!TextUtils.isEmpty(shortVideo.title))
        {
            inputEditText.append(shortVideo.title);
        }

        publishButton.setText(R.string.tab_claim);
    }

    @Override
    protected void onPublishClick(View v)
    {
        switch (v.getId())
        {
        case R.id.publish:
            // The cleaned title is shared by the claim request and the video_get event. This path
            // makes no connectivity check before sending.
            String videoTitle = TextCleaner.clean(inputEditText.getText()
                    .toString());
            // Steps run in this order: the claim is queued, the locking toast is shown, the
            // bind-or-finish step is posted, then the event is sent. If a claim is already
            // running, only the first step is skipped.
            claimVideo(shortVideo, videoTitle);
            ToastUtils
                    .show(VideoPublishClaimActivity.this, R.string.claim_video_locking);
            loadDataAsync();
            sendVideoGetEvent(shortVideo, videoTitle);
            break;
        case R.id.topic:
            // Opens tag search with request code 100, passing the video's gcid, or an empty string
            // when gcid is null.
            VideoTagSearchActivity
                    .start(this, 100,
                            this.shortVideo.gcid != null ? this.shortVideo.gcid
                                    : "", "");
            break;
        }
    }

    @Override
    protected void onTagClick(View v, String tagId)
    {
        // do nothing currently
    }

    @Override
    protected void saveExtraState(Bundle outState)
    {
        // Nothing is saved when there is no video.
        if (shortVideo != null)
            outState.putSerializable("short_video", shortVideo);
    }

    @Override
    protected void fetchTopics()
    {
        // do nothing currently
    }

    @Override
    protected VideoMiscConfig getMiscConfig()
    {
        // Returns the "claim_config" entry from MiscConfigManager.
        return MiscConfigManager.getInstance(this).getConfig(
                "claim_config");
    }

    private void claimVideo(ShortVideo shortVideo, String videoTitle)

    {
        // The null check reads the field and the task uses the parameter; the caller passes the
        // field, so they match. The flag is set before queueing, so a fast second tap is turned
        // away.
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
                    getMiscConfig();
                    // The flags come from the two checkboxes as they are when the task runs:
                    // checked maps to 1, unchecked to 0.
                    int is_origin = originCheckbox.isChecked() ? 1 : 0;
                    int is_friend = watchableCheckbox.isChecked() ? 1 : 0;
                    VideoClaimRequest videoClaimRequest = new VideoClaimRequest(
                            shortVideo.rowKey, shortVideo.videoId, videoTitle,
                            is_origin, is_friend);
                    // InternetUtil.request blocks and may throw NetWorkException. A null response
                    // leads to no toast and no report.
                    VideoClaimResponse videoClaimResponse = InternetUtil
                            .request(VideoPublishClaimActivity.this,
                                    videoClaimRequest);
                    if (videoClaimResponse != null)
                    {
                        // Result 0 updates points from the response, refreshes user info, reports
                        // "ok" and posts ClaimCompletedEvent. Result 100 shows the already-claimed
                        // toast. Any other code shows the generic failure. Both non-zero cases
                        // report "failed".
                        if (videoClaimResponse.result == 0)
                        {
                            ToastUtils
                                    .show(VideoPublishClaimActivity.this,
                                            R.string.claim_video_success);
                            PointsManager
                                    .getInstance(getApplicationContext())
                                    .updatePoints(videoClaimResponse.point);
                            UserInfoManager.getInstance(getApplicationContext()).refresh();
                            reportClaimResult(shortVideo, videoTitle, "ok");
                            ClaimCompletedEvent event =
                                    new ClaimCompletedEvent();
                            EventBus.getDefault().post(event);
                        }
                        else if (videoClaimResponse.result == 100)
                        {
                            ToastUtils.show(VideoPublishClaimActivity.this,
                                    R.string.claim_video_already_claimed);
                            reportClaimResult(shortVideo, videoTitle, "failed");
                        }
                        else
                        {
                            ToastUtils.show(VideoPublishClaimActivity.this,
                                    R.string.claim_video_failure);
                            reportClaimResult(shortVideo, videoTitle, "failed");
                        }
                    }
                }
                catch (NetWorkException e)
                {
                    // A network failure gets the same failure toast and "failed" report as an
                    // unknown result code.
                    Logger.log(TAG, "claim error:" + e.getMessage());
                    ToastUtils.show(VideoPublishClaimActivity.this,
                            R.string.claim_video_failure);
                    reportClaimResult(shortVideo, videoTitle, "failed");
                }
                finally
                {
                    // Cleared in finally, so a later claim can start after success, failure or any
                    // thrown exception.
                    claimInProgress.set(false);
                }
            }
        });
    }

    /**
     * Outcome report with the checkbox flags read at report time. The title and topic fields are
     * sent as empty strings.
     */
    private void reportClaimResult(ShortVideo shortVideo, String videoTitle,
            String resultTip)
    {
        int is_origin = originCheckbox.isChecked() ? 1 : 0;
        int is_friend = watchableCheckbox.isChecked() ? 1 : 0;

        VideoPublishReportRequest videoPublishReport = VideoPublishReportRequest
                .create(shortVideo, videoTitle, resultTip, String.valueOf(is_origin),
                        String.valueOf(is_friend), "", "");

        ActivityLauncher.report(this, videoPublishReport);
    }

    /**
     * Sends a "video_get" event with the video's gcid, the user id and the checkbox flags. It is
     * sent on every publish tap, before the claim finishes.
     */
    private void sendVideoGetEvent(ShortVideo currentShortVideo,
            String videoTitle)
    {
        int is_origin = originCheckbox.isChecked() ? 1 : 0;
        int is_friend = watchableCheckbox.isChecked() ? 1 : 0;

        PublishRequest publishRequest = new PublishRequest(
                currentShortVideo.gcid, "", videoTitle, "video_get",
                UserManager.getInstance(this).getUserId(), String.valueOf(is_origin),
                String.valueOf(is_friend), "", "");

        ActivityLauncher.report(VideoPublishClaimActivity.this, publishRequest);
    }

    /**
     * Posted to handler, so the step runs after the click returns. Without a bound phone the user
     * is prompted and stays. Otherwise the activity sets RESULT_OK and finishes while the claim
     * task may still be running.
     */
    private void loadDataAsync()

    {
        handler.post(new Runnable() {

            @Override
            public void run()
            {
                if (!UserManager.getInstance(VideoPublishClaimActivity.this)
                        .isPhoneBound())
                {
                    DensityUtil
                            .promptBindPhone(VideoPublishClaimActivity.this);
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
    public void onBackPressed() {
        // A running claim blocks leaving with a toast. Otherwise the leave dialog is shown.
        if (claimInProgress.get())
        {
            ToastUtils.show(this, R.string.claim_operation_too_frequently);
        }
        else
        {
            showExitDialog(this);
        }
    }

}
