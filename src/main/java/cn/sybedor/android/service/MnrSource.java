package cn.sybedor.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The main-thread handler of a part of KscService; each message it runs is watched by the
 * service's watchdog, which reports messages that take too long.
 */
public class MnrSource extends Handler {
    private static final int TYPE_CUSTOM = 3;

    private final String mName;

    public MnrSource(String name, Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void dispatchMessage(Message msg) {
        int id = KscService.startMNRMoniter(TYPE_CUSTOM, this, null, mName + ":" + msg.what);
        try {
            super.dispatchMessage(msg);
        } finally {
            KscService.stopMNRMoniter(id);
        }
    }
}
