package cn.sybedor.android.service.impl.fileinfo;

import android.os.Bundle;

import cn.sybedor.android.log.Logger;

/**
 * Applies a file action done on the server ("copy", "move", "delete", "mkdir", "newfile") to the
 * file provider's data of the synced account.
 */
class FileActionTask implements Runnable {
    private final KscFileInfoService mService;
    private final String mAccount;
    private final String mAction;
    private final String mPath;
    private final Bundle mArgs;

    FileActionTask(KscFileInfoService service, String account, String action, String path,
            Bundle args) {
        mService = service;
        mAccount = account;
        mAction = action;
        mPath = path;
        mArgs = args;
    }

    @Override
    public void run() {
        if (!mService.isSynced(false, false)) {
            Logger.d("FileActionTask", "Not synced yet, " + mAction + " of " + mAccount
                    + " is left to the sync");
            return;
        }
        DataHandler.call(mService.mResolver, mAction, mPath, mArgs);
    }
}
