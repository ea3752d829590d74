package cn.sybedor.android.display;

import android.content.Context;

import cn.sybedor.android.R;

/**
 * A cloud path as the user reads it: the root is "My cloud", the share root "Shared with me".
 */
public final class PathDisplayUtils {
    private static final String SHARE_ROOT = "/sharebox";

    private PathDisplayUtils() {
    }

    public static String getDisplayPath(Context context, String path) {
        if (path == null || path.length() == 0 || "/".equals(path)) {
            return context.getString(R.string.ksc_path_root);
        }
        String p = path.startsWith("/") ? path : "/" + path;
        if (p.equals(SHARE_ROOT) || p.startsWith(SHARE_ROOT + "/")) {
            return context.getString(R.string.ksc_path_share) + p.substring(SHARE_ROOT.length());
        }
        return context.getString(R.string.ksc_path_root) + p;
    }
}
