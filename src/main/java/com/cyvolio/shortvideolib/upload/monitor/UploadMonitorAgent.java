/*
 * Process-wide agent that holds the one listener given by the manager and forwards content to it.
 * create stores the listener and marks the agent as created, and destroy clears both. Producers of
 * upload events call handleMonitorContent, which does nothing while no listener is set.
 */
package com.cyvolio.shortvideolib.upload.monitor;

import android.content.Context;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class UploadMonitorAgent implements IMonitorAgent {
    public static final String TAG = UploadMonitorAgent.class.getSimpleName();

    private static volatile UploadMonitorAgent sInstance;
    
    private Context mContext = XunleiShortVideoSdkImpl.getApplicationContext();
    private AtomicBoolean mCreated = new AtomicBoolean(false);
    private IMonitorListener mListener;

    private UploadMonitorAgent() {
         
    }
    
    /**
     * Double-checked locking on the volatile field creates a single instance on first use.
     */
    public static UploadMonitorAgent getInstance() {
        if (sInstance == null) {
            synchronized (UploadMonitorAgent.class) {
                if (sInstance == null) {
                    sInstance = new UploadMonitorAgent();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void create(final IMonitorListener listener) {
        if (!mCreated.getAndSet(true)) {

        }

        // Each create replaces the listener, so only the most recent listener receives content.
        this.mListener = listener;
    }

    @Override
    public void destroy() {
        DebugLog.d(TAG, "xiaomi monitor agent destroyed.");
        mListener = null;
        mCreated.set(false);
    }
    
    /**
     * Runs on the caller's thread; the manager's listener then moves delivery to the main thread.
     */
    public void handleMonitorContent(IMonitorContent content) {
        if (mListener != null) {
            mListener.handle(content);
        }
    }    
}
