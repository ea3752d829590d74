package cn.sybedor.android.backup;

/** On the main thread after the call log refresh finished, updated or failed: the list reloads. */
class CalllogStateUiRunnable implements Runnable {

    private final CalllogListFragment.RefreshStateMonitor monitor;

    CalllogStateUiRunnable(CalllogListFragment.RefreshStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.owner.reload();
    }
}
