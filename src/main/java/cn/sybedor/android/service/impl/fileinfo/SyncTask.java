package cn.sybedor.android.service.impl.fileinfo;

import android.net.Uri;
import android.os.Bundle;

import cn.sybedor.android.log.Logger2;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.sdk.api.RemoteApi;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.KscException;

/**
 * One sync of file metadata from the server for an account, run by the SyncHandler in priority
 * order (higher first). args "type" is the request's scope (1 own files, 2 shared ones). The net
 * mask tells under which network rule the task ran: 4 the full sync rule, 2 the part sync rule
 * (down to the part-sync depth only). New data that was left out (more pages or deeper folders)
 * is marked per mask, so the state isn't raised on an incomplete sync.
 */
abstract class SyncTask implements Runnable, Comparable<SyncTask> {
    private static final String LOG_TAG = "SyncTask";

    final KscFileInfoService mService;
    final String account;
    final Bundle args = new Bundle();
    final FileUris request;
    final SyncTaskListener listener;
    final int priority;

    private KscException mError;
    private int mNetMask;
    private int mNewDataMask;
    private boolean mSucceeded;
    private volatile boolean mCancelled;

    SyncTask(KscFileInfoService service, String account, Uri data, SyncTaskListener listener,
            int priority) {
        mService = service;
        this.account = account;
        this.request = data == null ? null : new FileUris(data);
        this.listener = listener;
        this.priority = priority;
        args.putInt("type", request == null ? 1 : request.scope);
    }

    /** The work against the server; data goes to mService.syncTaskGotData. */
    abstract void doSync(SybedorApi api) throws KscException, InterruptedException;

    void setError(KscException error) {
        mError = error;
    }

    KscException getError() {
        return mError;
    }

    int getNetMask() {
        return mNetMask;
    }

    boolean isSucceeded() {
        return mSucceeded;
    }

    boolean hasNewData(int mask) {
        return (mNewDataMask & mask) != 0;
    }

    void markNewData() {
        mNewDataMask |= mNetMask;
    }

    boolean isShare() {
        return args.getInt("type") == 2;
    }

    boolean isPartSync() {
        return (mNetMask & 4) == 0;
    }

    void cancel() {
        mCancelled = true;
    }

    boolean isCancelled() {
        return mCancelled || Thread.currentThread().isInterrupted();
    }

    @Override
    public void run() {
        if (mError == null && !mCancelled) {
            mNetMask = mService.canSyncOnNetwork(false) ? 4 : (mService.canSyncOnNetwork(true) ? 2 : 0);
            SybedorApi api = mService.getUnexpiredApi2(account);
            if (mNetMask == 0) {
                mError = new KscException(500002, "Network doesn't allow sync");
            } else if (api == null) {
                mError = new KscException(500001, "SyncInfo can't work for account " + account);
            } else {
                try {
                    doSync(api);
                    mSucceeded = !mCancelled;
                } catch (KscException e) {
                    mError = e;
                    if (e.getErrorCode() == RemoteApi.CODE_TOKEN_EXPIRED) {
                        mService.markAuthExpired(account);
                    }
                    Logger2.w(LOG_TAG, "Sync failed for " + account, e);
                } catch (InterruptedException e) {
                    mCancelled = true;
                }
            }
        }
        if (listener != null) {
            listener.onComplete(this, !mCancelled);
        }
    }

    @Override
    public int compareTo(SyncTask other) {
        return other.priority - priority;
    }
}
