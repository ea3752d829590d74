package cn.sybedor.android.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.IBinder;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.utils.cache.ImageCache;

import java.util.ArrayList;

/**
 * Application class of the cloud-drive version. It binds KscService (action "bindServiceManager")
 * the first time a screen asks for its services and keeps the service provider built from the
 * binder; requests made before that wait until the binding is up. It also holds a worker thread
 * shared by the screens for file and database work, and sends the exit broadcast that closes the
 * open screens (all of them, or those of one task).
 */
public class SybedorApplication extends Application implements AppContext {

    private static final String LOG_TAG = "SybedorApplication";

    /** Action of the exit broadcast; BaseActivity finishes itself on it. */
    public static final String ACTION_EXIT = "cn.sybedor.android.action.EXIT_APP";
    /** Task id extra of the exit broadcast; -1 closes the screens of every task. */
    public static final String EXTRA_TASK_ID = "task_id";

    private static SybedorApplication sInstance;

    /** Provider over the bound KscService, null until the binding is up. */
    private ServiceProvider boundProvider;
    /** Provider handed out before the binding is up: it finds no services. */
    private ServiceProvider idleProvider;
    private boolean binding;
    private final ArrayList<Runnable> waiting = new ArrayList<Runnable>();
    private HandlerThread workerThread;
    private ImageCache imageCache;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ArrayList<Runnable> ready;
            synchronized (SybedorApplication.this) {
                boundProvider = new ServiceProvider(service);
                ready = new ArrayList<Runnable>(waiting);
                waiting.clear();
            }
            for (Runnable r : ready) {
                r.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (SybedorApplication.this) {
                boundProvider = null;
                binding = false;
            }
        }
    };

    public static SybedorApplication getInstance() {
        return sInstance;
    }

    /** The app's image cache is handed out as its service "ImageCacheService". */
    @Override
    public Object getSystemService(String name) {
        if (ImageCache.SERVICE_NAME.equals(name)) {
            synchronized (this) {
                if (imageCache == null) {
                    imageCache = new ImageCache(this);
                }
                return imageCache;
            }
        }
        return super.getSystemService(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /** The provider of the bound services; before the binding is up one that finds none. */
    @Override
    public synchronized ServiceProvider getServiceProvider() {
        if (boundProvider != null) {
            return boundProvider;
        }
        bindServices();
        if (idleProvider == null) {
            idleProvider = new ServiceProvider((IBinder) null);
        }
        return idleProvider;
    }

    public synchronized boolean isServiceReady() {
        return boundProvider != null;
    }

    /**
     * Runs the task at once when the services are bound, else once the binding is up (on the
     * main thread). The binding is started if it is not yet.
     */
    public void runWhenServiceReady(Runnable task) {
        synchronized (this) {
            if (boundProvider == null) {
                waiting.add(task);
                bindServices();
                return;
            }
        }
        task.run();
    }

    private synchronized void bindServices() {
        if (binding) {
            return;
        }
        Intent intent = new Intent("bindServiceManager");
        intent.setClassName(this, "cn.sybedor.android.service.KscService");
        try {
            binding = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.e(LOG_TAG, "Failed to bind the services.", e);
        }
    }

    @Override
    public synchronized HandlerThread getWorkerThread() {
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("SybedorApplication:worker");
            workerThread.start();
        }
        return workerThread;
    }

    /**
     * Asks the open screens to finish: those of the task with the given id, or all of them for -1.
     * The broadcast stays inside this package.
     */
    @Override
    public void sendExitBroadcast(int taskId) {
        Intent intent = new Intent(ACTION_EXIT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_TASK_ID, taskId);
        sendBroadcast(intent);
    }
}
