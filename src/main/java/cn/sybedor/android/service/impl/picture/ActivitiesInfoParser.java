package cn.sybedor.android.service.impl.picture;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.model.album.AlbumSyncResult;

import java.util.List;

/**
 * One picture sync step of PictureService for one request: checks the server's album state when
 * due, fetches the images changed since the synced operation version, queues them for the
 * db writer and moves the synced version on; the request is told of the end or the error.
 */
class ActivitiesInfoParser {
    private static final String LOG_TAG = "PictureSyncStep";
    private static final int PAGE_SIZE = 200;

    private final PictureService mService;
    private final PictureReq mReq;

    ActivitiesInfoParser(PictureService service, PictureReq req) {
        mService = service;
        mReq = req;
    }

    void execute() {
        String account = mReq.mAccount;
        SybedorApi api = mService.getAccountApi(account);
        if (api == null) {
            mService.notifyError(mReq, new KscException(500001,
                    "No usable api for account " + account), true);
            return;
        }
        try {
            if (mService.isServerCheckDue(account)) {
                mService.setServerState(account, api.albumState());
            }
            if (mService.getServerState(account) != 2) {
                mService.notifyEnd(mReq, false, false);
                return;
            }
            long opver = mService.getSyncedOpver(account);
            AlbumSyncResult result = api.albumSync(opver, PAGE_SIZE);
            List images = result.getImages();
            int count = images == null ? 0 : images.size();
            if (mService.getInitOpver(account) < 0) {
                mService.setInitOpver(account, opver);
            }
            if (count > 0) {
                mService.queueWriteSync(account, result, opver, true);
                mService.setSyncedOpver(account, result.getMaxOpver());
            }
            if (mReq.isFromUI()) {
                mService.queueWriteQuery(account, result);
            }
            mService.setLatestQuery(account, System.currentTimeMillis());
            mService.notifyEnd(mReq, count < PAGE_SIZE, false);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            mService.notifyError(mReq, e, false);
        } catch (Exception e) {
            Logger.w(LOG_TAG, "Picture sync step failed for " + account, e);
            mService.notifyError(mReq, e, mReq.isMaxErr());
        }
    }
}
