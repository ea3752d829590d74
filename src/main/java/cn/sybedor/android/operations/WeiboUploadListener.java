package cn.sybedor.android.operations;

import android.widget.Toast;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import cn.sybedor.android.R;

/**
 * Outcome of posting the shared picture to Weibo: the progress closes and the share screen
 * ends as done or failed (with a toast).
 */
class WeiboUploadListener implements RequestListener {

    private static final String PROGRESS_SHARE = "ShareToActivity";

    private final ShareToActivity activity;

    WeiboUploadListener(ShareToActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String response) {
        activity.dismissProgress(PROGRESS_SHARE);
        activity.showToast(R.string.toast_share_succeed, Toast.LENGTH_SHORT);
        activity.finishWithResult();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        activity.dismissProgress(PROGRESS_SHARE);
        activity.showToast(R.string.toast_share_failed, Toast.LENGTH_SHORT);
        activity.finishWithFailure();
    }
}
