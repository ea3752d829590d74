package cn.sybedor.android.account;

/** On the main thread, after the saved accounts were loaded: the name suggestions are rebuilt. */
class AccountListUpdater implements Runnable {

    private final LoginActivity activity;

    AccountListUpdater(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.updateSuggestions();
        }
    }
}
