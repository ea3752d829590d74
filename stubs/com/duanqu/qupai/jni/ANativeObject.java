/* Stand-in for the closed Qupai video SDK (jni), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.jni;

/** Base of the Java peers of native objects: holds the native handle. */
public abstract class ANativeObject {
    protected long _Handle;

    public long getHandle() {
        return _Handle;
    }
}
