package cn.sybedor.android.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.VersionInfo;
import cn.sybedor.android.util.UpgradeListener;
import cn.sybedor.android.utils.AppInfoKey;
import cn.sybedor.android.utils.AppInfoUtils;
import cn.sybedor.android.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The screens' side of the upgrade service (UpgradeService inside KscService): starts checks,
 * downloads and the install through the service's actions, hands the answers it broadcasts
 * (received by {@link UpgradeReceiver}) to whoever waits for them, and builds the intent of the
 * upgrade screen. The latest version found is the one the service keeps in its preferences.
 */
public class UpgradeHelper {

    private static final String TAG = "UpgradeHelper";
    private static final String SERVICE_CLASS = "cn.sybedor.android.service.KscService";
    private static final String ACTION_PREFIX = "cn.sybedor.android.";
    public static final String ACTION_CHECKING = ACTION_PREFIX + "UPGRADE_CHECKING";
    public static final String ACTION_NEW_VERSION = ACTION_PREFIX + "NEW_VERSION";
    public static final String ACTION_DOWNLOAD = ACTION_PREFIX + "DOWNLOAD_UPGRADE";
    public static final String ACTION_UPGRADE = ACTION_PREFIX + "UPGRADE";

    /** States of a download broadcast ("state"), as the upgrade service sends them. */
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_WAIT_INSTALL = 4;

    /** Told each download broadcast: its state, bytes done and total (-1 unknown), and error. */
    public interface DownloadListener {
        void onDownloadState(int state, long current, long total, Throwable error);
    }

    private static UpgradeHelper sInstance;

    private final Context mContext;
    private final HashMap<Integer, UpgradeListener> mCheckListeners = new HashMap<Integer, UpgradeListener>();
    private final ArrayList<DownloadListener> mDownloadListeners = new ArrayList<DownloadListener>();
    private int mNextId = 1;

    private UpgradeHelper(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized UpgradeHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpgradeHelper(context);
        }
        return sInstance;
    }

    private int getCurrentVersionCode() {
        try {
            return Integer.parseInt(AppInfoUtils.getInfo(mContext, AppInfoKey.APP_VERSION_CODE));
        } catch (Exception e) {
            return 0;
        }
    }

    private void sendToService(Intent intent) {
        intent.setClassName(mContext, SERVICE_CLASS);
        try {
            mContext.startService(intent);
        } catch (Exception e) {
            Logger.d(TAG, "Failed to reach the upgrade service.", e);
            if (intent.hasExtra("id")) {
                UpgradeListener listener;
                synchronized (this) {
                    listener = mCheckListeners.remove(intent.getIntExtra("id", 0));
                }
                if (listener != null) {
                    listener.onNoUpgrade(e);
                }
            }
        }
    }

    /** The newest version the service has found, null when none. */
    public VersionInfo getLatestVersion() {
        PreferenceUtils pu = PreferenceUtils.getPreferences(mContext, "");
        Bundle data = pu.getBundle("UpgradeService:latest_info", null);
        if (data == null) {
            return null;
        }
        data.setClassLoader(VersionInfo.class.getClassLoader());
        return (VersionInfo) data.getParcelable("data");
    }

    /**
     * Asks the service for the newest version; the listener hears the answer once. A forced check
     * ignores the service's once-a-day limit and is always answered.
     */
    public void checkUpgrade(boolean force, UpgradeListener listener) {
        Intent intent = new Intent(ACTION_CHECKING);
        intent.putExtra("force", force);
        if (listener != null) {
            int id;
            synchronized (this) {
                id = mNextId++;
                mCheckListeners.put(id, listener);
            }
            intent.putExtra("id", id);
        }
        sendToService(intent);
    }

    /** Starts (or with false pauses) the download of the latest version. */
    public void download(boolean start) {
        Intent intent = new Intent(ACTION_DOWNLOAD);
        intent.putExtra("start", start);
        sendToService(intent);
    }

    /** Installs the downloaded package. */
    public void install() {
        sendToService(new Intent(ACTION_UPGRADE));
    }

    public synchronized void addDownloadListener(DownloadListener listener) {
        if (!mDownloadListeners.contains(listener)) {
            mDownloadListeners.add(listener);
        }
    }

    public synchronized void removeDownloadListener(DownloadListener listener) {
        mDownloadListeners.remove(listener);
    }

    /**
     * The intent of the upgrade screen for the version, null when it is no newer than the running
     * app. Without the user asking (manual false) only forced and normal upgrades are offered.
     */
    public Intent createUpgradeIntent(boolean manual, VersionInfo version) {
        if (version == null || version.getVersionCode() <= getCurrentVersionCode()) {
            return null;
        }
        if (!manual && version.getUpgradeType() == VersionInfo.TYPE_UPGRADE_MICRO) {
            return null;
        }
        Intent intent = new Intent(mContext, UpgradeActivity.class);
        intent.putExtra("data", version);
        return intent;
    }

    public Intent getUpgradeIntent(boolean manual, VersionInfo version) {
        return createUpgradeIntent(manual, version);
    }

    /** A broadcast of the upgrade service. */
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        VersionInfo version = (VersionInfo) intent.getParcelableExtra("data");
        Throwable error = (Throwable) intent.getSerializableExtra("error");
        if (TextUtils.equals(action, ACTION_NEW_VERSION)) {
            UpgradeListener listener = null;
            if (intent.hasExtra("id")) {
                synchronized (this) {
                    listener = mCheckListeners.remove(intent.getIntExtra("id", 0));
                }
            }
            if (listener == null) {
                Logger.d(TAG, "New version found: " + (version == null ? null : version.getVersionName()));
                return;
            }
            if (version != null && version.getVersionCode() > getCurrentVersionCode()) {
                listener.onUpgradeAvailable(version);
            } else {
                listener.onNoUpgrade(error);
            }
        } else if (TextUtils.equals(action, ACTION_DOWNLOAD)) {
            int state = intent.getIntExtra("state", 0);
            long current = intent.getLongExtra("current", 0);
            long total = intent.getLongExtra("total", -1);
            DownloadListener[] listeners;
            synchronized (this) {
                listeners = mDownloadListeners.toArray(new DownloadListener[mDownloadListeners.size()]);
            }
            for (DownloadListener l : listeners) {
                l.onDownloadState(state, current, total, error);
            }
        }
    }
}
