/*
 * Routes incoming push messages to listeners by message type on the main thread. The singleton
 * installs itself as the callback of the Xiaomi push handler; each message is posted to a Handler
 * on the application's main looper, which calls the PushListener registered for the message's type
 * or else falls back to dispatchMessage. Registering a listener is also what starts the push
 * service.
 */
package com.cyvolio.shortvideo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.push.xiaomi.XiaomiPushManager;

public class PushManager {
    private static final String TAG= PushManager.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile PushManager instance;
    private MessageHandler handler;

    /**
     * Bound to the main looper, so every onPush call runs on the main thread.
     */
    public class MessageHandler extends Handler {

        private Context context;

        public MessageHandler(Context context,Looper looper){
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what ) {
                case 1:
                    PushContent message = (PushContent) msg.obj;
                    if (message != null) {
                        int type = message.getType();
                        // Only one listener per type is kept; a later registration for the same
                        // type replaces the earlier one.
                        PushListener l = listeners.get(type);
                        if (l != null) {
                            l.onPush(context, message);
                            break;
                        }
                    }
                    // no listener for this type: fall through to the default handling
                default:
                    // Reached for unmatched types and for any other what code; msg.obj is cast to
                    // PushContent in every case.
                    PushContent pushContent = (PushContent) msg.obj;
                    PushManager.this.dispatchMessage(context, pushContent);
            }
            super.handleMessage(msg);
        }
    }
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    private SparseArray<PushListener> listeners;
    private PushHandler pushService;

    private PushManager() {
        LogUtils.verbose(TAG,"init push manager");
        listeners = new SparseArray<>();
        // Requires the ShortVideoApplication instance to exist before the first getInstance call.
        handler = new MessageHandler(ShortVideoApplication.getInstance().getApplicationContext(),
                ShortVideoApplication.getInstance().getMainLooper());
        pushService = XiaomiPushManager.getInstance();
        pushService.setCallback( new PushCallback() {
            @Override
            public void handle(PushContent message) {
                // Posting through the handler moves listener calls onto the main looper, whichever
                // thread dispatch ran on.
                Message msg = handler.obtainMessage(1,message);
                handler.sendMessage(msg);
            }
        });
    }

    private void dispatchMessage(Context context, PushContent message) {
        // Prefers a listener registered for the DEFAULT type; failing that, a new unstored
        // listener is built for each message, which for mode 2 brings MainActivity to the front.
        PushListener l = listeners.get(PushConstants.PUSH_MSG.DEFAULT.getValue());
        if (l == null) {
            l = new PushListener(PushConstants.PUSH_MSG.DEFAULT.getValue()) {
                @Override
                public void onPush(Context context, PushContent message) {
                    if (message.getMode()==2) {
                        Intent launchIntent = new Intent(context, MainActivity.class);
                        // NEW_TASK is required because the context is the application context, not
                        // an activity.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        launchIntent.setAction(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        context.startActivity(launchIntent);
                    }
                }
            };
        }
        l.onPush(context, message);
    }

    public void registerListener(int key, PushListener l) {
        listeners.put(key, l);
        // XiaomiPushManager.start registers only once, so repeated registrations start the push
        // service a single time.
        pushService.start();
    }

}
