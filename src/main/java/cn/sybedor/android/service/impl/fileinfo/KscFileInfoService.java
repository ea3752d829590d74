/*
 * Keeps an account's file and share metadata in step with the remote side by turning account,
 * network, file-change and push events from KscService into sync tasks. Refresh and diff tasks go
 * to a SyncHandler, and file actions and data cleanup go to a DataHandler that runs on a separate
 * looper. Sync progress, cursors, part-sync depths and the network policy live in one
 * SharedPreferences file, which is read back on every decision. File sync and share sync each move
 * between not-synced, part-synced and synced states through onComplete. onCreate must run first,
 * because it builds both handlers and registers the listeners.
 */
package cn.sybedor.android.service.impl.fileinfo;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileProvider;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.KssFolder;
import cn.sybedor.android.provider.KssShareFolderProvider;
import cn.sybedor.android.provider.KssShareUserProvider;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.LooperProvider;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IFileInfoService;
import cn.sybedor.android.service.impl.KscAccountService;
import cn.sybedor.android.utils.DebugFlags;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.util.LangUtils;

/**
 * Acts as the binder stub for IFileInfoService, as a service component managed by KscService, and
 * as the listener that SyncTasks report completion to, so a single instance receives remote calls,
 * lifecycle calls and task callbacks.
 */
