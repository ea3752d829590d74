package cn.sybedor.android.service.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.service.KscService;

import java.util.HashMap;
import java.util.Map;

/**
 * The stable push: a looper thread that asks the server for its change cursors of the pushing
 * account at a fixed interval and sends each changed one as "IPushService.PUSH". start() switches
 * the account, stop() ends the polling; quitting the looper ends the thread.
 */
class StablePushThread {
    private static final String LOG_TAG = "PushThread2";
    private static final long POLL_INTERVAL = 60 * 1000L;
    private static final String[] KINDS = { "file", "share" };
    private static final PushCursorType[] TYPES = { PushCursorType.file, PushCursorType.share };

    private final KscService mService;
    private HandlerThread mThread;
    private Handler mHandler;
    private volatile String mAccount;
    private volatile boolean mStoped = true;
    private final HashMap<String, String> mCursors = new HashMap<String, String>();

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            poll();
            if (!mStoped) {
                mHandler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    StablePushThread(KscService service) {
        mService = service;
    }

    synchronized Looper getLooper() {
        return mThread == null ? null : mThread.getLooper();
    }

    synchronized boolean isStoped() {
        return mStoped;
    }

    synchronized void start(String account) {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new HandlerThread("Service - StablePush");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        mHandler.removeCallbacks(mPoll);
        if (!TextUtils.equals(mAccount, account)) {
            mCursors.clear();
        }
        mAccount = account;
        mStoped = TextUtils.isEmpty(account);
        if (!mStoped) {
            mHandler.post(mPoll);
        }
    }

    synchronized void stop() {
        mStoped = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mPoll);
        }
    }

    private void poll() {
        String account = mAccount;
        if (mStoped || TextUtils.isEmpty(account)) {
            return;
        }
        KscAccountService accounts = (KscAccountService) mService.getSubService("account");
        SybedorApi api = accounts == null ? null : accounts.getUnexpiredApi(account);
        if (api == null) {
            return;
        }
        try {
            Map<String, Object> cursors = api.getPushCursors();
            for (int i = 0; i < KINDS.length; i++) {
                Object value = cursors.get(KINDS[i]);
                if (value == null) {
                    continue;
                }
                String cursor = String.valueOf(value);
                String old;
                synchronized (this) {
                    if (!TextUtils.equals(account, mAccount)) {
                        return;
                    }
                    old = mCursors.put(KINDS[i], cursor);
                }
                if (!TextUtils.equals(old, cursor)) {
                    Intent event = new Intent("IPushService.PUSH");
                    event.putExtra("account", account);
                    event.putExtra("IPushService.CURSOR", cursor);
                    event.putExtra("IPushService.CURSOR_TYPE", TYPES[i].getId());
                    mService.sendEvent(mService, event);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Stable push poll failed for " + account, e);
        }
    }
}
