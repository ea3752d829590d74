/*
 * Downloads an APK with the system DownloadManager and opens the package installer only if the
 * downloaded archive's signatures equal those of the installed app. onStartCommand enqueues a
 * request for the "extra_url" extra and keeps its id in downloadId. The receiver registered in
 * onCreate matches completion broadcasts against that id, checks the file, starts the install and
 * stops the service. Only the most recent enqueued id is tracked, so starting the service again
 * replaces the earlier id.
 */
package com.cyvolio.shortvideo.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.utils.Logger;

import java.io.File;
import java.util.Arrays;

public class UpdateService extends Service {

    private DownloadManager downloadManager;
    /**
     * Holds the id of the latest enqueued download. It stays 0 until the first enqueue, and the
     * receiver never accepts 0.
     */
    private long downloadId;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which the check rejects; completions of unrelated
            // downloads fail the id comparison and are ignored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (id != 0 && id == downloadId) {
                try {
                    File apk = getDownloadedFile(downloadId);
                    // A missing file or a signature mismatch is logged and nothing is installed.
                    if (apk != null && matchesAppSignature(apk)) {
                        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        UpdateService.this.startActivity(installIntent);
                    } else {
                        Logger.error("InstallReceiver", "Downloaded package signature does not match");
                    }
                } catch (Exception e) {
                    Logger.error("InstallReceiver", e.getMessage());
                }

                // The service stops after its own download completes, whether it installed,
                // rejected the file or caught an exception.
                stopSelf();
            }
        }
    };

    /**
     * Reads the download's local URI column and turns it into a filesystem path. It returns null
     * when there is no row, no URI or no path, and the cursor is closed in every case.
     */
    private File getDownloadedFile(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                String local = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (local != null) {
                    String path = Uri.parse(local).getPath();
                    if (path != null) {
                        return new File(path);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * The archive must have at least one signature. Arrays.equals compares element by element, so
     * the installed and downloaded arrays must match in count and in order.
     */
    private boolean matchesAppSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver stays registered for the service's whole lifetime and is unregistered in
        // onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, such as after a system restart, or a missing URL enqueues nothing.
        String url = intent == null ? null : intent.getStringExtra("extra_url");
        if (!TextUtils.isEmpty(url)) {
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType("application/vnd.android.package-archive");
                request.setTitle(getString(R.string.app_name));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                // Saves under a fixed file name in the public Downloads directory.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "XLShortVideo.apk");

                downloadId = downloadManager.enqueue(request);
            } catch (Exception e) {
                Logger.error("Download app error", e.getMessage());
            }
        }

        // Returns Service's default start mode rather than a fixed constant.
        return super.onStartCommand(intent, flags, startId);
    }
}
