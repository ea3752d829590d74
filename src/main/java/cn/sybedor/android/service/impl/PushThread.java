package cn.sybedor.android.service.impl;

import android.content.Intent;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.api.SybedorApi;

import java.util.Map;

/**
 * Polls the server's change cursors for one account while push is on. A file or share cursor that
 * differs from the stored one is stored and sent to the other components as "IPushService.PUSH".
 */
class PushThread extends Thread {
    private static final String LOG_TAG = "PushThread";
    private static final long POLL_INTERVAL = 60 * 1000L;

    private final KscPushService mOwner;
    private final String mAccount;
    private final SybedorApi mApi;
    private volatile boolean mStoped;

    PushThread(KscPushService owner, String account, SybedorApi api) {
        super("Service - Push(" + account + ")");
        mOwner = owner;
        mAccount = account;
        mApi = api;
    }

    boolean isInStoped() {
        return mStoped;
    }

    void stopPush() {
        mStoped = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!mStoped) {
            try {
                Map<String, Object> cursors = mApi.getPushCursors();
                check(cursors.get("file"), "file_cursor", PushCursorType.file);
                check(cursors.get("share"), "share_cursor", PushCursorType.share);
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Push poll failed for " + mAccount, e);
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
        mStoped = true;
    }

    private void check(Object value, String key, PushCursorType type) {
        if (value == null || mStoped) {
            return;
        }
        String cursor = String.valueOf(value);
        String prefKey = mAccount + "." + key;
        String old = mOwner.mPreferences.getString(prefKey, null);
        if (TextUtils.equals(cursor, old)) {
            return;
        }
        mOwner.mPreferences.edit().putString(prefKey, cursor).commit();
        Intent event = new Intent("IPushService.PUSH");
        event.putExtra("account", mAccount);
        event.putExtra("IPushService.CURSOR", cursor);
        event.putExtra("IPushService.CURSOR_TYPE", type.getId());
        mOwner.mService.sendEvent(mOwner, event);
    }
}
