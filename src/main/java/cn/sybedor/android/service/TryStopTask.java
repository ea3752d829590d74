package cn.sybedor.android.service;

/**
 * Asks KscService whether it may stop now (posted delayed by the service).
 */
class TryStopTask implements Runnable {
    private final KscService mService;

    TryStopTask(KscService service) {
        mService = service;
    }

    @Override
    public void run() {
        mService.doTryStop();
    }
}
