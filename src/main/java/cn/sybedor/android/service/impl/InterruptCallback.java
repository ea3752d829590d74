package cn.sybedor.android.service.impl;

import java.io.File;

/**
 * Removes what an interrupted document conversion left: the partly downloaded archive of the
 * document in the account's document folder.
 */
class InterruptCallback implements InterruptHandler {
    private final KscFileOperService mService;
    private final String mAccount;
    private final String mFile;

    InterruptCallback(KscFileOperService service, String account, String file) {
        mService = service;
        mAccount = account;
        mFile = file;
    }

    @Override
    public void onInterrupted() {
        File dir = mService.getDocumentPath(mAccount);
        if (dir != null && mFile != null) {
            File partial = new File(dir, mFile.hashCode() + ".zip");
            if (partial.exists()) {
                partial.delete();
            }
        }
    }
}
