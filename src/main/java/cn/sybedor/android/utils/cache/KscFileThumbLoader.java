package cn.sybedor.android.utils.cache;

import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;

/**
 * The Uris of thumbnails of cloud files: served by the data provider at "thumb", with the
 * account, the file's sha1 (when known), its path and whether the large thumbnail is wanted.
 */
public final class KscFileThumbLoader {
    private KscFileThumbLoader() {
    }

    public static Uri buildThumbUri(String account, String sha1, String path, boolean large) {
        Uri.Builder b = Uri.withAppendedPath(BaseDataProvider.getContentUri(), "thumb").buildUpon();
        if (!TextUtils.isEmpty(account)) {
            b.appendQueryParameter("account", account);
        }
        if (!TextUtils.isEmpty(sha1)) {
            b.appendQueryParameter("sha1", sha1);
        }
        if (path != null) {
            b.appendQueryParameter("path", path);
        }
        b.appendQueryParameter("large", large ? "1" : "0");
        return b.build();
    }
}
