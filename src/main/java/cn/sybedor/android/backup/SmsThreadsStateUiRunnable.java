package cn.sybedor.android.backup;

/** On the main thread after the message refresh updated or finished: the threads reload. */
class SmsThreadsStateUiRunnable implements Runnable {

    private final SmsThreadsFragment$1 monitor;

    SmsThreadsStateUiRunnable(SmsThreadsFragment$1 monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.owner.reload();
    }
}
