package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.database.Cursor;

import cn.sybedor.android.utils.IoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The folders shared with the account, in memory: the remote path of each by the sharing user's
 * code and the folder's local name. Loaded from the share_folders table.
 */
public class ShareFolderMap {
    private final ContentResolver mResolver;
    private final Map<String, String> mRemotePaths = new HashMap<String, String>();
    private boolean mLoaded;

    private ShareFolderMap(ContentResolver resolver) {
        mResolver = resolver;
    }

    public static ShareFolderMap init(ContentResolver resolver) {
        return new ShareFolderMap(resolver);
    }

    private static String key(String userCode, String localName) {
        return userCode + "/" + localName;
    }

    private void ensureLoaded() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        Cursor c = null;
        try {
            c = mResolver.query(KssShareFolder.getShareFolderUri(),
                    new String[] {"s_user_code", "rpath", "lpath"}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    mRemotePaths.put(key(c.getString(0), c.getString(2)), c.getString(1));
                }
            }
        } finally {
            IoUtils.closeQuietly(null, c);
        }
    }

    /** Reads the folders again from the table. */
    public synchronized void reload() {
        mRemotePaths.clear();
        mLoaded = false;
        ensureLoaded();
    }

    /** The remote path of the user's folder of that local name, or null. */
    public synchronized String get(String userCode, String localName) {
        ensureLoaded();
        return mRemotePaths.get(key(userCode, localName));
    }
}
