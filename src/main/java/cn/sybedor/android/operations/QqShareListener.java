package cn.sybedor.android.operations;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cn.sybedor.android.R;

/** Outcome of a share to QQ: done, failed (with a toast) or cancelled ends the share screen. */
class QqShareListener implements IUiListener {

    private final ShareToActivity activity;

    QqShareListener(ShareToActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        activity.finishWithResult();
    }

    @Override
    public void onError(UiError error) {
        activity.showToast(R.string.toast_share_failed, Toast.LENGTH_SHORT);
        activity.finishWithFailure();
    }

    @Override
    public void onCancel() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
