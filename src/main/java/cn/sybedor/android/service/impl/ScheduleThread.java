package cn.sybedor.android.service.impl;

/**
 * Runs the due scheduled jobs once in the background, then sets the alarm for the next ones
 * (sooner when nothing succeeded) and lets the schedule service start a new round later.
 */
class ScheduleThread extends Thread {
    private final KscScheduleService mService;

    ScheduleThread(KscScheduleService service) {
        super("KscScheduleService");
        mService = service;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            success = mService.executeTask();
        } finally {
            synchronized (mService) {
                mService.mScheduleThread = null;
            }
            mService.setNextAlarm(!success);
        }
    }
}
