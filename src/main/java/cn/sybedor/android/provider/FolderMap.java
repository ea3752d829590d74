package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.IoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The folders of the cloud file list in memory: folder id (fid) to path and back, loaded from
 * the folders table once and kept up to date by the file provider. Paths are kept in the form
 * of {@link FileProvider#collatePath} ("/", "/a", "/a/b").
 */
public class FolderMap {

    private final Map<String, Integer> mIdByPath = new HashMap<String, Integer>();
    private final Map<Integer, String> mPathById = new HashMap<Integer, String>();
    private final ContentResolver mResolver;
    private boolean mLoaded;

    private FolderMap(ContentResolver resolver) {
        mResolver = resolver;
    }

    public static FolderMap init(ContentResolver resolver) {
        return new FolderMap(resolver);
    }

    static String key(String path) {
        return FileProvider.collatePath(path == null ? "/" : path);
    }

    static int depth(String path) {
        String p = key(path);
        if ("/".equals(p)) {
            return 0;
        }
        int depth = 0;
        for (int i = 0; i < p.length(); i++) {
            if (p.charAt(i) == '/') {
                depth++;
            }
        }
        return depth;
    }

    private synchronized void ensureLoaded() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        Uri uri = Uri.withAppendedPath(BaseDataProvider.getContentUri(), "folder");
        Cursor c = null;
        try {
            c = mResolver.query(uri, new String[] {"fid", "parent"}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    put(c.getString(1), c.getInt(0));
                }
            }
        } finally {
            IoUtils.closeQuietly(null, c);
        }
    }

    private void put(String path, int id) {
        String k = key(path);
        String old = mPathById.put(id, k);
        if (old != null && !old.equals(k)) {
            mIdByPath.remove(old);
        }
        mIdByPath.put(k, id);
    }

    public synchronized void clear() {
        mIdByPath.clear();
        mPathById.clear();
        mLoaded = false;
    }

    public synchronized boolean containsPath(String path) {
        ensureLoaded();
        return mIdByPath.containsKey(key(path));
    }

    /** The folder's id, or null when it isn't known. */
    public synchronized Integer findIdByPath(String path) {
        ensureLoaded();
        return mIdByPath.get(key(path));
    }

    public Integer getFolderId(String path) {
        return findIdByPath(path);
    }

    /** The folder's id, or -1 when it isn't known. */
    public int getIdByPath(String path) {
        Integer id = findIdByPath(path);
        return id == null ? -1 : id;
    }

    public synchronized String getPathById(int id) {
        ensureLoaded();
        return mPathById.get(id);
    }

    public synchronized void addFolder(String path, int id) {
        ensureLoaded();
        if (id > 0 && path != null) {
            put(path, id);
        }
    }

    /** Adds the folders inserted together: ids[i] is the id of paths[i] (-1 when not added). */
    public synchronized void putFolderIds(String[] paths, int[] ids) {
        ensureLoaded();
        for (int i = 0; i < paths.length && i < ids.length; i++) {
            if (paths[i] != null && ids[i] > 0) {
                put(paths[i], ids[i]);
            }
        }
    }

    public synchronized void removeFolder(int id) {
        ensureLoaded();
        String path = mPathById.remove(id);
        if (path != null) {
            mIdByPath.remove(path);
        }
    }

    public synchronized void updateFolderPath(int id, String path) {
        ensureLoaded();
        if (path != null) {
            put(path, id);
        }
    }

    /**
     * The folders at the path (depth 0) and below it whose depth relative to the path lies in
     * from..to.
     */
    public synchronized String[] getChildPaths(String path, int from, int to) {
        ensureLoaded();
        List<String> result = new ArrayList<String>();
        for (Integer id : childIds(path, from, to)) {
            result.add(mPathById.get(id));
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * The ids of the folders at and below the path in the relative depths from..to, leaving out
     * the ids and paths given (either may be null).
     */
    public synchronized Integer[] getChildIds(String path, int from, int to,
            java.util.Collection<Integer> ignoreIds, java.util.Collection<String> ignorePaths) {
        List<Integer> ids = childIds(path, from, to);
        List<Integer> result = new ArrayList<Integer>();
        for (Integer id : ids) {
            if ((ignoreIds == null || !ignoreIds.contains(id))
                    && (ignorePaths == null || !ignorePaths.contains(mPathById.get(id)))) {
                result.add(id);
            }
        }
        return result.toArray(new Integer[result.size()]);
    }

    /** The folder's id, or -1 when it isn't known. */
    public int findFolderId(String path) {
        return getIdByPath(path);
    }

    synchronized List<Integer> childIds(String path, int from, int to) {
        ensureLoaded();
        String base = key(path);
        int baseDepth = depth(base);
        String prefix = "/".equals(base) ? "/" : base + "/";
        List<Integer> result = new ArrayList<Integer>();
        for (Map.Entry<Integer, String> e : mPathById.entrySet()) {
            String p = e.getValue();
            int rel;
            if (p.equals(base)) {
                rel = 0;
            } else if (p.startsWith(prefix)) {
                rel = depth(p) - baseDepth;
            } else {
                continue;
            }
            if (rel >= from && rel <= to) {
                result.add(e.getKey());
            }
        }
        return result;
    }
}
