package cn.sybedor.android.service.impl.fileinfo;

import android.net.Uri;

import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.KscException;

import java.util.List;
import java.util.Map;

/**
 * Reads the changes of the own tree (or the shared one) since a cursor from the server, page by
 * page, hands the entries on and stores each new cursor. A null cursor reads the whole tree.
 */
class DiffSyncTask extends SyncTask {
    private String mCursor;
    private final boolean mShare;

    DiffSyncTask(KscFileInfoService service, String account, String cursor, boolean share,
            Uri data, SyncTaskListener listener, int priority) {
        super(service, account, data, listener, priority);
        mCursor = cursor;
        mShare = share;
        args.putInt("type", share ? 2 : 1);
    }

    @Override
    void doSync(SybedorApi api) throws KscException, InterruptedException {
        boolean more = true;
        while (more) {
            if (isCancelled()) {
                throw new InterruptedException();
            }
            Map<String, Object> answer = api.delta(mCursor, mShare);
            Object entries = answer.get("entries");
            if (entries instanceof List && !((List) entries).isEmpty()) {
                mService.syncTaskGotData(this, entries);
            }
            Object cursor = answer.get("cursor");
            if (cursor != null) {
                mCursor = String.valueOf(cursor);
                mService.updateCursor(mShare, mCursor);
            }
            more = Boolean.TRUE.equals(answer.get("has_more"))
                    || "true".equals(String.valueOf(answer.get("has_more")));
        }
    }
}
