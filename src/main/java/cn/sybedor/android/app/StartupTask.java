package cn.sybedor.android.app;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.tools.AccountHelper;

/**
 * Finds the current account off the main thread while the loading screen shows its logo. The
 * screen gets the account ("" when no one is signed in) and message 1, which runs its account
 * check.
 */
class StartupTask extends AsyncTask<Void, Void, String> {

    private final LoadingActivity activity;

    StartupTask(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return AccountHelper.getInstance(activity).getCurrentAccount();
        } catch (Exception e) {
            Logger.d("StartupTask", "Failed to read the current account.", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String account) {
        if (activity.startupTask != this) {
            return;
        }
        activity.startupTask = null;
        activity.account = account == null ? "" : account;
        activity.handler.obtainMessage(1, String.valueOf(!TextUtils.isEmpty(account)))
                .sendToTarget();
    }
}
