/*
 * Overlay that shows a video upload's state with a progress bar and a ToastTextView, both looked
 * up in onFinishInflate, so the view must come from a layout that contains those ids. showProgress
 * and updateStatus show the bar and hide the toast. The timed messages (showFailed, showSkipped,
 * showUploading, showSuccess) set up the toast the same way and show it for 3000. The three
 * failure variants share one inflated custom view whose action button is rewired to retry, to open
 * a group QR code, or hidden. needHideStatusBar, set by the host, decides whether each show call
 * passes the Activity to the toast.
 */
package com.cyvolio.shortvideo.upload;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.BaseActivity;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.common.widget.ToastTextView;
import com.cyvolio.shortvideo.helper.AppActions;
import com.cyvolio.shortvideolib.XunleiShortVideoSdk;

/**
 * 视频发布中view
 *
 */
public class VideoPublishView extends FrameLayout {

    /**
     * When true, every show method passes the Activity to the toast before displaying it; it is
     * false until setIsNeedHideStatusBar is called.
     */
    private boolean needHideStatusBar;  //需要toast隐藏状态栏

    private ProgressBar progressBar; // 上传进度

    private ToastTextView toastView;  // 上传结果toast

    public VideoPublishView(Context context) {
        super(context);
    }

    public VideoPublishView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(R.id.publish_progress);
        toastView = (ToastTextView) findViewById(R.id.publish_toast);
    }

    /**
     * 隐藏所有
     */
    public void hideAll() {
        toastView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 显示上传进度
     */
    public void showProgress(int progress) {
        // Clamped so the bar never receives a value outside 0..100; for example, -5 shows 0 and
        // 130 shows 100.
        progress = progress < 0 ? 0 : progress;
        progress = progress > 100 ? 100 : progress;
        toastView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    /** The upload's progress in percent (see {@link #showProgress(int)}). */
    public void updateStatus(int progress) {
        showProgress(progress);
    }

    /** A failed publish, with the server's text; the bar goes away on its own. */
    public void showFailed(Activity activity, String info) {
        // Hides the bar and uses the failure color; the text comes entirely from the caller, with
        // the generic failure string used when it is empty.
        showMessage(activity, info, R.color.video_publish_faile, false);
    }

    /** A publish the server skipped, with its text. */
    public void showSkipped(Activity activity, String info) {
        showMessage(activity, info, R.color.video_publish_faile, false);
    }

    /** A publish still being uploaded, with its text. */
    public void showUploading(Activity activity, String info) {
        // Keeps the bar visible; with empty text only the bar is shown and no toast appears.
        showMessage(activity, info, R.drawable.video_publish_success_toast_bg, true);
    }

    /**
     * keepProgress decides the bar's visibility. Empty text returns early only when keepProgress
     * is true; otherwise it falls back to the generic failure string.
     */
    private void showMessage(Activity activity, String info, int background, boolean keepProgress) {
        if (needHideStatusBar) {
            toastView.setActivity(activity);
        }
        progressBar.setVisibility(keepProgress ? View.VISIBLE : View.GONE);
        if (keepProgress && TextUtils.isEmpty(info)) {
            return;
        }
        toastView.setVisibility(View.VISIBLE);
        toastView.setIconType(1);
        toastView.setTextGravity(Gravity.CENTER);
        toastView.setOnClickListener(null);
        toastView.setBackgroundResource(background);
        toastView.setLocationMode(1);
        // Dismisses any toast already on screen so the new text, background and options start from
        // a fresh show.
        toastView.hide();
        toastView.show(TextUtils.isEmpty(info) ? getResources().getString(R.string.upload_video_failed_progress) : info,
                true, 3000);
    }

    /**
     * 显示上传成功信息
     */
    public void showSuccess(final Activity activity) {
        if (needHideStatusBar) {
            toastView.setActivity(activity);
        }
        // Success always drops the bar, since the upload has finished.
        progressBar.setVisibility(View.GONE);

        toastView.setVisibility(View.VISIBLE);
        toastView.setIconType(1);
        toastView.setTextSize(16);
        toastView.setTextGravity(Gravity.CENTER);

        toastView.setOnClickListener(null);
        toastView.setBackgroundResource(R.drawable.video_publish_success_toast_bg);
        // activity must be a BaseActivity, or this cast throws ClassCastException.
        if (((BaseActivity)activity).isResumed()) {
	    	toastView.setLocationMode(1);
		} else {
			toastView.setLocationMode(1);
		}
        toastView.hide();
        toastView.show(getResources().getString(R.string.upload_video_success_progress), true, 3000);
    }

    /**
     * 显示上传失败信息，并添加重试点击事件
     *
     * @param id 上传时的任务id
     */
    public void showFailure(final Activity activity, final long id) {
        if (needHideStatusBar) {
            toastView.setActivity(activity);
        }
        progressBar.setVisibility(View.GONE);
        toastView.setVisibility(View.VISIBLE);
        toastView.setIconType(4);
        toastView.setBackgroundResource(R.color.video_publish_faile);

        // The retry and close controls live in a custom view that is inflated only the first time.
        // Later calls, from this method or the other two failure methods, find it in the toast and
        // only rewire it.
        TextView republishTextView = (TextView) toastView.findViewById(R.id.tv_republish);
        ImageView closeImageView = (ImageView) toastView.findViewById(R.id.iv_close);
        if (republishTextView == null) {
            View view = View.inflate(activity, R.layout.item_toast_publish_fail, null);
            republishTextView = (TextView) view.findViewById(R.id.tv_republish);
            closeImageView = (ImageView) view.findViewById(R.id.iv_close);
            toastView.setCustomView(view);
        }

        republishTextView.setVisibility(View.VISIBLE);
        republishTextView.setText(R.string.republish);
        republishTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An id of 0 means there is no task to retry, so the click does nothing.
                if (id != 0) {
                    //重试上传
                    XunleiShortVideoSdk.retryUpload(id);
                }
            }
        });
        // Null only if the inflated layout lacks iv_close; the close button just hides the toast
        // and retries nothing.
        if (closeImageView != null) {
            closeImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    VideoPublishView.this.toastView.hide();
                }
            });
        }

        toastView.setTextSize(16);
        toastView.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        toastView.setBackgroundResource(R.color.video_publish_faile);
        if (((BaseActivity)activity).isResumed()) {
	    	toastView.setLocationMode(1);
		} else {
			toastView.setLocationMode(1);
		}
        toastView.hide();
        // Shown with false and 0 rather than the true and 3000 of the timed messages; the close
        // button above is how the user dismisses it.
        toastView.show(getResources().getString(R.string.upload_video_failed_progress), false, 0);

    }
    
    /**
     * Reads only the visibility flag, which each show method sets to VISIBLE and hideAll and
     * showProgress set to GONE.
     */
    public boolean isToastVisible(){
    	return toastView.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示上传被拦截信息，并提供加入QQ群的点击事件
     */
    public void showJoinQQFailure(final Activity activity, final long id) {
        if (needHideStatusBar) {
            toastView.setActivity(activity);
        }
        progressBar.setVisibility(View.GONE);
        toastView.setVisibility(View.VISIBLE);
        toastView.setIconType(4);
        toastView.setBackgroundResource(R.color.video_publish_faile);

        TextView republishTextView = (TextView) toastView.findViewById(R.id.tv_republish);
        ImageView closeImageView = (ImageView) toastView.findViewById(R.id.iv_close);
        if (republishTextView == null) {
            View view = View.inflate(activity, R.layout.item_toast_publish_fail, null);
            republishTextView = (TextView) view.findViewById(R.id.tv_republish);
            closeImageView = (ImageView) view.findViewById(R.id.iv_close);
            toastView.setCustomView(view);
        }

        republishTextView.setVisibility(View.VISIBLE);
        // Same custom view as showFailure, but the button now opens a group QR code through
        // AppActions.openQqQrCode. If that returns false, a short toast shows the
        // upload_video_join_QQ_not_exist string instead.
        republishTextView.setText(R.string.click_to_join);
        republishTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppActions.openQqQrCode(activity, "YOUR_QQ_GROUP_KEY")) {
                    ToastUtils.show(activity, getResources().getString(R.string.upload_video_join_QQ_not_exist));
                }
            }
        });
        if (closeImageView != null) {
            closeImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    VideoPublishView.this.toastView.hide();
                }
            });
        }

        toastView.setTextSize(16);
        toastView.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        toastView.setBackgroundResource(R.color.video_publish_faile);
        // Same BaseActivity cast as in showSuccess, so the same precondition on activity holds.
        if (((BaseActivity)activity).isResumed()) {
            toastView.setLocationMode(1);
        } else {
            toastView.setLocationMode(1);
        }
        toastView.hide();
        toastView.show(getResources().getString(R.string.upload_video_failed_blocked), false, 0);
    }

    /**
     * 显示上传失败信息，已达数量上限
     */
    public void showNumLimitFailure(final Activity activity, final long id) {
        if (needHideStatusBar) {
            toastView.setActivity(activity);
        }
        progressBar.setVisibility(View.GONE);
        toastView.setVisibility(View.VISIBLE);
        toastView.setIconType(4);
        toastView.setBackgroundResource(R.color.video_publish_faile);

        TextView republishTextView = (TextView) toastView.findViewById(R.id.tv_republish);
        ImageView closeImageView = (ImageView) toastView.findViewById(R.id.iv_close);
        if (republishTextView == null) {
            View view = View.inflate(activity, R.layout.item_toast_publish_fail, null);
            republishTextView = (TextView) view.findViewById(R.id.tv_republish);
            closeImageView = (ImageView) view.findViewById(R.id.iv_close);
            toastView.setCustomView(view);
        }

        // No action is offered at the count limit, so a button left over from an earlier failure
        // toast is hidden. It keeps its old listener but can't be tapped while GONE.
        republishTextView.setVisibility(View.GONE);
        if (closeImageView != null) {
            closeImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    VideoPublishView.this.toastView.hide();
                }
            });
        }

        toastView.setTextSize(16);
        toastView.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        toastView.setBackgroundResource(R.color.video_publish_faile);
        if (((BaseActivity)activity).isResumed()) {
            toastView.setLocationMode(1);
        } else {
            toastView.setLocationMode(1);
        }
        toastView.hide();
        // Differs from the blocked message only in its string resource and in keeping the action
        // button hidden.
        toastView.show(getResources().getString(R.string.upload_video_failed_num_limit), false, 0);
    }

    /**
     * 设置toast显示时是否需要隐藏statusbar
     */
    public void setIsNeedHideStatusBar(boolean needHideStatusBar) {
        // Read at the start of each show call, so a change takes effect from the next message on.
        this.needHideStatusBar = needHideStatusBar;
    }


    /**
     * Replaces the bar found in onFinishInflate. Later calls then drive this bar instead, while
     * the original stays in the layout and is no longer updated.
     */
    public void setmProgressBar(ProgressBar mProgressBar) {
        this.progressBar = mProgressBar;
    }

}
