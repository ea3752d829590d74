package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A query of the cloud file list written as a Uri ("path/<the path>" with parameters): the
 * entries at the path (relative depth 0) and below it down to a relative depth, only files or
 * folders, own entries and/or those in the share tree, an extension filter, whether to refresh
 * the data from the server, and whether the cursor is told about changes. The provider turns it
 * back into a selection over the folder ids and names of the entries.
 */
public class FileUris {
    private static final String PARAM_DEPTH_FROM = "depth_from";
    private static final String PARAM_DEPTH_TO = "depth_to";
    private static final String PARAM_CATEGORY = "category";
    private static final String PARAM_SCOPE = "scope";
    private static final String PARAM_EXT = "ext";
    private static final String PARAM_REFRESH = "refresh";
    private static final String PARAM_NOTIFY = "notify";
    private static final String PARAM_ALL = "all";

    /** Own entries (not in the share tree). */
    public static final int SCOPE_OWN = 1;
    /** Entries in the share tree. */
    public static final int SCOPE_SHARE = 2;

    public final Uri uri;
    public final String path;
    public final int depthFrom;
    public final int depthTo;
    public final FileCategory category;
    public final int scope;
    public final String extensions;
    public final NotifyMode refresh;
    public final NotifyMode notifyByUri;
    public final boolean allInfo;

    private String[] mProjection;
    private String mSelection;
    private String[] mSelectionArgs;
    private List<Integer> mFolderIds;

    public FileUris(Uri uri) {
        this.uri = uri;
        String p = uri.getPath();
        String prefix = "/path";
        path = p == null || !p.startsWith(prefix) ? "/" : FileProvider.collatePath(p.substring(prefix.length()));
        depthFrom = intParam(uri, PARAM_DEPTH_FROM, 0);
        depthTo = intParam(uri, PARAM_DEPTH_TO, 0);
        category = FileCategory.value(uri.getQueryParameter(PARAM_CATEGORY));
        int s = intParam(uri, PARAM_SCOPE, -1);
        scope = s <= 0 ? SCOPE_OWN : s;
        extensions = uri.getQueryParameter(PARAM_EXT);
        NotifyMode r = NotifyMode.value(uri.getQueryParameter(PARAM_REFRESH));
        refresh = r == null ? NotifyMode.AUTO : r;
        NotifyMode n = NotifyMode.value(uri.getQueryParameter(PARAM_NOTIFY));
        notifyByUri = n == null ? NotifyMode.AUTO : n;
        allInfo = "1".equals(uri.getQueryParameter(PARAM_ALL));
    }

