package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import cn.sybedor.android.utils.IoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The users who share folders with the account, in memory: by id and by the name their folder
 * has under the share root. Loaded once from the share_users table and kept up to date by its
 * provider.
 */
public class KssShareUserMap {
    private final ContentResolver mResolver;
    private final Map<Integer, KssShareUser> mUsers = new HashMap<Integer, KssShareUser>();
    private boolean mLoaded;

    private KssShareUserMap(ContentResolver resolver) {
        mResolver = resolver;
    }

    public static KssShareUserMap init(ContentResolver resolver) {
        return new KssShareUserMap(resolver);
    }

    private void ensureLoaded() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        Cursor c = null;
        try {
            c = mResolver.query(KssShareUser.getContentUri(), null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    KssShareUser user = new KssShareUser(c);
                    mUsers.put(user.getId(), user);
                }
            }
        } finally {
            IoUtils.closeQuietly(null, c);
        }
    }

    /** Forgets the users; they are read again on next use. */
    public synchronized void reset() {
        mUsers.clear();
        mLoaded = false;
    }

    public synchronized void add(KssShareUser user) {
        ensureLoaded();
        mUsers.put(user.getId(), user);
    }

    public synchronized void remove(int id) {
        ensureLoaded();
        mUsers.remove(id);
    }

    public synchronized void rename(int id, String name) {
        ensureLoaded();
        KssShareUser user = mUsers.get(id);
        if (user != null) {
            user.setString("s_user_name", name);
        }
    }

    public synchronized KssShareUser getUser(int id) {
        ensureLoaded();
        return mUsers.get(id);
    }

    /** The id of the user whose folder has that name, or -1. */
    public synchronized int getIdByName(String name) {
        ensureLoaded();
        for (KssShareUser user : mUsers.values()) {
            if (TextUtils.equals(user.getString("s_user_name"), name)) {
                return user.getId();
            }
        }
        return -1;
    }

    /**
     * A folder name for the user no other user has: the name (or "User(code)" without one), then
     * "name-2", "name-3" ... The user's own current name counts as free.
     */
    public synchronized String generateUniquedName(String name, String code) {
        ensureLoaded();
        String base = TextUtils.isEmpty(name) ? String.format("User(%s)", code) : name;
        String candidate = base;
        for (int n = 2; isTakenByOther(candidate, code); n++) {
            candidate = String.format("%s-%d", base, n);
        }
        return candidate;
    }

    private boolean isTakenByOther(String name, String code) {
        for (KssShareUser user : mUsers.values()) {
            if (TextUtils.equals(user.getString("s_user_name"), name)
                    && !TextUtils.equals(user.getString(KssShareUser.CODE), code)) {
                return true;
            }
        }
        return false;
    }
}
