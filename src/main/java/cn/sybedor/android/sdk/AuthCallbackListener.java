package cn.sybedor.android.sdk;

/**
 * Told when the server refuses the session's token: expired (it may be renewed) or invalid.
 */
public interface AuthCallbackListener {
    void onAuthExpired();

    void onAuthFailed();
}
