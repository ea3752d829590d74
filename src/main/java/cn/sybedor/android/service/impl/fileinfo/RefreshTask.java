package cn.sybedor.android.service.impl.fileinfo;

import android.net.Uri;

import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.model.SybedorFile;

import java.util.List;

/**
 * Reads the metadata of a folder tree from the server, from the request's path down to its
 * depthTo (a part sync stops at the part-sync depth), and hands each folder listing on.
 */
class RefreshTask extends SyncTask {

    RefreshTask(KscFileInfoService service, String account, Uri data, SyncTaskListener listener,
            int priority) {
        super(service, account, data, listener, priority);
    }

    @Override
    void doSync(SybedorApi api) throws KscException, InterruptedException {
        String path = request == null ? "/" : request.path;
        int maxDepth = request == null ? 127 : request.depthTo;
        if (isPartSync()) {
            int part = mService.getPartSyncDepth(isShare());
            if (part < maxDepth) {
                maxDepth = part;
            }
        }
        list(api, path, 0, maxDepth);
    }

    private void list(SybedorApi api, String path, int depth, int maxDepth)
            throws KscException, InterruptedException {
        if (isCancelled()) {
            throw new InterruptedException();
        }
        SybedorFile folder = api.getMetadata(path);
        mService.syncTaskGotData(this, folder);
        List<SybedorFile> children = folder.getChildren();
        if (children == null) {
            return;
        }
        for (SybedorFile child : children) {
            if (child.isDirectory()) {
                if (depth + 1 < maxDepth) {
                    list(api, child.path, depth + 1, maxDepth);
                } else {
                    markNewData();
                }
            }
        }
    }
}
