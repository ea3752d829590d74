/*
 * Base class for sub-services that run inside a KscService. It keeps the owning service, its
 * content resolver, the shared Config and a name, and hands out handlers and preference objects
 * cached per name. getHandler and getPreferences create an entry on the first request for a name
 * and return the same one afterwards. Unnamed handlers are MnrSource instances; named ones are
 * NamedHandler instances on a looper from LooperProvider. onDestroy releases a looper for each
 * cached handler name, and the other ServiceComponent callbacks are empty defaults for subclasses
 * to override.
 */
package cn.sybedor.android.service.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.LooperProvider;
import cn.sybedor.android.service.MnrSource;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.utils.NamedHandler;
import cn.sybedor.android.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Set;

public class AbsKscSubService implements Handler.Callback, ServiceComponent {
    protected final KscService mService;
    protected final ContentResolver mResolver;

    /**
     * Preference objects keyed by name, with null and empty names both stored under the empty key.
     */
    private final HashMap mPreferences;
    /**
     * Handlers keyed by name, with the unnamed handler under the null key; every access
     * synchronizes on this map.
     */
    private final HashMap mHandlers;

    protected final String mName;
    protected final Config mConfig;

    public AbsKscSubService(KscService mKscService, String name) {
        mName = name;
        mService = mKscService;
        mResolver = mService.getContentResolver();
        mPreferences = new HashMap();
        mHandlers = new HashMap();
        mConfig = ConfigFactory.getConfig(mService);
    }

    /**
     * Static variant for callers without a sub-service instance; it looks up the Config for the
     * given context on each call.
     */
    public static String getAction(Context context, String key) {
        Config config = ConfigFactory.getConfig(context);
        return config.getAction(key);
    }

    protected final String getAction(String key) {
        return mConfig.getAction(key);
    }

    @Override
    public IBinder getBinder() {
        return null;
    }

    /**
     * Returns the cached handler for name, but builds a new one when LooperProvider.isValid
     * rejects the cached one, so an unusable handler is replaced on the next call.
     */
    public final Handler getHandler(String name) {
        // Null and empty names share one entry, the null key, which always gets an MnrSource.
        if (TextUtils.isEmpty(name))
            name = null;

        synchronized (mHandlers) {
            Handler handler = (Handler) mHandlers.get(name);
            if (!LooperProvider.isValid(handler)) {
                if (name == null) {
                    handler = new MnrSource(mName, this);
                } else {
                    Looper looper = LooperProvider.getInstance().getLooper(this, name);
                    handler = new NamedHandler(mName, looper, this);
                }
                mHandlers.put(name, handler);
            }
            return handler;
        }
    }

    /**
     * Returns the PreferenceUtils for name, created through PreferenceUtils.getPreferences on
     * first use and cached afterwards; null and empty names both map to the empty key.
     */
    public PreferenceUtils getPreferences(String name) {
        if (TextUtils.isEmpty(name))
            name = "";

        PreferenceUtils prefs = (PreferenceUtils) mPreferences.get(name);
        if (prefs == null) {
            prefs = PreferenceUtils.getPreferences(mService, name);
            mPreferences.put(name, prefs);
        }
        return prefs;
    }

    // ///////////////////////////////////////////////////////////////////////
    // ServiceComponent Method
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public long needKeepService() {
        return 0;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // Releases one looper per cached handler name; the unnamed entry's key is passed as a null
        // name.
        LooperProvider lp = LooperProvider.getInstance();
        Set keys = this.mHandlers.keySet();
        for (Object key : keys)
            lp.releaseLooper(this, (String) key);
    }

    @Override
    public void onEventSent(Intent event) {
    }

    @Override
    public void onReceiveAction(Intent action) {
    }

    @Override
    public void onReceiveEvent(ServiceComponent sender, Intent event) {
    }

    @Override
    public void onStart() {
    }
}
