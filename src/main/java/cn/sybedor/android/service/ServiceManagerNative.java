/*
 * A name-to-binder registry served through IServiceManager; every access locks the instance, and
 * adding under an existing name replaces the earlier binder.
 */
package cn.sybedor.android.service;

import android.content.Context;
import android.os.IBinder;

import java.util.HashMap;

public class ServiceManagerNative extends IServiceManager.Stub {

	private final HashMap mServices;
	
	public ServiceManagerNative(Context context) {
		mServices = new HashMap();
	}
	
	@Override
	public synchronized IBinder getService(String name) {
		// Null when no binder is registered under the name.
		return (IBinder) mServices.get(name);
	}

	@Override
	public synchronized void addService(String name, IBinder binder) {
		mServices.put(name, binder);
	}
	
	public synchronized void removeService(String name) {
		mServices.remove(name);
	}
	
	public synchronized void clearAll() {
		mServices.clear();
	}
}
