package cn.sybedor.android.service;

import android.content.Intent;
import android.os.IBinder;

/**
 * A part of KscService: the service itself and each sub-service it loads. KscService creates the
 * parts, calls onCreate() in dependency order, sends them the start event, hands them the actions
 * and events they registered for and asks them whether it must keep running.
 */
public interface ServiceComponent {

    void onCreate();

    /** Called once every part has been created. */
    void onStart();

    void onDestroy();

    /** The binder the part offers to clients, or null. */
    IBinder getBinder();

    /** -1 to keep the service running, 0 to let it stop, else a delay in ms before asking again. */
    long needKeepService();

    /** A start intent whose action the part registered for. */
    void onReceiveAction(Intent intent);

    /** An event sent by another part (or by this one). */
    void onReceiveEvent(ServiceComponent sender, Intent intent);

    /** The event this part sent with a result has been handled by its receivers. */
    void onEventSent(Intent intent);
}
