package cn.sybedor.android.service.impl;

import cn.sybedor.android.log.Logger;

/** Turns the written logs of the report service into report files, once at a time. */
class StoreReportThread extends Thread {

    private final ReportService mService;

    StoreReportThread(ReportService service) {
        super("StoreReportThread");
        mService = service;
    }

    @Override
    public void run() {
        try {
            mService.doCheckStoreData();
        } catch (Throwable e) {
            Logger.d("ReportService", "Failed to store the reports.", e);
        } finally {
            synchronized (mService.mLocker) {
                mService.mConverting = false;
            }
        }
    }
}
