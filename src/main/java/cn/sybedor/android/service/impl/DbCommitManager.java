package cn.sybedor.android.service.impl;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Handler;
import android.os.HandlerThread;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.TransItem;

/**
 * Writes the changes the transport threads make to their items into the transfer table, one after
 * the other on a writer thread of its own, so the workers never wait on the database. A change of
 * state is told to the listeners of the transfers once it is stored.
 */
public class DbCommitManager {

    private static final String TAG = "DbCommitManager";
    /** A change to store now. */
    public static final int COMMIT_UPDATE = 1;

    private final KscTransportService mService;
    private final HandlerThread mThread;
    private final Handler mHandler;

    DbCommitManager(KscTransportService service) {
        mService = service;
        mThread = new HandlerThread("trans db writer");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void handleCommitState(int type, final TransItem item, final ContentValues values) {
        if (type != COMMIT_UPDATE || item == null || item.getId() <= 0 || values == null
                || values.size() == 0) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                commit(item, values);
            }
        });
    }

    private void commit(TransItem item, ContentValues values) {
        try {
            int count = mService.mResolver.update(
                    ContentUris.withAppendedId(TransItem.getContentUri(), item.getId()), values,
                    null, null);
            if (count > 0 && values.containsKey("state")) {
                KscTransportService.sendUpdateEvent(mService, mService.mService,
                        item.getString("account"), values.getAsInteger("state").intValue(),
                        item.getString("extras"), item.getPathUri(), item.getInt("error"),
                        item.getId());
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to store transfer " + item.getId(), e);
        }
    }

    /** Stores what is queued and ends the writer thread. */
    public void recyle() {
        mThread.quitSafely();
    }
}
