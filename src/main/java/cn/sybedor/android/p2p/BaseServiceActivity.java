package cn.sybedor.android.p2p;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ITransCallBack;
import cn.sybedor.android.service.aidl.IWebService;

/**
 * Base of the phone-to-computer transfer screens. Once the service provider is ready (signal 1)
 * it starts the transfer web service, listens to its events and lets the screen prepare the
 * sending; the events (a computer connected or left, a file moved, an upload error) come back on
 * the main thread as signals, and the screen shows the transfer's progress. Leaving (signal 6)
 * stops the service.
 */
public abstract class BaseServiceActivity extends KpBasicActivity {

    private static final String TAG = "BaseServiceActivity";

    static final int SIGNAL_START = 1;
    static final int SIGNAL_REFRESH = 5;
    static final int SIGNAL_EXIT = 6;
    static final int SIGNAL_DISCONNECTED = 7;
    static final int SIGNAL_ERROR = 9;
    static final int SIGNAL_ACCEPT = 11;

    /** True once the service was started and this screen listens to it. */
    protected boolean isReady = false;

    private final ITransCallBack.Stub transCallBack = new ITransCallBack.Stub() {
        @Override
        public void onEvent(Bundle data) {
            String name = data == null ? null : data.getString("eventName");
            if (TextUtils.equals(name, "DISCONNECTED")) {
                callAfterReady(SIGNAL_DISCONNECTED);
            } else if (TextUtils.equals(name, "UPLOAD_ERROR")) {
                callAfterReady(SIGNAL_ERROR, data.getString("value"), data.toString());
            } else if (TextUtils.equals(name, "INVITE")) {
                callAfterReady(SIGNAL_ACCEPT, data.getLong("userId"));
            } else if (TextUtils.equals(name, "STOPSERVICE")) {
                callAfterReady(SIGNAL_EXIT);
            } else {
                callAfterReady(SIGNAL_REFRESH);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callAfterReady(SIGNAL_START);
    }

    @Override
    protected void onDestroy() {
        ServiceProvider provider = getServiceProvider();
        IWebService service = provider == null ? null
                : provider.getService(IWebService.class);
        if (service != null && isReady) {
            try {
                service.unregisterCallBack(transCallBack);
            } catch (RemoteException e) {
                Logger.e(TAG, "unregister callback failed", e);
            }
        }
        super.onDestroy();
    }

    /** Starts the service if it is not running; true when it runs. */
    protected boolean prepareSend(IWebService service) throws RemoteException {
        return service.isRunning() || service.startService();
    }

    /** The state of the files sent to the computer ("downFlag", "total", "downloaded" ...). */
    protected abstract void updateProgress(Bundle info);

    /** The state of the files the computer sent ("upload" ...). */
    protected abstract void updateTips(Bundle info);

    /** The computer left. */
    protected abstract void onDisconnected();

    /** The service reported an error. */
    protected abstract void onServiceError(IWebService service, String message, String detail);

    /** Asks before leaving while a computer is connected; OK stops the service and leaves. */
    protected void confirmExit() {
        DialogBuilder b = new DialogBuilder(this);
        b.setTitle(R.string.dlg_title_p2p_exit);
        b.setMessage(R.string.dlg_msg_p2p_exit);
        b.setPositiveButton(R.string.btn_ok);
        b.setNegativeButton(R.string.btn_cancel);
        b.setCancelable(true);
        DialogFragment.showDialog(getSupportFragmentManager(), "dlg:p2p_exit", b.build(), null);
    }

    @Override
    public void onClick(DialogFragment dialog, int which) {
        super.onClick(dialog, which);
        if (TextUtils.equals(dialog.getTag(), "dlg:p2p_exit")
                && which == DialogInterface.BUTTON_POSITIVE) {
            callAfterReady(SIGNAL_EXIT);
        }
    }

    /** Shows the drawable in the view and runs it when it is an animation. */
    protected void playAnimation(ImageView view, int resId) {
        view.setImageResource(resId);
        Drawable d = view.getDrawable();
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }

    @Override
    public void onServiceReady(ServiceProvider provider, int signal, Object... args) {
        IWebService service = provider.getService(IWebService.class);
        if (service == null) {
            return;
        }
        try {
            switch (signal) {
            case SIGNAL_START:
                if (prepareSend(service)) {
                    service.registerCallBack(transCallBack);
                    isReady = true;
                    updateProgress(service.getDownloadInfo());
                    updateTips(service.getUploadInfo());
                } else {
                    onServiceError(service, null, null);
                }
                break;
            case SIGNAL_REFRESH:
                updateProgress(service.getDownloadInfo());
                updateTips(service.getUploadInfo());
                break;
            case SIGNAL_DISCONNECTED:
                onDisconnected();
                break;
            case SIGNAL_ERROR:
                onServiceError(service, (String) args[0], (String) args[1]);
                break;
            case SIGNAL_ACCEPT:
                service.accept((Long) args[0]);
                break;
            case SIGNAL_EXIT:
                if (isReady) {
                    service.unregisterCallBack(transCallBack);
                    isReady = false;
                }
                service.stopService();
                finish();
                break;
            default:
                super.onServiceReady(provider, signal, args);
                break;
            }
        } catch (RemoteException e) {
            Logger.e(TAG, "Exception when call service", e);
        }
    }
}
