package cn.sybedor.android.service.impl;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.KssUser;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a portrait, keeps a copy in the app's portrait folder (named by the address's hash)
 * and with the account, then tells the callback.
 */
class PhotoLoadTask extends AsyncTask<Void, Void, Uri> {
    private static final String LOG_TAG = "PhotoLoadTask";

    private final KscAccountService mService;
    private final String mUrl;
    private final String mAccount;
    private final PortraitCallback mCallback;
    private Throwable mError;

    PhotoLoadTask(KscAccountService service, String url, String account, PortraitCallback callback) {
        mService = service;
        mUrl = url;
        mAccount = account;
        mCallback = callback;
    }

    /** Starts the task on the pool of background threads. */
    void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Uri doInBackground(Void... params) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copyTo(in, out);
            byte[] bytes = out.toByteArray();
            File folder = mService.mService.getDir("portrait", Context.MODE_PRIVATE);
            File image = new File(folder, String.valueOf(mUrl.hashCode()));
            FileUtils.copyToFile(new ByteArrayInputStream(bytes), image);
            if (mAccount != null) {
                KssUser user = KssUser.getUser(mService.mResolver, mAccount);
                if (user != null && user.writePhoto(mUrl, bytes)) {
                    user.commitChange(mService.mResolver);
                }
            }
            return Uri.fromFile(image);
        } catch (Exception e) {
            Logger.d(LOG_TAG, "Failed load portrait " + mUrl, e);
            mError = e;
            return null;
        } finally {
            IoUtils.closeQuietly(LOG_TAG, in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (mCallback == null) {
            return;
        }
        if (uri != null) {
            mCallback.onPortraitLoaded(mUrl, uri);
        } else {
            mCallback.onPortraitFailed(mUrl, mError);
        }
    }
}
