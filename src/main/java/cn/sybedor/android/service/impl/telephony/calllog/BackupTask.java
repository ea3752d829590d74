package cn.sybedor.android.service.impl.telephony.calllog;

import android.os.AsyncTask;

/**
 * Starts a manual call-log backup of each given account on a background thread.
 */
class BackupTask extends AsyncTask<String, Void, Void> {
    private final CallLogBackupService mService;

    BackupTask(CallLogBackupService service) {
        mService = service;
    }

    @Override
    protected Void doInBackground(String... accounts) {
        for (String account : accounts) {
            mService.startManualBackup(account);
        }
        return null;
    }
}
