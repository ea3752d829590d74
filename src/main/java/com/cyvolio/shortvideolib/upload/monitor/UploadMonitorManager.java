/*
 * Singleton manager for upload events, keyed by Long, that uses the UploadMonitorAgent singleton
 * as its agent. getInstance builds it lazily with the SDK application context, using
 * double-checked locking on a volatile field.
 */
package com.cyvolio.shortvideolib.upload.monitor;

import android.content.Context;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;

public class UploadMonitorManager extends MonitorManager<Long>{

    private volatile static UploadMonitorManager sInstance;
    
    protected UploadMonitorManager(Context context) {
        super(context);
    }

    @Override
    protected IMonitorAgent getAgent() {
        return UploadMonitorAgent.getInstance();
    }
    
    public static UploadMonitorManager getInstance() {
        if (sInstance == null) {
            synchronized (UploadMonitorManager.class) {
                if (sInstance == null) {
                    sInstance = new UploadMonitorManager(XunleiShortVideoSdkImpl.getApplicationContext());
                }
            }
        }
        return sInstance;
    }
}
