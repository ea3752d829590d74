package cn.sybedor.android.service.impl.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.impl.KscAccountService;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The common work of the phone data services (contacts, messages, call logs): per-account
 * settings (auto backup, allowed networks, times), and the jobs on one worker thread - backup of
 * the phone's records to the server (state type 1), refresh of what the server keeps (type 2),
 * recover of the server's records into the phone (type 3) and deletes on the server. A refresh
 * keeps a copy of the server's records, which the lists of the backup show. Each job's
 * state goes out through {@link #report}.
 */
public abstract class PhoneDataEngine {
    private static final String LOG_TAG = "PhoneDataEngine";

    public static final int TYPE_BACKUP = 1;
    public static final int TYPE_REFRESH = 2;
    public static final int TYPE_RECOVER = 3;
    private static final int PROGRESS_STEP = 50;

    protected final KscService mService;
    private final String mKind;
    private HandlerThread mThread;
    private Handler mHandler;
    private final HashMap<String, ContactRefreshSteps> mStates = new HashMap<String, ContactRefreshSteps>();
    private final HashSet<String> mStopped = new HashSet<String>();
    private int mRunning;

    protected PhoneDataEngine(KscService service, String kind) {
        mService = service;
        mKind = kind;
    }

    /** The phone's table of these records. */
    protected abstract Uri localUri();

    /** The columns backed up, the first one being the record's own id. */
    protected abstract String[] localColumns();

    /** The column of the record's time, compared with the latest backup. */
    protected abstract String dateColumn();

    protected abstract ContactRefreshSteps newState(int type);

    /** The account's copy of the server's records, which the backup's lists read. */
    protected abstract Uri copyUri(String account);

    /** The row of that copy for one record of the server. */
    protected abstract ContentValues copyRow(Map<?, ?> record);

    /** A record's value as the copy stores it: its text, or null where the server sent none. */
    protected static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    protected abstract void report(String account, ContactRefreshSteps state);

    /** Writes one server record back into the phone. */
    protected void restore(ContentResolver resolver, Map<?, ?> record) {
        ContentValues values = new ContentValues();
        String[] columns = localColumns();
        for (int i = 1; i < columns.length; i++) {
            Object v = record.get(columns[i]);
            if (v != null) {
                values.put(columns[i], String.valueOf(v));
            }
        }
        resolver.insert(localUri(), values);
    }

    // ---- settings ----

    protected PreferenceUtils prefs(String account) {
        return PreferenceUtils.getInstance(mService, account);
    }

    private String key(String name) {
        return mKind + "." + name;
    }

    public long getLatestBackupTime(String account) {
        return prefs(account).getLong(key("latest_backup"), 0);
    }

    public long getRemoteLatestRefreshTime(String account) {
        return prefs(account).getLong(key("remote_refresh"), 0);
    }

    public int getRemoteCount(String account) {
        return prefs(account).getInt(key("remote_count"), 0);
    }

    public boolean isAutoBackup(String account) {
        return prefs(account).getBoolean(key("auto"), false);
    }

    public void setAutoBackup(String account, boolean auto) {
        prefs(account).edit().putBoolean(key("auto"), auto).commit();
        if (auto) {
            autoBackup(account);
        }
    }

    /** 0 never, 1 wifi only, 2 also mobile, 3 also roaming. */
    public int getNetType(String account) {
        return prefs(account).getInt(key("net_type"), 1);
    }

    public void setNetType(String account, int type) {
        prefs(account).edit().putInt(key("net_type"), type).commit();
    }

    protected void putSetting(String account, String name, String value) {
        prefs(account).edit().putString(key(name), value).commit();
    }

    boolean isNetAllowed(String account) {
        int nt = getNetType(account);
        return nt > 0 && NetworkUtils.isNetworkAllowed(mService, nt > 1, nt > 2);
    }

    /** The phone's records changed (by their time) since the latest backup. */
    public int getLocalChangeCount(String account) {
        Cursor c = null;
        try {
            c = mService.getContentResolver().query(localUri(), new String[] { localColumns()[0] },
                    dateColumn() + ">?", new String[] { String.valueOf(getLatestBackupTime(account)) },
                    null);
            return c == null ? 0 : c.getCount();
        } catch (RuntimeException e) {
            Logger.w(LOG_TAG, "Can't read " + localUri(), e);
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // ---- jobs ----

    public synchronized void startEngine() {
        if (mThread == null) {
            mThread = new HandlerThread("Service - " + mKind);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    public synchronized void stopEngine() {
        if (mThread != null) {
            mThread.quit();
            mThread = null;
            mHandler = null;
        }
    }

    public synchronized boolean isWorking() {
        return mRunning > 0;
    }

    public synchronized ContactRefreshSteps getState(String account, int type) {
        return mStates.get(account + ":" + type);
    }

    public synchronized void stop(String account, int type) {
        ContactRefreshSteps state = mStates.get(account + ":" + type);
        if (state != null && !state.isFinished()) {
            mStopped.add(account + ":" + type);
        }
    }

    private synchronized boolean isStopped(String account, int type) {
        return mStopped.contains(account + ":" + type);
    }

    protected SybedorApi api(String account) throws KscException {
        KscAccountService accounts = (KscAccountService) mService.getSubService("account");
        SybedorApi api = (accounts == null || TextUtils.isEmpty(account)) ? null
                : accounts.getUnexpiredApi(account);
        if (api == null) {
            throw new KscException(500001, "Account " + account + " isn't logined");
        }
        return api;
    }

    protected String currentAccount() {
        KscAccountService accounts = (KscAccountService) mService.getSubService("account");
        return accounts == null ? null : accounts.getCurrentAccount();
    }

    private interface Job {
        void run(String account, ContactRefreshSteps state) throws Exception;
    }

    private synchronized boolean post(final String account, final int type, final Job job) {
        if (mHandler == null || TextUtils.isEmpty(account)) {
            return false;
        }
        ContactRefreshSteps running = mStates.get(account + ":" + type);
        if (running != null && running.getStep() != null && !running.isFinished()) {
            return false;
        }
        final ContactRefreshSteps state = newState(type);
        state.setStep(ContactRefreshSteps.STEP_STARTED);
        mStates.put(account + ":" + type, state);
        mStopped.remove(account + ":" + type);
        mRunning++;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                report(account, state);
                try {
                    job.run(account, state);
                    state.setStep(ContactRefreshSteps.STEP_FINISHED);
                } catch (Exception e) {
                    Logger.w(LOG_TAG, mKind + " job " + type + " failed for " + account, e);
                    state.setError(e);
                }
                synchronized (PhoneDataEngine.this) {
                    mRunning--;
                    mStopped.remove(account + ":" + type);
                }
                report(account, state);
            }
        });
        return true;
    }

    private void progress(String account, ContactRefreshSteps state, int current, int total)
            throws InterruptedException {
        if (isStopped(account, state.getType())) {
            throw new InterruptedException("Stopped");
        }
        state.setStep(ContactRefreshSteps.STEP_UPDATED).setProgress(current, total);
        // Told every PROGRESS_STEP records and at the last one, not once a record.
        if (current % PROGRESS_STEP == 0 || current == total) {
            report(account, state);
        }
    }

    /** Sends the phone's records to the server. */
    public boolean startBackup(String account) {
        return post(account, TYPE_BACKUP, new Job() {
            @Override
            public void run(String account, ContactRefreshSteps state) throws Exception {
                SybedorApi api = api(account);
                JSONArray records = new JSONArray();
                Cursor c = mService.getContentResolver().query(localUri(), localColumns(), null,
                        null, null);
                if (c != null) {
                    try {
                        int total = c.getCount();
                        while (c.moveToNext()) {
                            JSONObject record = new JSONObject();
                            for (int i = 0; i < c.getColumnCount(); i++) {
                                record.put(c.getColumnName(i), c.getString(i));
                            }
                            records.put(record);
                            progress(account, state, records.length(), total);
                        }
                    } finally {
                        c.close();
                    }
                }
                int remote = api.backupRecords(mKind, records);
                prefs(account).edit().putLong(key("latest_backup"), System.currentTimeMillis())
                        .putInt(key("remote_count"), remote).commit();
            }
        });
    }

    /** Reads how many records the server keeps. */
    public boolean startRefresh(String account) {
        return startRefresh(account, TYPE_REFRESH);
    }

    /** The same, reported under another state type. */
    public boolean startRefresh(String account, int type) {
        return post(account, type, new Job() {
            @Override
            public void run(String account, ContactRefreshSteps state) throws Exception {
                List<Object> records = api(account).listRecords(mKind);
                ContentResolver resolver = mService.getContentResolver();
                resolver.delete(copyUri(account), null, null);
                for (Object record : records) {
                    if (record instanceof Map) {
                        resolver.insert(copyUri(account), copyRow((Map<?, ?>) record));
                    }
                }
                prefs(account).edit().putLong(key("remote_refresh"), System.currentTimeMillis())
                        .putInt(key("remote_count"), records.size()).commit();
                progress(account, state, records.size(), records.size());
            }
        });
    }

    /** Writes the server's records (those with the given ids, or all) into the phone. */
    public boolean startRecover(String account, final Collection<?> ids) {
        return post(account, TYPE_RECOVER, new Job() {
            @Override
            public void run(String account, ContactRefreshSteps state) throws Exception {
                List<Object> records = api(account).listRecords(mKind);
                ContentResolver resolver = mService.getContentResolver();
                int done = 0;
                for (Object o : records) {
                    if (!(o instanceof Map)) {
                        continue;
                    }
                    Map<?, ?> record = (Map<?, ?>) o;
                    if (ids != null && !ids.contains(String.valueOf(record.get("id")))
                            && !ids.contains(record.get("id"))) {
                        continue;
                    }
                    restore(resolver, record);
                    progress(account, state, ++done, records.size());
                }
            }
        });
    }

    /** Deletes records on the server; the callback gets the account's result (with the error). */
    public void deleteRemote(final String account, final String[] ids, final ICallback callback) {
        Handler handler;
        synchronized (this) {
            handler = mHandler;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Result result = new Result(account);
                try {
                    api(account).deleteRecords(mKind, ids);
                } catch (Exception e) {
                    result.setError(e);
                }
                if (callback != null) {
                    try {
                        callback.done(result);
                    } catch (Exception e) {
                        Logger.w(LOG_TAG, "Delete callback failed", e);
                    }
                }
            }
        };
        if (handler != null) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    /** Backs up when the account backs up automatically and the network allows it. */
    public boolean autoBackup(String account) {
        if (!TextUtils.isEmpty(account) && isAutoBackup(account) && isNetAllowed(account)) {
            return startBackup(account);
        }
        return false;
    }

    public void onConnectivityChanged() {
        autoBackup(currentAccount());
    }

    /** Stops every job of the account and drops its settings. */
    public void onAccountDeleted(String account) {
        stop(account, TYPE_BACKUP);
        stop(account, TYPE_REFRESH);
        stop(account, TYPE_RECOVER);
        prefs(account).edit().remove(key("auto")).remove(key("net_type"))
                .remove(key("latest_backup")).remove(key("remote_refresh"))
                .remove(key("remote_count")).commit();
    }
}
