/* Stand-in for the closed Qupai video SDK (engine session), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.engine.session;

import android.app.Activity;

/** Opens the SDK's own pages (import, music, ...) for a result; the stand-in has none to open. */
public class PageNavigator {
    /** Returns false: the page is not available. */
    public boolean openPage(Activity activity, String page, int requestCode) {
        return false;
    }
}
