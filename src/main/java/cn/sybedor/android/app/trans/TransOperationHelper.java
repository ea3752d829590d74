package cn.sybedor.android.app.trans;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Pauses and resumes transfers. The request goes, on the given worker looper, to the transport
 * service inside KscService as the action "ITransportService.UPDATE_STATE" with the row ids
 * ("extra_id") and the state they move to ("extra_dest_state": 2 paused, 0 waiting to run).
 */
class TransOperationHelper {

    static final int STATE_WAITING = 0;
    static final int STATE_PAUSED = 2;

    private final Context context;
    private final Handler handler;

    TransOperationHelper(Context context, Looper looper) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(looper);
    }

    void pause(Integer[] ids) {
        updateState(ids, STATE_PAUSED);
    }

    void resume(Integer[] ids) {
        updateState(ids, STATE_WAITING);
    }

    private void updateState(Integer[] ids, final int destState) {
        if (ids == null || ids.length == 0) {
            return;
        }
        final int[] rowIds = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            rowIds[i] = ids[i];
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("ITransportService.UPDATE_STATE");
                intent.setClassName(context, "cn.sybedor.android.service.KscService");
                intent.putExtra("extra_id", rowIds);
                intent.putExtra("extra_dest_state", destState);
                context.startService(intent);
            }
        });
    }
}
