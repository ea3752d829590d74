package cn.sybedor.android.log;

/**
 * The account the stored reports are about when a report names none; the account service sets
 * it when the current account changes.
 */
public class LogWriter {
    private volatile String mAccount = "";

    public void setAccount(String account) {
        mAccount = account == null ? "" : account;
    }

    public String getAccount() {
        return mAccount;
    }
}