    private static int intParam(Uri uri, String key, int def) {
        String v = uri.getQueryParameter(key);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Whether the Uri is a query of the file list. */
    public static boolean isValid(Uri uri) {
        if (uri == null || !TextUtils.equals(uri.getAuthority(), BaseDataProvider.getAuthority())) {
            return false;
        }
        String p = uri.getPath();
        return p != null && (p.equals("/path") || p.startsWith("/path/"));
    }

    /**
     * The query of the entries at and below path: relative depths from..to, the category
     * (null: all), the scope (SCOPE_OWN, SCOPE_SHARE or both; 0 or less: own), and how to
     * refresh the data; the cursor is told about changes when the caller is in another process.
     */
    public static Uri generateUri(String path, int depthFrom, int depthTo, FileCategory category,
            int scope, NotifyMode refresh) {
        return build(path, depthFrom, depthTo, category, scope, null, refresh, NotifyMode.AUTO, false);
    }

    /** As above, with an extension filter and whether the cursor is always told about changes. */
    public static Uri generateUri(String path, int depthFrom, int depthTo, FileCategory category,
            int scope, String extensions, NotifyMode refresh, boolean notify) {
        return build(path, depthFrom, depthTo, category, scope, extensions, refresh,
                notify ? NotifyMode.FORCE : NotifyMode.AUTO, false);
    }

    /** As above, with every column of the entries. */
    public static Uri generateAllUri(String path, int depthFrom, int depthTo, FileCategory category,
            int scope, String extensions, NotifyMode refresh, boolean notify) {
        return build(path, depthFrom, depthTo, category, scope, extensions, refresh,
                notify ? NotifyMode.FORCE : NotifyMode.AUTO, true);
    }

    private static Uri build(String path, int depthFrom, int depthTo, FileCategory category,
            int scope, String extensions, NotifyMode refresh, NotifyMode notify, boolean all) {
        String p = FileProvider.collatePath(path == null ? "/" : path);
        Uri.Builder b = Uri.withAppendedPath(BaseDataProvider.getContentUri(),
                "path" + ("/".equals(p) ? "" : Uri.encode(p, "/"))).buildUpon();
        b.appendQueryParameter(PARAM_DEPTH_FROM, String.valueOf(depthFrom));
        b.appendQueryParameter(PARAM_DEPTH_TO, String.valueOf(depthTo));
        if (category != null) {
            b.appendQueryParameter(PARAM_CATEGORY, category.name());
        }
        if (scope > 0) {
            b.appendQueryParameter(PARAM_SCOPE, String.valueOf(scope));
        }
        if (!TextUtils.isEmpty(extensions)) {
            b.appendQueryParameter(PARAM_EXT, extensions);
        }
        if (refresh != null) {
            b.appendQueryParameter(PARAM_REFRESH, refresh.name());
        }
        b.appendQueryParameter(PARAM_NOTIFY, notify.name());
        if (all) {
            b.appendQueryParameter(PARAM_ALL, "1");
        }
        return b.build();
    }

    /**
     * Works out the projection, selection and arguments of the query, joined with the caller's
     * selection. The selection names entries by folder_id and name, so it serves both the
     * entities table (forEntities) and the files view.
     */
    public void computeQuery(ContentResolver resolver, String[] columns, String selection,
            String[] selectionArgs, boolean forEntities) {
        FolderMap map = KssFolder.getMap(resolver);
        List<String> parts = new ArrayList<String>();
        List<String> args = new ArrayList<String>();

        List<String> alternatives = new ArrayList<String>();
        if (depthFrom <= 0 && depthTo >= 0) {
            if ("/".equals(path)) {
                alternatives.add("0");
            } else {
                Integer parentId = map.findIdByPath(new File(path).getParent());
                alternatives.add("(folder_id=? AND name=?)");
                args.add(String.valueOf(parentId == null ? -1 : parentId));
                args.add(new File(path).getName());
            }
        }
        int from = Math.max(depthFrom, 1);
        if (depthTo >= from) {
            // entries at relative depth d lie in the folders at relative depth d - 1
            mFolderIds = map.childIds(path, from - 1, depthTo - 1);
            StringBuilder in = new StringBuilder("folder_id IN (");
            for (int i = 0; i < mFolderIds.size(); i++) {
                in.append(i == 0 ? "" : ",").append(mFolderIds.get(i));
            }
            in.append(')');
            alternatives.add(in.toString());
        }
        if (alternatives.isEmpty()) {
            parts.add("0");
        } else {
            StringBuilder any = new StringBuilder("(");
            for (int i = 0; i < alternatives.size(); i++) {
                any.append(i == 0 ? "" : " OR ").append(alternatives.get(i));
            }
            parts.add(any.append(')').toString());
        }
        if (category == FileCategory.FILE) {
            parts.add("type<>" + KssEntity.TYPE_FOLDER);
        } else if (category == FileCategory.FOLDER) {
            parts.add("type=" + KssEntity.TYPE_FOLDER);
        }
        if ((scope & SCOPE_SHARE) == 0) {
            parts.add("share_state>=0");
        } else if ((scope & SCOPE_OWN) == 0) {
            parts.add("share_state<0");
        }
        if (!TextUtils.isEmpty(extensions)) {
            StringBuilder ext = new StringBuilder("(");
            String[] list = extensions.split("[,/]");
            int n = 0;
            for (String e : list) {
                if (e.length() == 0) {
                    continue;
                }
                ext.append(n++ == 0 ? "" : " OR ").append("extension LIKE ?");
                args.add("%/" + e.toLowerCase() + "/%");
            }
            if (n > 0) {
                parts.add(ext.append(')').toString());
            }
        }
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
            if (selectionArgs != null) {
                for (String a : selectionArgs) {
                    args.add(a);
                }
            }
        }
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            where.append(i == 0 ? "" : " AND ").append(parts.get(i));
        }
        mSelection = where.toString();
        mSelectionArgs = args.toArray(new String[args.size()]);
        if (forEntities) {
            mProjection = columns;
        } else if (columns != null) {
            mProjection = KssFile.getColumnsOrDefault(columns);
        } else {
            mProjection = allInfo ? KssFile.COLUMNS_WITH_IDS : KssFile.COLUMNS_ALL;
        }
    }

    public String[] getProjection() {
        return mProjection;
    }

    public String getSelection() {
        return mSelection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    /** The query has no row limit. */
    public String getLimit() {
        return null;
    }

    /** The Uri whose changes concern the result: the folder queried, or the whole list. */
    public Uri getNotifyUri(ContentResolver resolver, Cursor cursor) {
        if (depthFrom >= 1 && depthTo <= 1) {
            Integer id = KssFolder.getMap(resolver).findIdByPath(path);
            if (id != null) {
                return KssFile.buildVFileUri(Long.valueOf(id), null);
            }
        }
        return KssFile.buildVFileUri(null, null);
    }
}
