/*
 * Dispatches monitor content to registered handlers on the main thread. Handlers are kept in sets
 * per key. Adding a handler also calls create on the agent with a listener, and removing the last
 * handler calls destroy. The listener posts each content item as a message to a Handler on the
 * main looper. That Handler copies the matching set under the shared lock and calls each handler
 * outside the lock, so handlers may add or remove themselves while they are being called.
 */
package com.cyvolio.shortvideolib.upload.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvolio.shortvideolib.utils.DebugLog;

import java.util.HashMap;
import java.util.HashSet;

public abstract class MonitorManager<T> {
    private static final String TAG = UploadMonitorManager.class.getSimpleName();

    private static final int MONITOR_INTERNAL_MSG = 1;

    /**
     * The lock is static, so every MonitorManager instance and subclass shares it.
     */
    private final static Object slock = new Object();

    private HashMap<T, HashSet<MonitorHandler>> mHandleMap = null;

    private IMonitorListener mListener = null;

    private IMonitorAgent mMonitorAgent = null;

    private Context mContext = null;

    private MonitorMessageHandler msgHandler = null;

    protected MonitorManager(Context context) {
        DebugLog.d(TAG, "init push manager");
        mContext = context.getApplicationContext();
        mHandleMap = new HashMap<T, HashSet<MonitorHandler>>();
        // Because this Handler uses the main looper, handleMessage and every handler's handle run
        // on the main thread, whichever thread the agent reports from.
        msgHandler = new MonitorMessageHandler(mContext, mContext.getMainLooper());

        mMonitorAgent = getAgent();

        mListener = new IMonitorListener() {

            @Override
            public void handle(IMonitorContent content) {
                Message msg = msgHandler.obtainMessage(MONITOR_INTERNAL_MSG, content);
                msgHandler.sendMessage(msg);
            }

        };

    }

    public void addHandler(T type, MonitorHandler handler) {
        synchronized (slock) {
            HashSet<MonitorHandler> handlerSet = mHandleMap.get(type);
            if (handlerSet == null) {
                handlerSet = new HashSet<MonitorHandler>();
                mHandleMap.put(type, handlerSet);
            }
            handlerSet.add(handler);

            // create is called on every add, not only the first one, so the agent gets the same
            // listener again each time.
            mMonitorAgent.create(mListener);
        }
    }

    public void removeHandler(T type, MonitorHandler handler) {
        synchronized (slock) {
            HashSet<MonitorHandler> list = mHandleMap.get(type);
            if (list != null) {
                list.remove(handler);
                if (list.isEmpty()) {
                    mHandleMap.remove(type);
                }
            }
            // destroy runs whenever no key has handlers left, even when the removed handler was
            // not registered.
            if (mHandleMap.size() == 0) {
                mMonitorAgent.destroy();
            }
        }
    }

    protected abstract IMonitorAgent getAgent();

    public class MonitorMessageHandler extends Handler {

        private Context mContext = null;

        public MonitorMessageHandler(Context context, Looper looper) {
            super(looper);
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MONITOR_INTERNAL_MSG :
                    IMonitorContent content = (IMonitorContent) msg.obj;
                    if (content != null) {
                        Object key = content.getKey();
                        HashSet<MonitorHandler> list = null;
                        synchronized (slock) {
                            HashSet<MonitorHandler> registered = mHandleMap.get(key);
                            if (registered != null) {
                                // The set is copied under the lock, so changes to registrations
                                // made during dispatch do not affect the loop below.
                                list = new HashSet<MonitorHandler>(registered);
                            }
                        }
                        if (list != null) {
                            for (MonitorHandler handler : list) {
                                handler.handle(mContext, content);
                            }
                        }
                    }
                    break;

                default :
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
