/* Stand-in for the closed Qupai video SDK (storage tools), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupaisdk.tools;

import android.content.Context;

import java.io.File;

public final class StorageUtils {
    private StorageUtils() {
    }

    /** The app's cache folder, external when mounted, else internal. */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
