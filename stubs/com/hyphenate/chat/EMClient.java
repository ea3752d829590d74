// Stand-in for the Easemob (hyphenate) IM SDK's client (SDK not served): there is no chat
// server, so login fails with "chat service not available" and logout just succeeds.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {

    /** The error code the stand-in answers logins with. */
    public static final int SERVER_NOT_REACHABLE = 300;

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private boolean initialized;
    private boolean debugMode;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (callback != null) {
            callback.onError(SERVER_NOT_REACHABLE, "chat service not available");
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
