package cn.sybedor.android.account;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs the Xiaomi OAuth authorisation for the sign-in screen. The Xiaomi account SDK that shows
 * the authorisation page is not part of this build (it is not served), so an authorisation ends
 * at once in the callback's failure; no result of it ever comes back to the screen.
 */
class XiaomiLoginHelper {

    /** The app's id at Xiaomi, sent with the Xiaomi sign-in. */
    static final String APP_ID = "YOUR_XIAOMI_APP_ID";

    private final Activity activity;
    private XiaomiHelperCallback callback;

    XiaomiLoginHelper(Activity activity) {
        this.activity = activity;
    }

    void setCallback(XiaomiHelperCallback callback) {
        this.callback = callback;
    }

    /** Starts the authorisation; without the Xiaomi SDK it fails at once. */
    void start() {
        if (callback != null) {
            callback.onFailed("Xiaomi authorisation is not available");
        }
    }

    /** No authorisation page was started, so no result here is a Xiaomi one. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
