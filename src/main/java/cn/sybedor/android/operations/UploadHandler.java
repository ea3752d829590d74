package cn.sybedor.android.operations;

import android.os.Handler;
import android.os.Message;

/**
 * Steps of the upload screen on the main thread: 4100 checks the next local paths against the
 * destination (obj: the destination folder), 4101 makes an empty folder on the cloud drive (obj:
 * its path, request 1100).
 */
class UploadHandler extends Handler {

    private static final int PRO_CHECK_FILE = 4100;
    private static final int PRO_MAKE_FOLDER = 4101;
    private static final int SERVICE_MAKE_FOLDER = 1100;

    private final UploadFileActivity activity;

    UploadHandler(UploadFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
        case PRO_CHECK_FILE:
            activity.processNextFile((String) msg.obj);
            break;
        case PRO_MAKE_FOLDER:
            activity.callAfterReady(SERVICE_MAKE_FOLDER, msg.obj);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
