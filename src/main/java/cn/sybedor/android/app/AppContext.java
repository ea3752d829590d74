package cn.sybedor.android.app;

import android.os.HandlerThread;

import cn.sybedor.android.service.ServiceProvider;

/**
 * What the application object offers to screens, services and receivers of the cloud-drive
 * version: the service provider they reach the middle-layer services through, a shared worker
 * thread, and the app-wide exit broadcast.
 */
public interface AppContext {

    ServiceProvider getServiceProvider();

    HandlerThread getWorkerThread();

    void sendExitBroadcast(int taskId);
}
