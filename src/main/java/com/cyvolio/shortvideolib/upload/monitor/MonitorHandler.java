/*
 * Base for listeners bound to a key of type T. start registers this handler under its key with the
 * manager returned by getManager, and stop unregisters it. The manager later calls handle for
 * content whose key matches.
 */
package com.cyvolio.shortvideolib.upload.monitor;

import android.content.Context;

public abstract class MonitorHandler<T> {
    private MonitorManager mManager = null;
    private T mType = null;
    
    public MonitorHandler(T type) {
        mType = type;
        mManager = getManager();
    }
    
    public void start() {
        if (mManager != null) {
            mManager.addHandler(mType, this);
        }
    }
    
    public void stop() {
        if (mManager != null) {
            mManager.removeHandler(mType, this);            
        }
    }
    
    public abstract MonitorManager getManager();
    
    public abstract void handle(Context context, IMonitorContent content);
}
