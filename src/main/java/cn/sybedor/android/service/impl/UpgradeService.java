/*
 * Checks a server for newer app versions, downloads the package to a single cache file with resume
 * support, verifies it and hands it to the system installer. Requests arrive as actions or service
 * events, which post messages to a shared handler thread; handleMessage dispatches them and
 * decrements a pending-work counter that keeps the service alive. Downloading runs on its own
 * thread, started and paused under the mWorking monitor, and progress is saved to preferences
 * after each chunk so a later run can continue with an HTTP Range request. Each outcome is
 * broadcast with a numeric state: 1 progress, 2 paused, 3 failed, 4 ready to install, 5 nothing to
 * download.
 */
package cn.sybedor.android.service.impl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.sdk.api.UpgradeApi;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.exception.ServerException;
import cn.sybedor.android.sdk.model.VersionInfo;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.utils.AppInfoKey;
import cn.sybedor.android.utils.AppInfoUtils;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.HttpUtils;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.Md5Utils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.PreferencesEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class UpgradeService extends AbsKscSubService implements Runnable {

    private static final String LOG_TAG = "UpgradeService";

    /**
     * Message codes posted by onReceiveAction and onReceiveEvent and dispatched in handleMessage.
     */
    private static final int MSG_CHECKING = 0;
    private static final int MSG_START_DOWNLOAD = 1;
    private static final int MSG_PAUSE_DOWNLOAD = 2;
    private static final int MSG_INSTALL = 3;

    private static final String PREF_KEY_LAST_CHECKING = "UpgradeService:last_checking";
    private static final String PREF_KEY_LATEST_VERSION = "UpgradeService:latest_version";

    /**
     * 24 hours in milliseconds, 86,400,000; not final because onStart may raise it.
     */
    private long MIN_CHECK_DURATION = 24 * 60 * 60 * 1000;

    private static final long WORKING_DURATION = 15 * 1000;

    /**
     * One file is reused for every version; the saved download_version preference records which
     * version its bytes belong to.
     */
    private final File mPackageFile;

    public UpgradeService(KscService service) {
        super(service, "upgrade");
        mPackageFile = new File(service.getCacheDir(), "apk/livespace.apk");
    }

    private void checking(Intent intent) {
        PreferenceUtils pu = getPreferences(null);
        // A message posted with no intent (connectivity or push events) ends up here as null,
        // giving a non-forced check with no id.
        int id = (intent == null ? Integer.MAX_VALUE : intent.getIntExtra("id", Integer.MAX_VALUE));
        boolean isForce = (intent == null ? false : intent.getBooleanExtra("force", false));
        long currentTime = System.currentTimeMillis();
        long lastTime = pu.getLong(PREF_KEY_LAST_CHECKING, 0);
        // Math.abs also treats a clock set backwards by more than the interval as due for a new
        // check.
        if (!isForce && Math.abs(lastTime - currentTime) < MIN_CHECK_DURATION) {
            return;
        }

        int currentVersion = Integer.parseInt(AppInfoUtils.getAppInfo(mService, AppInfoKey.APP_VERSION_CODE));
        // Read before the update below, so the broadcast test can tell whether this version was
        // already recorded.
        int latestVersion = pu.getInt(PREF_KEY_LATEST_VERSION, currentVersion);
        VersionInfo version = null;
        Throwable exception = null;
        try {
            String channel = AppInfoUtils.getAppInfo(mService, AppInfoKey.CHANNEL);
            KscAccountService as = (KscAccountService) mService.getSubService("account");
            String currentAccount = as.getCurrentAccount();
            version = UpgradeApi.getInstance(mService).getVersionInfo(channel, currentAccount);
            PreferencesEditor pe = pu.getEditor();
            // The check time is saved only when the server call succeeds, so a failed check is
            // retried on the next trigger.
            pe.putLong(PREF_KEY_LAST_CHECKING, currentTime);
            if (version.getVersionCode() > latestVersion) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", version);
                pe.putBundle("UpgradeService:latest_info", bundle);
                pe.putInt(PREF_KEY_LATEST_VERSION, version.getVersionCode());
            }
            pe.commit();
        } catch (Throwable e) {
            exception = e;
            Logger.d(LOG_TAG, "Failed get upgrade info.", e);
        } finally {
            // Without force, a version is announced only once: it must be newer than the installed
            // one and differ from the previously stored latest. On a failed call with force, the
            // broadcast carries only the error.
            if (isForce || (version != null && version.getVersionCode() > currentVersion
                            && version.getVersionCode() != latestVersion)) {
                Intent statue = new Intent(ACTION_NEW_VERSION);
                statue.putExtra("package", mService.getPackageName());
                if (id != Integer.MAX_VALUE) {
                    statue.putExtra("id", id);
                }
                if (version != null) {
                    statue.putExtra("data", version);

                    long total = pu.getLong("UpgradeService:download_total", -1);
                    long process = pu.getLong("UpgradeService:download_process", 0);
                    statue.putExtra("total", total);
                    statue.putExtra("current", process);

                    // State 1 means the download thread is running, 2 a partial file whose size
                    // matches the saved progress, 4 a complete file. Example: total 1000 and
                    // process 400 with a 400-byte file gives 2.
                    int state = 0;
                    int versionCode = pu.getInt("UpgradeService:download_version", currentVersion);
                    if (version.getVersionCode() == versionCode) {
                        synchronized (mWorking) {
                            if (mThread != null) {
                                state = 1;
                            }
                        }
                        if (state == 0 && total > 0 && process > 0
                                        && process == mPackageFile.length()) {
                            state = (total == process ? 4 : 2);
                        }
                    }
                    statue.putExtra("state", state);
                }
                if (exception != null) {
                    statue.putExtra("error", exception);
                }
                mService.sendBroadcast(statue);
            }
        }
    }
    /**
     * Starts at most one download thread; a second request while one runs does nothing.
     */
    private void startDownload() {
        synchronized (mWorking) {
            if (mThread == null) {
                mThread = new Thread(this, "Downlaod upgrade");
                mPause.set(false);
                mThread.start();
            }
        }
    }
    /**
     * Sets the pause flag before interrupting, so run reports a pause rather than a failure.
     */
    private void pauseDownlaod() {
        synchronized (mWorking) {
            if (mThread != null) {
                mPause.set(true);
                mThread.interrupt();
            }
        }
    }
    /**
     * Called from the download thread's finally block so a new download can start later.
     */
    private void dowanlodStoped() {
        synchronized (mWorking) {
            mThread = null;
            mPause.set(false);
        }
    }

    @Override
    public void run() {
        PreferenceUtils pu = getPreferences(null);
        Bundle data = pu.getBundle("UpgradeService:latest_info", null);
        VersionInfo version = null;
        if (data != null) {
            version = data.getParcelable("data");
        }

        // Process 0 always passes the sendProgress throttle, so listeners see the start right
        // away.
        sendProgress(version, 0, -1);
        try {
            if (download(version)) {
                if (verifyPackage(version)) {
                    sendWaitInstall(pu, version);
                } else {
                    sendFailed(pu, version, new KscException(500014));
                }
            } else if (mPause.get()) {
                sendPause(pu, version);
            } else {
                sendInstalled(version);
            }
        } catch (InterruptedException e) {
            sendPause(pu, version);
        } catch (Exception e) {
            Logger.e(LOG_TAG, e);
            sendFailed(pu, version, KscException.newException(e, "Failed download upgrade."));
        } finally {
            dowanlodStoped();
        }
    }
    /**
     * Returns true when the file holds the whole package, and false when paused or when there is
     * nothing to fetch. Any server response other than 200 or 206 and any incomplete, unpaused
     * transfer throws.
     */
    private boolean download(VersionInfo version) throws IOException, ServerException, InterruptedException {
        PreferenceUtils pu = getPreferences(null);
        SharedPreferences.Editor pe = pu.getEditor();
        int currentVersion = Integer.parseInt(AppInfoUtils.getAppInfo(mService, AppInfoKey.APP_VERSION_CODE));
        if (version == null || version.getVersionCode() == currentVersion) {
            return false;
        }

        int versionCode = pu.getInt("UpgradeService:download_version", 0);
        long total = pu.getLong("UpgradeService:download_total", -1);
        long process = pu.getLong("UpgradeService:download_process", 0);

        File parentFile = mPackageFile.getParentFile();
        // A plain file in place of the directory is removed first, otherwise mkdirs would fail.
        if (!parentFile.exists() || !parentFile.isDirectory()) {
            FileUtils.delete(parentFile);
            parentFile.mkdirs();
        }

        while (true) {
            HttpRequestBase request = null;
            HttpResponse response = null;
            HttpEntity entity = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Saved progress is trusted only if it belongs to this version and matches the
                // file length on disk; otherwise the file is deleted and the download restarts
                // from zero.
                if (versionCode != version.getVersionCode() || mPackageFile.length() != process) {
                    mPackageFile.delete();
                    if (mPackageFile.exists()) {
                        throw new IOException("Failed delete old upgrade.");
                    }
                    total = -1;
                    process = 0;
                    pe.putInt("UpgradeService:download_version", version.getVersionCode()).commit();
                }

                // An earlier run already finished the file, so no request is made.
                if (process > 0 && process == total && mPackageFile.length() == process) {
                    return true;
                }

                request = new HttpGet(version.getUrl());
                if (process > 0) {
                    request.addHeader("Range", "bytes=" + process + "-");
                }
                response = HttpUtils.getHttpClient().execute(request);
                int responseCode = response.getStatusLine().getStatusCode();
                entity = response.getEntity();

                long newTotal = entity.getContentLength();
                // For 206 the entity length covers only the remaining bytes. Example: process 400
                // and a content length of 600 give newTotal 1000.
                if (responseCode == 206) {
                    newTotal = (newTotal < 0 ? -1 : newTotal + process);
                } else if (responseCode != 200) {
                    throw new ServerException(responseCode, "Failed download upgrade");
                } else {
                    // A 200 means the server sent the whole file, so counting restarts and the
                    // file is opened without append.
                    process = 0;
                }

                // Example: saved total 1000, resumed 206 reporting 700 more after 400 gives 1100,
                // so the loop repeats; the file length then no longer matches process 0, and the
                // file is deleted.
                if (total >= 0 && newTotal != total) {
                    // Remote size differs from the saved one: start over from scratch
                    total = -1;
                    process = 0;
                    continue;
                } else if (total < 0) {
                    // Saves the total on the first response so later runs can detect a changed
                    // remote size.
                    updateProgress(pe, version, process, newTotal);
                } else {
                    newTotal = total;
                }

                is = entity.getContent();
                // Appends only when resuming with a partial response; a 200 overwrites the file.
                fos = new FileOutputStream(mPackageFile, responseCode == 206);
                byte[] buffer = new byte[16 * 1024];
                int readSize = -1;
                while ((readSize = is.read(buffer)) >= 0) {
                    // Pause is checked after the read and before the write, so the dropped chunk
                    // is never counted and the saved progress still equals the file length.
                    if (mPause.get()) {
                        break;
                    }
                    fos.write(buffer, 0, readSize);
                    process += readSize;
                    updateProgress(pe, version, process, newTotal);
                }
                FileUtils.chmod(mPackageFile.getAbsolutePath(), "0644");

                // A server that reports no length gives newTotal -1, so an unpaused download of
                // that kind always ends here as incomplete.
                if (!mPause.get() && (newTotal <= 0 || process != newTotal)) {
                    throw new IOException("Incomplete upgrade download.");
                }
                return newTotal > 0 && process == newTotal;
            } finally {
                // Runs on every loop pass, including the restart after a size mismatch, so each
                // request's stream and file are closed before the next.
                IoUtils.safeClose(LOG_TAG, request);
                IoUtils.safeClose(LOG_TAG, entity);
                IoUtils.safeClose(LOG_TAG, is);
                IoUtils.safeClose(LOG_TAG, fos);
            }
        }
    }
    /**
     * Writes progress to preferences before broadcasting, so the stored values never run behind
     * what listeners were told.
     */
    private void updateProgress(SharedPreferences.Editor editor, VersionInfo version,
                    long process, long total) {
        editor.putLong("UpgradeService:download_total", total)
            .putLong("UpgradeService:download_process", process)
            .commit();
        sendProgress(version, process, total);
    }
    /**
     * Last progress value and time actually broadcast, used only by the sendProgress throttle.
     */
    private long mLatestProcess = 0;
    private long mLatestSendTime = 0;
    private static final long MIN_SEND_SIZE = 32 * 1024;
    private static final long MIN_SEND_TIME = 1 * 1000;
    /**
     * Broadcasts state 5 with no size values, sent when download found nothing to fetch.
     */
    private void sendInstalled(VersionInfo version) {
        Intent statue = new Intent(ACTION_DOWNLOAD);
        statue.putExtra("package", mService.getPackageName());
        if (version != null) {
            statue.putExtra("data", version);
        }
        statue.putExtra("state", 5);
        mService.sendBroadcast(statue);
    }
    private void sendProgress(VersionInfo version, long process, long total) {
        long currentTime = SystemClock.elapsedRealtime();
        // Skips an update only if it is neither the start nor the end and has moved less than 32
        // KB and less than one second since the last one. Example: last sent at 64 KB, now 80 KB
        // after 0.4 s is skipped; 96 KB is sent.
        if (process != 0 && process != total && Math.abs(process - mLatestProcess) < MIN_SEND_SIZE
                        && Math.abs(currentTime - mLatestSendTime) < MIN_SEND_TIME) {
            return;
        }
        mLatestProcess = process;
        mLatestSendTime = currentTime;
        _sendDownload(1, version, process, total, null);
    }
    private void sendWaitInstall(PreferenceUtils pu, VersionInfo version) {
        long total = pu.getLong("UpgradeService:download_total", -1);
        // Both current and total carry the saved total, showing a full file.
        _sendDownload(4, version, total, total, null);
    }
    private void sendPause(PreferenceUtils pu, VersionInfo version) {
        long total = pu.getLong("UpgradeService:download_total", -1);
        long process = pu.getLong("UpgradeService:download_process", 0);
        _sendDownload(2, version, process, total, null);
    }
    private void sendFailed(PreferenceUtils pu, VersionInfo version, Throwable e) {
        long total = pu.getLong("UpgradeService:download_total", -1);
        long process = pu.getLong("UpgradeService:download_process", 0);
        _sendDownload(3, version, process, total, e);
    }
    private void _sendDownload(int state, VersionInfo version, long process, long total,
                    Throwable exception) {
        Intent statue = new Intent(ACTION_DOWNLOAD);
        statue.putExtra("package", mService.getPackageName());
        if (version != null) {
            statue.putExtra("data", version);
        }
        // The error extra is always set, and is null for every state but failure.
        statue.putExtra("error", exception);
        statue.putExtra("state", state);
        statue.putExtra("total", total);
        statue.putExtra("current", process);
        mService.sendBroadcast(statue);
    }

    private boolean verifyPackage(VersionInfo version) {
        if (version == null) {
            return false;
        }

        boolean ret = false;
        // With no MD5 from the server the package is accepted unchecked. Otherwise the compare
        // ignores case and surrounding spaces in the expected value.
        if (!TextUtils.isEmpty(version.getMD5())) {
            String md5 = version.getMD5().trim().toLowerCase();
            String packageMd5 = Md5Utils.getMd5(mPackageFile);
            packageMd5 = (packageMd5 != null ? packageMd5.toLowerCase() : null);
            ret = TextUtils.equals(md5, packageMd5);
            if (!ret) {
                PreferenceUtils pu = getPreferences(null);
                // Clearing the progress while the file remains makes the next download see a
                // length mismatch, delete the file and fetch it again in full.
                pu.getEditor().putLong("UpgradeService:download_total", -1)
                    .putLong("UpgradeService:download_process", 0)
                    .commit();
            }
        } else {
            ret = true;
        }

        return ret;
    }

    private void installUpgrade() {
        PreferenceUtils pref = getPreferences(null);
        Bundle data = pref.getBundle("UpgradeService:latest_info", null);
        VersionInfo info = null;
        if (data != null) {
            info = data.getParcelable("data");
        }
        // Verified again at install time because the cached file may have changed since download.
        if (!verifyPackage(info)) {
            sendFailed(pref, info, new KscException(500014));
            return;
        }

        // Makes the cache directory and package readable by the installer, which runs outside this
        // app.
        FileUtils.chmod(mPackageFile.getParent(), "775");
        FileUtils.chmod(mPackageFile.getAbsolutePath(), "775");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(mPackageFile),
                "application/vnd.android.package-archive");
        mService.startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;
        try {
            switch (msg.what) {
                case MSG_CHECKING:
                    checking((Intent) msg.obj);
                    break;
                case MSG_START_DOWNLOAD:
                    startDownload();
                    break;
                case MSG_PAUSE_DOWNLOAD:
                    pauseDownlaod();
                    break;
                case MSG_INSTALL:
                    installUpgrade();
                    break;
                default:
                    ret = super.handleMessage(msg);
                    break;
            }
        } finally {
            if (ret) {
                mWorking.decrementAndGet();
            }
        }

        return ret;
    }

    @Override
    public long needKeepService() {
        // While any posted message is still pending, asks for the service to be kept for 15
        // seconds; otherwise it defers to the superclass.
        return (mWorking.intValue() == 0 ? super.needKeepService() : WORKING_DURATION);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.registerEventListener("IPushService.PUSH", this);

        mService.registerActionListener(ACTION_CHECKING, this);
        mService.registerActionListener(ACTION_DOWNLOAD, this);
        mService.registerActionListener(ACTION_UPGRADE, this);
    }

    @Override
    public void onDestroy() {
        mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.unregisterEventListener("IPushService.PUSH", this);

        mService.unregisterActionListener(ACTION_CHECKING);
        mService.unregisterActionListener(ACTION_DOWNLOAD);
        mService.unregisterActionListener(ACTION_UPGRADE);

        super.onDestroy();
    }

    @Override
    public void onReceiveAction(Intent intent) {
        super.onReceiveAction(intent);

        String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_CHECKING)) {
            // The intent travels as msg.obj so checking can read its id and force extras.
            getHandler("Api common Thread").obtainMessage(MSG_CHECKING, intent)
                .sendToTarget();
            mWorking.incrementAndGet();
        } else if (TextUtils.equals(action, ACTION_DOWNLOAD)) {
            // A missing "start" extra means start; false pauses a running download.
            boolean start = intent.getBooleanExtra("start", true);
            getHandler("Api common Thread").sendEmptyMessage(
                    start ? MSG_START_DOWNLOAD : MSG_PAUSE_DOWNLOAD);
            mWorking.incrementAndGet();
        } else if (TextUtils.equals(action, ACTION_UPGRADE)) {
            getHandler("Api common Thread").sendEmptyMessage(MSG_INSTALL);
            mWorking.incrementAndGet();
        }
    }

    @Override
    public void onReceiveEvent(ServiceComponent sender, Intent intent) {
        super.onReceiveEvent(sender, intent);

        String action = intent.getAction();
        // No event-driven checks run while background data is disabled, but explicit actions above
        // still do.
        if (mConfig.isBackgroundDataDisabled()) {
            return;
        }
        if (TextUtils.equals(action, "KscService.CONNECTIVITY_CHANGE")) {
            // Reaching the network triggers a normal check, still limited by MIN_CHECK_DURATION.
            if (NetworkUtils.isNetworkAvailable(mService, false, false)) {
                getHandler("Api common Thread").sendEmptyMessage(MSG_CHECKING);
                mWorking.incrementAndGet();
            }
        }
        else if (TextUtils.equals(action, "IPushService.PUSH")) {
            int cursor = intent.getIntExtra(
                    "IPushService.CURSOR_TYPE", Integer.MAX_VALUE);
            if (cursor == PushCursorType.upgrade.getId()) {
                PreferenceUtils pref = getPreferences(null);
                // Removing the last check time makes it read as 0, so the check that follows
                // passes the interval test.
                pref.getEditor().remove(PREF_KEY_LAST_CHECKING).commit();

                if (NetworkUtils.isConnected(mService)) {
                    getHandler("Api common Thread").sendEmptyMessage(MSG_CHECKING);
                    mWorking.incrementAndGet();
                }
            }
        }
    }

    public static String[] getDepends() {
        return null;
    }

    public static ArrayList createProvider(BaseDataProvider host, String filter) {
        return null;
    }

    /**
     * Instance initializers that run before the constructor body, so the names exist once onCreate
     * registers them.
     */
    private final String ACTION_CHECKING = getAction("UPGRADE_CHECKING");
    private final String ACTION_NEW_VERSION = getAction("NEW_VERSION");
    private final String ACTION_DOWNLOAD = getAction("DOWNLOAD_UPGRADE");
    private final String ACTION_UPGRADE = getAction("UPGRADE");

    // With Xiaomi push available, check for upgrades only once a week
    @Override
    public void onStart() {
        super.onStart();
        if (mService.getSubService("xiaomi_push") != null) {
            // Seven days is 604,800,000 ms, which stays below Integer.MAX_VALUE in this int
            // arithmetic.
            MIN_CHECK_DURATION = 7 * 24 * 60 * 60 * 1000;
        }
    }

    /**
     * Number of posted handler messages not yet handled; read by needKeepService.
     */
    private final AtomicInteger mWorking = new AtomicInteger(0);
    /**
     * Set by pauseDownlaod and polled in the download read loop; reset whenever a thread starts or
     * stops.
     */
    private final AtomicBoolean mPause = new AtomicBoolean(false);

    /**
     * Guarded by the mWorking monitor for start, pause and stop; volatile so checking sees the
     * current value.
     */
    private volatile Thread mThread;
}
