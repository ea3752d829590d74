package cn.sybedor.android.service.impl;

import cn.sybedor.android.log.Logger;

/** Sends the stored report files of the report service off the service's threads, once at a time. */
class SendReportThread extends Thread {

    private final ReportService mService;

    SendReportThread(ReportService service) {
        super("SendReportThread");
        mService = service;
    }

    @Override
    public void run() {
        try {
            mService.doCheckSendData();
        } catch (Throwable e) {
            Logger.d("ReportService", "Failed to send the reports.", e);
        } finally {
            synchronized (mService.mLocker) {
                mService.mSending = false;
            }
        }
    }
}
