package cn.sybedor.android.service.impl.weixin;

import cn.sybedor.android.log.Logger;

/**
 * Follows the files that ActivitiesInfoParser packs or unpacks for WeixinMessageBackupService:
 * counts them and their bytes.
 */
class RemoteContactTable {
    private final WeixinMessageBackupService mService;
    private int mFiles;
    private long mBytes;

    RemoteContactTable(WeixinMessageBackupService service) {
        mService = service;
    }

    void onFile(String path, long length) {
        mFiles++;
        mBytes += length;
        Logger.d("WeixinDataFiles", "state " + mService.getBackupStatus() + ": " + mFiles
                + " files, " + mBytes + " bytes, " + path);
    }

    int getFileCount() {
        return mFiles;
    }
}