public class KscFileInfoService extends IFileInfoService.Stub implements
        ServiceComponent, SyncTaskListener {
    private static final boolean LOGV = DebugFlags.getBoolean("ksc.mid.debug.fileInfo",
            false);
    private static final String LOG_TAG = "KscFileInfoService";

    /**
     * Owning service; it supplies the content resolver, sub-services, listener registration and
     * event sending.
     */
    protected final KscService mService;
    final ContentResolver mResolver;
    final SharedPreferences mPreferences;
    private KscAccountService mAccountService;
    /**
     * Both handlers are created in onCreate, so they stay null until then; addTask and
     * needKeepService check for that, but the other methods assume the handlers exist.
     */
    private SyncHandler mSyncHandler;
    private DataHandler mDataHandler;

    // Event ID
    private static final int EVENT_ID_NET_CHANGED = 0;
    private static final int EVENT_ID_ACCOUNT_CLEAN_DATA = 1;
    private static final int EVENT_ID_ACCOUNT_CURRENT_CHANGED = 2;
    private static final int EVENT_ID_ACCOUNT_LOGINED = 3;
    private static final int EVENT_ID_ACCOUNT_LOGOUT = 4;
    private static final int EVENT_ID_ACCOUNT_DELETE = 5;
    private static final int EVENT_ID_ACCOUNT_EXPIRED = 6;
    private static final int EVENT_ID_FILE_REFRESH = 7;
    private static final int EVENT_ID_FILE_COPY = 8;
    private static final int EVENT_ID_FILE_MOVE = 9;
    private static final int EVENT_ID_FILE_DELETE = 10;
    private static final int EVENT_ID_FILE_MKDIR = 11;
    private static final int EVENT_ID_FILE_UPLOAD = 12;
    private static final int EVENT_ID_PUSH = 13;

    /**
     * Maps the hashCode of each event action string to a local event ID so onReceiveEvent can
     * switch on an int. SparseIntArray.get returns 0 for an unmapped key, and 0 equals
     * EVENT_ID_NET_CHANGED.
     */
    private static final SparseIntArray EVENT_MAP = new SparseIntArray();

    static {
        EVENT_MAP.put("KscService.CONNECTIVITY_CHANGE".hashCode(),
                EVENT_ID_NET_CHANGED);
        EVENT_MAP.put("IAccountService.CLEAN_DATA".hashCode(),
                EVENT_ID_ACCOUNT_CLEAN_DATA);
        EVENT_MAP.put("IAccountService.CURRENT_CHANGED".hashCode(),
                EVENT_ID_ACCOUNT_CURRENT_CHANGED);
        EVENT_MAP.put("IAccountService.LOGINED".hashCode(),
                EVENT_ID_ACCOUNT_LOGINED);
        EVENT_MAP.put("IAccountService.LOGOUT".hashCode(),
                EVENT_ID_ACCOUNT_LOGOUT);
        EVENT_MAP.put("IAccountService.DELETE".hashCode(),
                EVENT_ID_ACCOUNT_DELETE);
        EVENT_MAP.put("IAccountService.EXPIRED".hashCode(),
                EVENT_ID_ACCOUNT_EXPIRED);

        EVENT_MAP.put("IFileInfoService.REFRESH".hashCode(),
                EVENT_ID_FILE_REFRESH);
        EVENT_MAP.put("IFileInfoService.COPY".hashCode(), EVENT_ID_FILE_COPY);
        EVENT_MAP.put("IFileInfoService.MOVE".hashCode(), EVENT_ID_FILE_MOVE);
        EVENT_MAP.put("IFileInfoService.DELETE".hashCode(),
                EVENT_ID_FILE_DELETE);
        EVENT_MAP.put("IFileInfoService.MKDIR".hashCode(), EVENT_ID_FILE_MKDIR);
        EVENT_MAP.put("IFileInfoService.UPLOAD".hashCode(),
                EVENT_ID_FILE_UPLOAD);

        EVENT_MAP.put("IPushService.PUSH".hashCode(), EVENT_ID_PUSH);
    }

    // Net Mask
    private static final int NET_MASK_MOBILE = 0x1;
    private static final int NET_MASK_ROAMING = 0x2;
    private static final int NET_MASK_OTHER = 0x4;
    /**
     * The three flags form one 3-bit group, value 7, which getNetConfig and configNetwork shift by
     * a padding of 0 or 3 to address two separate policies in one int.
     */
    private static final int NET_MASK_ALL = NET_MASK_MOBILE | NET_MASK_ROAMING
            | NET_MASK_OTHER;
    /**
     * Used when no network config has been stored. 60 is binary 111100: the group at shift 0 gives
     * 60 & 7 = 4 (other only), and the group at shift 3 gives (60 >> 3) & 7 = 7 (all three flags).
     */
    private static final int NET_MASK_DEFAULT = 60;

    private static final String PREF_NAME = "ksc_file_info_serv";
    private static final String PREF_KEY_FILE_SYNCED = "file_synced";
    private static final String PREF_KEY_SHARE_SYNCED = "share_synced";
    private static final String PREF_KEY_SYNCED_ACCOUNT = "synced_account";
    private static final String PREF_KEY_NETWORK_CONFIG = "network_config";
    /**
     * Each side keeps three cursors: old is the cursor that updateCursor replaced, current is the
     * one diff syncs start from, and last is the newest one received by push.
     */
    private static final String PREF_KEY_OLD_FILE_CURSOR = "cursor_old_file";
    private static final String PREF_KEY_OLD_SHARE_CURSOR = "cursor_old_share";
    private static final String PREF_KEY_CURENT_FILE_CURSOR = "cursor_curent_file";
    private static final String PREF_KEY_CURENT_SHARE_CURSOR = "cursor_curent_share";
    private static final String PREF_KEY_LAST_FILE_CURSOR = "cursor_last_file";
    private static final String PREF_KEY_LAST_SHARE_CURSOR = "cursor_last_share";
    /**
     * Part-sync depths are read through getPartSyncDepth and default to 2 when unset.
     */
    private static final String PREF_KEY_FILE_PART_SYNC_DEPTH = "file_part_depth";
    private static final String PREF_KEY_SHARE_PART_SYNC_DEPTH = "share_part_depth";

    // Sync State
    private static final String LOOPER_SYNC = "Service - FileInfo(SyncManager)";
    /**
     * The states are ordered so that isSynced and onComplete can compare them with >= and >; a
     * state is only ever raised, except by resetSyncState.
     */
    private static final int STATE_NOT_SYNCED = 0;
    private static final int STATE_PART_SYNCED = 1;
    private static final int STATE_SYNCED = 2;

    /**
     * Names the sub-service this component needs, matching the "account" key used with
     * getSubService.
     */
    public static String[] getDepends() {
        return new String[] {
            "account"
        };
    }

    /**
     * Builds the file, share-user and share-folder providers bound to one account on top of the
     * given base provider.
     */
    public static ArrayList createProvider(
            BaseDataProvider provider, String account) {
        ArrayList list = new ArrayList(3);

        list.add(new FileProvider(provider, account));
        list.add(new KssShareUserProvider(provider, account));
        list.add(new KssShareFolderProvider(provider, account));

        return list;
    }

    public KscFileInfoService(KscService service) {
        mService = service;
        mResolver = mService.getContentResolver();
        mPreferences = PreferenceUtils.getPreferences(mService, PREF_NAME);
    }

    /**
     * Tasks are silently dropped when onCreate has not built the sync handler yet.
     */
    private void addTask(SyncTask task) {
        if (mSyncHandler != null) {
            mSyncHandler.addTask(task);
        }
    }

    /**
     * Acts only when the account is the one currently recorded as synced. It stops that account's
     * running tasks, queues a CleanDataTask on the data handler, and then wipes every sync state
     * and cursor, so the next startSync begins from scratch.
     */
    private void cleanData(String account) {
        if (TextUtils.equals(account, mPreferences.getString(
                PREF_KEY_SYNCED_ACCOUNT, null))) {
            stopSync(account);
            try {
                mDataHandler.post(new CleanDataTask(this), false);
            } catch (Exception e) {
                cn.sybedor.android.log.Logger
                        .e(LOG_TAG,
                                "Unschedule exception in cleanData()",
                                e.getCause());
            }
            resetSyncState();
        }
    }

    /**
     * Reads the 3-bit group at shift p and tests flag f. Example with the default 60 and p = 3:
     * (60 >> 3) & 7 = 7, so f = NET_MASK_MOBILE gives 7 & 1 != 0, which is true.
     */
    private boolean getNetConfig(int p, int f) {
        int net = mPreferences.getInt(PREF_KEY_NETWORK_CONFIG, NET_MASK_DEFAULT);
        net = (net >> p) & NET_MASK_ALL;
        return (net & f) != 0;
    }

    /**
     * The destination path is split into parent directory and file name for the action bundle.
     * Nothing happens when the source path is empty.
     */
    private void onCopyed(String account, String oldPath, String newPath) {
        if (!TextUtils.isEmpty(oldPath)) {
            File newFile = new File(newPath);
            Bundle args = new Bundle();
            args.putString("des_dir", newFile.getParent());
            args.putString("des_name", newFile.getName());
            onFileAction(account, "copy", oldPath, args);
        }
    }

    private void onDelete(String account, String path) {
        if (!TextUtils.isEmpty(path)) {
            onFileAction(account, "delete", path, null);
        }
    }

    /**
     * This is the shared sink for copy, move, delete, mkdir and upload. Posting throws nothing to
     * the caller: any exception is logged. Actions with an empty account are ignored.
     */
    private void onFileAction(String account, String action, String path,
            Bundle args) {
        if (!TextUtils.isEmpty(account)) {
            try {
                mDataHandler.post(new FileActionTask(this, account, action,
                        path, args), true);
            } catch (Exception e) {
                cn.sybedor.android.log.Logger.e(LOG_TAG,
                        "Exception in onFileAction() - " + action, e);
            }
        }
    }

    private void onMakeDir(String account, String path) {
        if (!TextUtils.isEmpty(path)) {
            onFileAction(account, "mkdir", path, null);
        }
    }

    private void onMoved(String account, String oldPath, String newPath) {
        if (!TextUtils.isEmpty(oldPath)) {
            File newFile = new File(newPath);
            Bundle args = new Bundle();
            args.putString("des_dir", newFile.getParent());
            args.putString("des_name", newFile.getName());
            onFileAction(account, "move", oldPath, args);
        }
    }

    /**
     * Upload passes the whole event extras as args and no path, so it skips the empty-path check
     * that the other actions make.
     */
    private void onUploadFile(String account, Bundle args) {
        onFileAction(account, "newfile", null, args);
    }

    /**
     * Requires a non-empty account and a Uri that FileUris accepts. A plain RefreshTask is always
     * built first, because its parsed args and request decide whether it can be swapped for a
     * cheaper DiffSyncTask.
     */
    private void refreshData(String account, Uri data) {
        if (!TextUtils.isEmpty(account) && (data != null)
                && FileUris.isValid(data)) {
            if (LOGV) {
                cn.sybedor.android.log.Logger.v(LOG_TAG, "Try start task for " + account
                        + " with Uri:" + data);
            }

            // Try a diff task first?
            RefreshTask task = new RefreshTask(this, account, data, null, 1);
            SyncTask toRun = task;
            KscAccountService accService = getAccountService();
            // If the account is not the synced one, is logged out or has expired auth, the task is
            // not queued. It is given error 500001 and the service is asked to try stopping.
            if (!TextUtils.equals(account, mPreferences.getString(
                    PREF_KEY_SYNCED_ACCOUNT, null))
                    || !accService.isLogined(account)
                    || accService.isAuthExpired(account)) {
                task.setError(new KscException(
                        500001,
                        "SyncInfo can't work for account " + account));
                cn.sybedor.android.log.Logger
                        .d(LOG_TAG,
                                "The request target account isn't logined or current. Stop sync task.");
                mService.sendEmptyEvent(this,
                        "KscService.TRY_STOP");
            } else {
                // Types 0 and 1 read the file cursor and type 2 reads the share cursor. A
                // non-forced refresh on a side marked fully synced becomes a diff sync from the
                // stored current cursor. The share branch also requires that cursor to be
                // non-empty, while the file branch does not check it.
                switch (task.args.getInt("type")) {
                    case 0:
                    case 1:
                        if ((task.request.refresh != NotifyMode.FORCE)
                                && (mPreferences.getInt(PREF_KEY_FILE_SYNCED,
                                        STATE_NOT_SYNCED) == STATE_SYNCED)) {
                            toRun = new DiffSyncTask(
                                    this,
                                    account,
                                    mPreferences.getString(
                                            PREF_KEY_CURENT_FILE_CURSOR,
                                            null), false, data, null,
                                    1);
                        }
                        break;
                    case 2:
                        String shareCursor = mPreferences.getString(
                                PREF_KEY_CURENT_SHARE_CURSOR, null);
                        if ((task.request.refresh != NotifyMode.FORCE)
                                && (mPreferences.getInt(PREF_KEY_SHARE_SYNCED,
                                        STATE_NOT_SYNCED) == STATE_SYNCED)
                                && !TextUtils.isEmpty(shareCursor)) {
                            toRun = new DiffSyncTask(this, account,
                                    mPreferences.getString(
                                            PREF_KEY_CURENT_SHARE_CURSOR, null),
                                    true, data, null, 1);
                        }
                        break;
                }
                addTask(toRun);
            }
        }
    }

    /**
     * Network config and part-sync depths are not touched here. The sync handler's account is
     * cleared as well, so this needs onCreate to have run.
     */
    private void resetSyncState() {
        mPreferences.edit().putInt(PREF_KEY_FILE_SYNCED, STATE_NOT_SYNCED)
                .putInt(PREF_KEY_SHARE_SYNCED, STATE_NOT_SYNCED)
                .putString(PREF_KEY_SYNCED_ACCOUNT, null)
                .putString(PREF_KEY_OLD_SHARE_CURSOR, null)
                .putString(PREF_KEY_CURENT_SHARE_CURSOR, null)
                .putString(PREF_KEY_LAST_SHARE_CURSOR, null)
                .putString(PREF_KEY_OLD_FILE_CURSOR, null)
                .putString(PREF_KEY_CURENT_FILE_CURSOR, null)
                .putString(PREF_KEY_LAST_FILE_CURSOR, null).commit();
        mSyncHandler.setAccount(null);
    }

    /**
     * Does nothing unless a current account exists, is logged in, has valid auth and the device is
     * connected. If a different account was synced before, that account's data is cleaned first
     * and both states are treated as not synced.
     */
    private void startSync() {
        KscAccountService service = getAccountService();

        String current = service.getCurrentAccount();
        if (TextUtils.isEmpty(current) || !service.isLogined(current)
                || service.isAuthExpired(current)
                || !NetworkUtils.isConnected(mService)) {
            return;
        }

        // On current Account!
        String synced = mPreferences.getString(PREF_KEY_SYNCED_ACCOUNT, null);
        int fSync = mPreferences.getInt(PREF_KEY_FILE_SYNCED, STATE_NOT_SYNCED);
        int sSync = mPreferences.getInt(PREF_KEY_SHARE_SYNCED,
                STATE_NOT_SYNCED);
        if (!TextUtils.isEmpty(synced) && !TextUtils.equals(current, synced)) {
            cleanData(synced);
            fSync = STATE_NOT_SYNCED;
            sSync = STATE_NOT_SYNCED;
        }
        mPreferences.edit().putString(PREF_KEY_SYNCED_ACCOUNT, current)
                .commit();
        mSyncHandler.setAccount(current);

        // OK, try Sync!
        int priority = 2;
        if (canSyncOnNetwork(true)) {
            priority = 4;
        } else if (!canSyncOnNetwork(false)) {
            return;
        }

        // A side that was never synced always starts, while a part-synced side resumes only at
        // priority 4. Both file and share tasks pass this instance as listener, so onComplete
        // updates their state.
        if ((fSync == STATE_NOT_SYNCED)
                || ((fSync == STATE_PART_SYNCED) && (priority == 4))) {
            // Create a root diff task or a sync task depends on cursor.
            if (mPreferences.getString(PREF_KEY_CURENT_FILE_CURSOR, null) == null) {
                addTask(new DiffSyncTask(this, current, null, false, null, this,
                        priority));
            } else {
                Uri data = FileUris.generateUri("/",
                        0, 127,
                        FileCategory.ALL, 1, null);
                addTask(new RefreshTask(this, current, data, this, priority));
            }
        }

        if ((sSync == STATE_NOT_SYNCED)
                || ((sSync == STATE_PART_SYNCED) && (priority == 4))) {
            Uri data = FileUris.generateUri(KssFolder.getShareRoot(),
                    0, 127,
                    FileCategory.ALL, 2, null);
            addTask(new RefreshTask(this, current, data, this, priority));
        }
    }

    /**
     * Stops every task in the sync handler, and only when the account given is the synced one;
     * events for other accounts are ignored.
     */
    private void stopSync(String account) {
        if (TextUtils.equals(account, mPreferences.getString(
                PREF_KEY_SYNCED_ACCOUNT, null))) {
            mSyncHandler.stopAll();
        }
    }

    /**
     * Queues a priority-4 diff sync from the current cursor of the chosen side with no listener,
     * so its completion does not change the sync state. With no current account nothing is queued.
     */
    private void syncDiff(boolean share) {
        KscAccountService service = getAccountService();

        String current = service.getCurrentAccount();
        if (!TextUtils.isEmpty(current)) {
            String cursor;
            if (share) {
                cursor = mPreferences.getString(PREF_KEY_CURENT_SHARE_CURSOR,
                        null);
            } else {
                cursor = mPreferences.getString(PREF_KEY_CURENT_FILE_CURSOR,
                        null);
            }
            addTask(new DiffSyncTask(this, current, cursor, share, null, null,
                    4));
        }
    }

    /**
     * Methods without a modifier are package-private helpers that the sync and data tasks call
     * back into.
     */
    SybedorApi getUnexpiredApi(String account) {
        return getAccountService().getUnexpiredApi(account);
    }

    /**
     * The account service is looked up once and then cached.
     */
    KscAccountService getAccountService() {
        if (mAccountService == null) {
            mAccountService = (KscAccountService) mService
                    .getSubService("account");
        }
        return mAccountService;
    }

    String getCursor(boolean isShare) {
        String key = isShare ? PREF_KEY_CURENT_SHARE_CURSOR
                : PREF_KEY_CURENT_FILE_CURSOR;
        return mPreferences.getString(key, null);
    }

    void runTask(SyncTask task, boolean clear) {
        mSyncHandler.runTask(task, clear);
    }

    /**
     * With all set, true only when the side is fully synced; otherwise part-synced is enough. An
     * unset key counts as not synced.
     */
    boolean isSynced(boolean isShare, boolean all) {
        String key = isShare ? PREF_KEY_SHARE_SYNCED : PREF_KEY_FILE_SYNCED;
        int state = all ? STATE_SYNCED : STATE_PART_SYNCED;
        int cur = mPreferences.getInt(key, STATE_NOT_SYNCED);
        return cur >= state;
    }

    int getPartSyncDepth(boolean isShare) {
        return isShare ? mPreferences.getInt(PREF_KEY_SHARE_PART_SYNC_DEPTH, 2)
                : mPreferences.getInt(PREF_KEY_FILE_PART_SYNC_DEPTH, 2);
    }

    /**
     * Looks the account sub-service up directly instead of using the cached one from
     * getAccountService.
     */
    void markAuthExpired(String account) {
        KscAccountService accService = (KscAccountService) mService
                .getSubService("account");
        accService.authExpired(account);
    }

    /**
     * Returns false when disconnected. Shift 0 is the policy used when isBackupTime is true and
     * shift 3 the other one. The other flag must be set, and then mobile and roaming are passed to
     * NetworkUtils.isAllowed for the final answer. With the default 60, backup time gives other
     * only, with mobile and roaming false.
     */
    boolean canSyncOnNetwork(boolean isBackupTime) {
        boolean canSync = false;
        if (NetworkUtils.isConnected(mService)) {
            int padding = isBackupTime ? 0 : 3;

            boolean canUse = getNetConfig(padding, NET_MASK_OTHER);

            if (canUse) {
                boolean mobile = getNetConfig(padding, NET_MASK_MOBILE);
                boolean roaming = getNetConfig(padding, NET_MASK_ROAMING);
                canUse = NetworkUtils.isAllowed(mService, mobile, roaming);
            }
            canSync = canUse;
        }

        return canSync;
    }

    @Override
    public void configNetwork(int pad, boolean other, boolean mobile,
            boolean roaming) {
        int net = mPreferences.getInt(PREF_KEY_NETWORK_CONFIG, NET_MASK_DEFAULT);
        int toSet = 0;

        if (mobile) {
            toSet |= NET_MASK_MOBILE;
        }
        if (roaming) {
            toSet |= NET_MASK_ROAMING;
        }
        if (other) {
            toSet |= NET_MASK_OTHER;
        }
        toSet = toSet << pad;

        int setted = ~(NET_MASK_ALL << pad);
        net = net & setted;
        net = net | toSet;
        // The preference is written only when the merged value differs from the stored one, so a
        // repeated call commits nothing.
        if (net != mPreferences.getInt(PREF_KEY_NETWORK_CONFIG,
                NET_MASK_DEFAULT)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(PREF_KEY_NETWORK_CONFIG, net);
            editor.commit();
        }
    }

    @Override
    public IBinder getBinder() {
        return this;
    }

    @Override
    public synchronized long needKeepService() {
        boolean needDie = true;
        if ((mSyncHandler != null) && mSyncHandler.isBusy()) {
            needDie = false;
        }
        if ((mDataHandler != null) && mDataHandler.isBusy()) {
            needDie = false;
        }
        return needDie ? 0L : -1L;
    }

    @Override
    public void onComplete(SyncTask task, boolean result) {
        if (result) {
            int stateMask = task.getNetMask();
            boolean otherOk = (stateMask & 4) != 0;
            boolean roamingOk = (stateMask & 2) != 0;

            // Failed
            if (!task.isSucceeded()) {
                return;
            } else if ((otherOk && task.hasNewData(4))
                    || (roamingOk && task.hasNewData(2))) {
                return;
            }

            boolean sSync = task.isShare();
            boolean fSync = !sSync;

            // OK Update state.
            SharedPreferences.Editor editor = mPreferences.edit();
            // The other flag gives fully synced and roaming alone gives part-synced. With neither
            // flag nothing is written.
            int newState = STATE_NOT_SYNCED;
            if (otherOk) {
                newState = STATE_SYNCED;
            } else if (roamingOk) {
                newState = STATE_PART_SYNCED;
            }

            if (newState != STATE_NOT_SYNCED) {
                if (fSync) {
                    // The stored state is only raised. After a full sync, a diff sync is queued so
                    // that changes made since the cursor was taken are caught; this happens even
                    // when the state was already synced.
                    if (newState > mPreferences
                            .getInt(PREF_KEY_FILE_SYNCED, STATE_NOT_SYNCED)) {
                        editor.putInt(PREF_KEY_FILE_SYNCED, newState);
                    }
                    if (otherOk) {
                        syncDiff(false);
                    }
                }
                if (sSync) {
                    if (newState > mPreferences
                            .getInt(PREF_KEY_SHARE_SYNCED, STATE_NOT_SYNCED)) {
                        editor.putInt(PREF_KEY_SHARE_SYNCED, newState);
                    }
                    if (otherOk) {
                        syncDiff(true);
                    }
                }
                editor.commit();
            }

        }
    }

    @Override
    public void onCreate() {
        LooperProvider looperProvider = LooperProvider.getInstance();
        // The sync looper and the database-writer looper are shared through LooperProvider under
        // fixed names and released under the same names in onDestroy.
        Looper looper = looperProvider.getLooper(this, LOOPER_SYNC);
        mSyncHandler = new SyncHandler(looper, mService);
        Looper sqlLooper = looperProvider.getLooper(this,
                "service - sync_db_writer");
        mDataHandler = new DataHandler(sqlLooper);

        // Actions arrive through onReceiveAction and events through onReceiveEvent; REFRESH is
        // registered as both.
        mService.registerActionListener("IFileInfoService.REFRESH", this);
        mService.registerActionListener("IFileInfoService.REBUILDED", this);

        // 注册网络变化消息
        mService.registerEventListener("KscService.CONNECTIVITY_CHANGE",
                this);

        // 注册账户更改消息:
        mService.registerEventListener("IAccountService.CLEAN_DATA",
                this);
        mService.registerEventListener("IAccountService.CURRENT_CHANGED",
                this);
        mService.registerEventListener("IAccountService.LOGINED",
                this);
        mService.registerEventListener("IAccountService.LOGOUT",
                this);
        mService.registerEventListener("IAccountService.DELETE",
                this);
        mService.registerEventListener("IAccountService.EXPIRED",
                this);

        // 注册文件变动消息
        mService.registerEventListener("IFileInfoService.REFRESH",
                this);
        mService.registerEventListener("IFileInfoService.COPY",
                this);
        mService.registerEventListener("IFileInfoService.MOVE",
                this);
        mService.registerEventListener("IFileInfoService.DELETE",
                this);
        mService.registerEventListener("IFileInfoService.MKDIR",
                this);
        mService.registerEventListener("IFileInfoService.UPLOAD",
                this);

        // 注册PUSH消息
        mService.registerEventListener("IPushService.PUSH", this);

    }

    @Override
    public void onDestroy() {
        LooperProvider looperProvider = LooperProvider.getInstance();
        // Releases both loopers and unregisters every action and event that onCreate registered,
        // so the two lists must stay in step.
        looperProvider.releaseLooper(this, LOOPER_SYNC);
        looperProvider.releaseLooper(this, "service - sync_db_writer");

        mService.unregisterActionListener("IFileInfoService.REFRESH");
        mService.unregisterActionListener("IFileInfoService.REBUILDED");

        // 注销网络变化消息
        mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE",
                this);

        // 注销账户更改消息:
        mService.unregisterEventListener("IAccountService.CLEAN_DATA",
                this);
        mService.unregisterEventListener("IAccountService.CURRENT_CHANGED",
                this);
        mService.unregisterEventListener("IAccountService.LOGINED",
                this);
        mService.unregisterEventListener("IAccountService.LOGOUT", this);
        mService.unregisterEventListener("IAccountService.DELETE", this);
        mService.unregisterEventListener("IAccountService.EXPIRED",
                this);

        // 注销文件变动消息
        mService.unregisterEventListener("IFileInfoService.REFRESH",
                this);
        mService.unregisterEventListener("IFileInfoService.COPY", this);
        mService.unregisterEventListener("IFileInfoService.MOVE", this);
        mService.unregisterEventListener("IFileInfoService.DELETE",
                this);
        mService.unregisterEventListener("IFileInfoService.MKDIR", this);
        mService.unregisterEventListener("IFileInfoService.UPLOAD",
                this);

        // 注销PUSH消息
        mService.unregisterEventListener("IPushService.PUSH", this);

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEventSent(Intent intent) {
    }

    /**
     * Push cursors are ignored when empty or when they are for an account other than the synced
     * one. Type 2 updates the share side and any other value updates the file side. The pushed
     * cursor is always saved as last, and a diff sync starts only when that side is fully synced
     * and the cursor differs from the current one.
     */
    public void onPushed(Intent intent) {
        if (intent == null) {
            return;
        }

        String account = intent.getStringExtra("account");
        String cursor = intent.getStringExtra("IPushService.CURSOR");
        int type = intent.getIntExtra("IPushService.CURSOR_TYPE", 0);

        String synced = mPreferences.getString(PREF_KEY_SYNCED_ACCOUNT, null);

        if (TextUtils.isEmpty(cursor) || !TextUtils.equals(account, synced)) {
            return;
        }

        if (type == 2) {
            mPreferences.edit().putString(PREF_KEY_LAST_SHARE_CURSOR, cursor).commit();
            String old;
            old = mPreferences.getString(PREF_KEY_CURENT_SHARE_CURSOR, null);

            if (mPreferences.getInt(PREF_KEY_SHARE_SYNCED, STATE_NOT_SYNCED) == STATE_SYNCED
                    && !TextUtils.equals(cursor, old)) {
                syncDiff(true);
            }
        } else {
            mPreferences.edit().putString(PREF_KEY_LAST_FILE_CURSOR, cursor).commit();
            String old = mPreferences.getString(PREF_KEY_CURENT_FILE_CURSOR, null);

            if (mPreferences.getInt(PREF_KEY_FILE_SYNCED, STATE_NOT_SYNCED) == STATE_SYNCED
                    && !TextUtils.equals(cursor, old)) {
                syncDiff(false);
            }
        }
    }

    @Override
    public void onReceiveAction(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "IFileInfoService.REFRESH")) {
            String account = intent.getStringExtra("account");
            if (TextUtils.isEmpty(account)) { // Need account;
                account = mPreferences.getString(PREF_KEY_SYNCED_ACCOUNT,
                        null);
            }

            refreshData(account, intent.getData());
        } else if (TextUtils.equals(action, "IFileInfoService.REBUILDED")) {
            resetSyncState();
            startSync();
        }
    }

    @Override
    public void onReceiveEvent(ServiceComponent sender, Intent intent) {
        String action = intent.getAction();
        if (sender == null || TextUtils.isEmpty(action)) {
            return;
        }

        String account = intent.getStringExtra("account");
        switch (EVENT_MAP.get(action.hashCode())) {
            case EVENT_ID_FILE_REFRESH:
                refreshData(account, intent.getData());
                break;

            case EVENT_ID_FILE_COPY:
                onCopyed(account, intent.getStringExtra("IFileInfoService.PATH"),
                        intent.getStringExtra("IFileInfoService.NEW_PATH"));
                break;

            case EVENT_ID_FILE_MOVE:
                onMoved(account, intent.getStringExtra("IFileInfoService.PATH"),
                        intent.getStringExtra("IFileInfoService.NEW_PATH"));
                break;

            case EVENT_ID_FILE_DELETE:
                onDelete(account, intent.getStringExtra("IFileInfoService.PATH"));
                break;

            case EVENT_ID_FILE_MKDIR:
                onMakeDir(account, intent.getStringExtra("IFileInfoService.PATH"));
                break;

            case EVENT_ID_FILE_UPLOAD:
                onUploadFile(account, intent.getExtras());
                break;

            // Network changes, logins and account switches all go through startSync, which checks
            // login, network and the previously synced account itself.
            case EVENT_ID_NET_CHANGED:
            case EVENT_ID_ACCOUNT_LOGINED:
            case EVENT_ID_ACCOUNT_CURRENT_CHANGED:
                startSync();
                break;

            case EVENT_ID_ACCOUNT_DELETE:
                cleanData(account);
                break;

            // A clean-data event acts only when CLEAR_DB is true; it then cleans the account's
            // data and starts syncing again.
            case EVENT_ID_ACCOUNT_CLEAN_DATA:
                boolean clearDb = intent.getBooleanExtra(
                        "IAccountService.CLEAR_DB", false);
                if (clearDb) {
                    cleanData(account);
                    startSync();
                }
                break;

            // Logout and expiry only stop running tasks; the stored states and cursors stay, so a
            // later startSync can resume.
            case EVENT_ID_ACCOUNT_LOGOUT:
            case EVENT_ID_ACCOUNT_EXPIRED:
                stopSync(account);
                break;

            case EVENT_ID_PUSH:
                onPushed(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void setPartSyncDepth(int targetFile, int targetShare) {
        // Negative values are clamped to 0. The share depth is stored with 2 added, so an input of
        // 1 is stored as 3; getPartSyncDepth returns the stored value unchanged.
        targetFile = Math.max(0, targetFile);
        targetShare = Math.max(0, targetShare) + 2;
        mPreferences
                .edit()
                .putInt(PREF_KEY_FILE_PART_SYNC_DEPTH, targetFile)
                .putInt(PREF_KEY_SHARE_PART_SYNC_DEPTH, targetShare)
                .commit();
    }

    /**
     * Sync tasks hand fetched data here, and it is passed on to the data handler's looper for
     * writing.
     */
    public void syncTaskGotData(SyncTask task, Object data) {
        mDataHandler.onTaskData(task, data);
    }

    /**
     * Empty cursors are logged and ignored. When the cursor changes, the previous current cursor
     * moves to the old key in the same commit; an unchanged cursor writes nothing.
     */
    public void updateCursor(boolean isShare, String cursor) {
        if (TextUtils.isEmpty(cursor)) {
            cn.sybedor.android.log.Logger.d(LOG_TAG, "cursor is null.");
            return;
        }

        SharedPreferences pref = mPreferences;
        String keyCur;
        String keyOld;
        if (isShare) {
            keyCur = PREF_KEY_CURENT_SHARE_CURSOR;
            keyOld = PREF_KEY_OLD_SHARE_CURSOR;
        } else {
            keyCur = PREF_KEY_CURENT_FILE_CURSOR;
            keyOld = PREF_KEY_OLD_FILE_CURSOR;
        }

        String oldCursor = pref.getString(keyCur, null);
        if (!LangUtils.equals(cursor, oldCursor)) {
            pref.edit()
                    .putString(keyCur, cursor)
                    .putString(keyOld, oldCursor)
                    .commit();
        }
    }

}
