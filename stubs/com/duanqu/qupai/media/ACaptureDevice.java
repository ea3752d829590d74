/* Stand-in for the closed Qupai video SDK (media capture), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.media;

/** A capture device that reports its state changes to a callback. */
public abstract class ACaptureDevice {
    public interface Callback {
        void onCallback(ACaptureDevice source, int msg);
    }

    public static final int MSG_ERROR = -1;

    protected Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    protected void dispatch(int msg) {
        if (callback != null) {
            callback.onCallback(this, msg);
        }
    }
}
