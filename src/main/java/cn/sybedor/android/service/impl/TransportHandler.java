package cn.sybedor.android.service.impl;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the transport service's own work on its looper: a requested change of the state of
 * transfers ("extra_id" rows to "extra_dest_state") and the restart of the running transfers
 * after the network changed.
 */
class TransportHandler extends Handler {

    private static final int MSG_UPDATE_STATE = 1002;
    private static final int MSG_RESET_THREAD = 1003;

    private final KscTransportService mService;

    TransportHandler(KscTransportService service, Looper looper) {
        super(looper);
        mService = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_UPDATE_STATE: {
            Bundle data = msg.getData();
            int[] ids = data.getIntArray("extra_id");
            int state = data.getInt("extra_dest_state", -1);
            if (ids != null && state >= 0) {
                mService.updateState(data.getString("account"), data.getString("extra_extras"),
                        (Uri) data.getParcelable("extra_uri"), state, ids);
            }
            break;
        }
        case MSG_RESET_THREAD:
            mService.reset();
            // The items put back to waiting are queued again, to run when the network allows them
            // (peek drops, once, an item that it handed out before).
            mService.mExecuteQueue.forgetHanded();
            mService.mExecuteQueue.requery();
            break;
        default:
            break;
        }
    }
}
