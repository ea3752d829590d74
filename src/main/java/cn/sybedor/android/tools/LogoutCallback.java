package cn.sybedor.android.tools;

import android.os.Handler;
import android.os.Looper;

import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/** Hears the end of logout and tells the screen, on its main thread, that the account is out. */
public class LogoutCallback extends ICallback.Stub {

    private final KpBasicActivity activity;

    public LogoutCallback(KpBasicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress("logout");
                if (!activity.isFinishing()) {
                    activity.onLogouted();
                }
            }
        });
    }
}
