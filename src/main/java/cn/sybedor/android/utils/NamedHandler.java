package cn.sybedor.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler with a name, shown in its toString (and so in the looper's logs).
 */
public class NamedHandler extends Handler {

    private final String mName;

    public NamedHandler(String name, Looper looper, Handler.Callback callback) {
        super(looper, callback);
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "NamedHandler{" + mName + "}";
    }
}
