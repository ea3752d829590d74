/* Stand-in for the closed Qupai video SDK (jni), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.jni;

import android.content.Context;

/** Hands the application context to the native libraries. */
public final class ApplicationGlue {
    private static Context sContext;

    private ApplicationGlue() {
    }

    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Context getContext() {
        return sContext;
    }
}
