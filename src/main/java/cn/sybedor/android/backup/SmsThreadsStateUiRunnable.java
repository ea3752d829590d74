package cn.sybedor.android.backup;

/** On the main thread after the message refresh updated or finished: the threads reload. */
class SmsThreadsStateUiRunnable implements Runnable {

    private final SmsThreadsFragment.RefreshStateMonitor monitor;

    SmsThreadsStateUiRunnable(SmsThreadsFragment.RefreshStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.owner.reload();
    }
}
