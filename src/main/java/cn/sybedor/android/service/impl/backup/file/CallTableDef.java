package cn.sybedor.android.service.impl.backup.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import cn.sybedor.android.log.Logger;

import java.io.File;

/**
 * The worker of a file backup service: runs each of the service's messages on the backup looper
 * by calling the matching method. {@link #interrupt} breaks off the message running now when it
 * is of the given kind (a long scan that a manual start or stop replaces).
 */
class CallTableDef extends Handler {

    private static final String TAG = "FileBackupHandler";

    private final AbsKscFileBackupService mService;
    private int mRunning = -1;

    CallTableDef(AbsKscFileBackupService service, Looper looper) {
        super(looper);
        mService = service;
    }

    /** Interrupts the backup thread when it runs a message of that kind. */
    void interrupt(int what) {
        synchronized (this) {
            if (mRunning == what) {
                getLooper().getThread().interrupt();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (this) {
            mRunning = msg.what;
        }
        mService.mWaittingMsg.incrementAndGet();
        try {
            dispatch(msg);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to handle " + AbsKscFileBackupService.dumpMsg(msg), e);
        } finally {
            synchronized (this) {
                mRunning = -1;
                // An interrupt meant for this message must not reach the next one.
                Thread.interrupted();
            }
            mService.mWaittingMsg.decrementAndGet();
        }
    }

    private void dispatch(Message msg) {
        String account = msg.obj instanceof String ? (String) msg.obj : null;
        switch (msg.what) {
        case 1: // account logged in
            mService.doUpdateSettings();
            if (account != null && mService.isBackupAuto(account)) {
                mService.doStartBackup(account, true);
            }
            break;
        case 2: // account logged out
            mService.doStopBackup(account, false);
            mService.doStopBackup(account, true);
            mService.doUpdateSettings();
            break;
        case 3: { // account data cleared: its backups end and its configuration goes
            mService.doStopBackup(account, false);
            mService.doStopBackup(account, true);
            File config = mService.getConfigFile(account);
            if (config.exists() && !config.delete()) {
                Logger.d(TAG, "Failed to delete " + config);
            }
            break;
        }
        case 4:
            mService.doUpdateSettings();
            break;
        case 5:
            mService.doReloadSetting(account);
            break;
        case 6: {
            Pair pair = (Pair) msg.obj;
            mService.doOnSettingChanged(msg.getData().getString("account"),
                    (BackupFileEntry) pair.first, (BackupFileEntry) pair.second);
            break;
        }
        case 7:
            mService.doUpdateObservers();
            break;
        case 8:
            mService.doScanDirChanges((String) msg.obj, msg.arg1, null);
            break;
        case 9:
            mService.doScanChanges((File) msg.obj, null);
            break;
        case 10:
            mService.removeBackup((File) msg.obj);
            break;
        case 11:
            mService.commitChanges(true);
            break;
        case 12:
            mService.doStartBackup(account, true);
            break;
        case 13:
            mService.doPauseBackup(account, true);
            break;
        case 14:
            mService.doStopBackup(account, true);
            break;
        case 15:
            mService.doStartBackup(account, false);
            break;
        case 16:
            mService.doPauseBackup(account, false);
            break;
        case 17:
            mService.doStopBackup(account, false);
            break;
        case 18:
            mService.nettypeChanged(account);
            break;
        case 19:
            mService.onTransStateChanged(true, msg.getData().getString("account"), msg.arg1,
                    msg.arg2, (int[]) msg.obj);
            break;
        case 20:
            mService.initService();
            break;
        case 21:
            mService.changeObserverState(true);
            break;
        case 22:
            mService.changeObserverState(false);
            break;
        case 23:
            mService.ignoreUpdated(account);
            break;
        default:
            break;
        }
    }
}
