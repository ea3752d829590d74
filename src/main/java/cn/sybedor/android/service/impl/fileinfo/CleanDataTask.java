package cn.sybedor.android.service.impl.fileinfo;

/**
 * Drops all the file metadata the provider keeps (the provider rebuilds its tables).
 */
class CleanDataTask implements Runnable {
    private final KscFileInfoService mService;

    CleanDataTask(KscFileInfoService service) {
        mService = service;
    }

    @Override
    public void run() {
        DataHandler.call(mService.mResolver, "rebuild", null, null);
    }
}
