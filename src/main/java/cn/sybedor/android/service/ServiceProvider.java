package cn.sybedor.android.service;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Hands out the services of KscService by their interface class. Inside KscService it holds the
 * registry the sub-services add their binders to; a client builds it from the registry's binder,
 * which KscService returns when bound with the action "bindServiceManager".
 */
public class ServiceProvider {
    private static final String TAG = "ServiceProvider";

    private ServiceManagerNative mNative;
    private IServiceManager mManager;

    /** The registry of the service side. */
    public ServiceProvider(Context context) {
        mNative = new ServiceManagerNative(context);
        mManager = mNative;
    }

    /** A client's view of the registry behind the given binder. */
    public ServiceProvider(IBinder managerBinder) {
        mManager = IServiceManager.Stub.asInterface(managerBinder);
    }

    /** The registry itself. */
    public IServiceManager getService() {
        return mManager;
    }

    /** Registers a service binder under its interface descriptor. */
    public void addBinder(IBinder binder) {
        if (binder == null || mManager == null) {
            return;
        }
        try {
            String name = binder.getInterfaceDescriptor();
            if (name != null) {
                mManager.addService(name, binder);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed add binder", e);
        }
    }

    /**
     * The service implementing the given aidl interface (a local object in the same process, a
     * proxy otherwise), or null when none is registered.
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceInterface) {
        IServiceManager manager = mManager;
        if (manager == null || serviceInterface == null) {
            return null;
        }
        try {
            IBinder binder = manager.getService(serviceInterface.getName());
            if (binder == null) {
                return null;
            }
            // The aidl Stub is nested in its interface, so its binary name is Name$Stub.
            Class<?> stub = Class.forName(serviceInterface.getName() + "$Stub", true,
                    serviceInterface.getClassLoader());
            Method asInterface = stub.getMethod("asInterface", IBinder.class);
            return (T) asInterface.invoke(null, binder);
        } catch (Exception e) {
            Log.w(TAG, "Failed get service " + serviceInterface.getName(), e);
            return null;
        }
    }

    /**
     * Runs the task once the services can be reached: at once when this provider holds them,
     * else (a provider handed out before the app's binding is up) when the binding is up.
     */
    public void submit(Runnable task) {
        if (mManager == null) {
            cn.sybedor.android.app.SybedorApplication app =
                    cn.sybedor.android.app.SybedorApplication.getInstance();
            if (app != null) {
                app.runWhenServiceReady(task);
                return;
            }
        }
        task.run();
    }

    /** Drops every registered service; the provider hands out nothing afterwards. */
    public void release() {
        if (mNative != null) {
            mNative.clearAll();
            mNative = null;
        }
        mManager = null;
    }
}
