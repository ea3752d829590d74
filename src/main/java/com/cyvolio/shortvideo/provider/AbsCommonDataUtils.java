/*
 * Reads and writes one content-provider table through ContentResolver, turning AbsCursorHelper
 * rows into ContentValues and cursors back into typed lists. Subclasses supply the URI and
 * projection, and the rest is shared: insert and bulkInsert for writes, load and the paged
 * loadHelper for reads, and count and deletes. Large lists are split into pages, 500 rows per
 * bulkInsert call and 998 values per IN clause, with selectionBuilder producing the placeholder
 * list. SQLiteException is caught and logged, so a failure shows up as no effect, a zero count or
 * a null or empty result instead of an exception.
 */
package com.cyvolio.shortvideo.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCommonDataUtils<T extends AbsCursorHelper> {
    /**
     * Rows per bulkInsert call, so each batch of ContentValues sent to the provider stays bounded.
     */
    protected static final int IPC_ASHMEM_PAGE = 500;
    /**
     * Most values bound into one IN clause for a query or delete page.
     */
    protected static final int SQLITE_PAGE = 998;

    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;
    protected Class<T> mClazz;

    /**
     * Takes the context from the application singleton, so the instance does not hold an activity.
     */
    protected AbsCommonDataUtils(Class<T> clazz) {
        mClazz = clazz;
        mContext = ShortVideoApplication.getInstance().getApplicationContext();
    }

    protected AbsCommonDataUtils(Context context, Class<T> clazz) {
        mClazz = clazz;
        mContext = context;
    }

    protected abstract Uri getContentUri();

    protected abstract String[] getProjection();

    /**
     * Example: 3 yields "(?,?,?)", and 0 yields "()" because the loop and trailing-comma removal
     * are skipped.
     */
    protected String selectionBuilder(int whereArgsLength) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        if (whereArgsLength != 0) {
            for (int i = 0; i != whereArgsLength; ++i) {
                sb.append("?");
                sb.append(",");
            }
            // Each pass appends "?," so the last comma is dropped here.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        return sb.toString();
    }

    public void insert(T t) {
        try {
            // On the provider side the dir insert uses SQLite replace, so a row with an existing
            // key overwrites it.
            mContext.getContentResolver().insert(getContentUri(), t.convertToContents());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public void insert(List<T> list) {
        if (list == null || list.size() == 0)
            return;
        // Example: 1,234 rows give times 2 and tmp 234, so two bulkInserts of 500 are followed by
        // one of 234.
        int times = list.size() / IPC_ASHMEM_PAGE;
        int tmp = list.size() % IPC_ASHMEM_PAGE;
        for (int i = 0; i != times; ++i) {
            ContentValues[] contentValues = new ContentValues[IPC_ASHMEM_PAGE];
            for (int j = 0; j != IPC_ASHMEM_PAGE; ++j) {
                T b = list.get(i * IPC_ASHMEM_PAGE + j);
                contentValues[j] = b.convertToContents();
            }
            try {
                mContext.getContentResolver().bulkInsert(getContentUri(), contentValues);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        // The remainder batch is sent even when tmp is 0, so an exact multiple such as 1,000 rows
        // ends with a bulkInsert of an empty array.
        ContentValues[] contentValues = new ContentValues[tmp];
        for (int i = 0; i != tmp; ++i) {
            T t = list.get(times * IPC_ASHMEM_PAGE + i);
            contentValues[i] = t.convertToContents();
        }
        try {
            mContext.getContentResolver().bulkInsert(getContentUri(), contentValues);
        } catch (SQLiteException e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Replaces the projection with COUNT(*) and reads column 0 of the first row, returning 0 if
     * there is no cursor, no row or an SQLiteException; the cursor is closed in finally either
     * way.
     */
    protected int count(String where, String[] whereArgs, String sortOrder) {
        int result = 0;
        Cursor cursor = null;
        String[] countProject = new String[1];
        countProject[0] = "COUNT(*)";
        try {
            cursor = mContext.getContentResolver().query(getContentUri(), countProject, where, whereArgs, sortOrder);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public int countAll() {
        // Null selection and args count every row of the table.
        return count(null, null, null);
    }

    public void deleteAll() {
        try {
            // A null where clause deletes every row.
            mContext.getContentResolver().delete(getContentUri(), null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each condition is turned into text with String.valueOf, so numbers and strings bind alike;
     * the placeholder count in where must equal conditions.size().
     */
    private void deleteRaw(List<?> conditions, String where) {
        String[] raw = new String[conditions.size()];
        for (int i = 0; i != conditions.size(); ++i) {
            raw[i] = String.valueOf(conditions.get(i));
        }
        try {
            mContext.getContentResolver().delete(getContentUri(), where, raw);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    private void deleteUnits(List<?> conditions, String column) {
        // Null or empty input is skipped, so no "column IN ()" delete is ever sent.
        if (conditions != null && conditions.size() != 0) {
            String selectionWhere = column + " IN " + selectionBuilder(conditions.size());
            deleteRaw(conditions, selectionWhere);
        }
    }

    /**
     * Example: 2,000 values give times 2 and tmp 4, so two deletes of 998 are followed by one of
     * 4; when tmp is 0 the final empty sublist is dropped by deleteUnits.
     */
    protected <M> void deleteHelper(List<M> conditions, String column) {
        if (conditions != null && conditions.size() != 0) {
            int times = conditions.size() / SQLITE_PAGE;
            int tmp = conditions.size() % SQLITE_PAGE;
            List<M> subList;
            for (int i = 0; i != times; ++i) {
                subList = new ArrayList<>();
                for (int j = 0; j != SQLITE_PAGE; ++j) {
                    subList.add(conditions.get(i * SQLITE_PAGE + j));
                }
                deleteUnits(subList, column);
            }
            subList = new ArrayList<>();
            for (int i = 0; i != tmp; ++i) {
                subList.add(conditions.get(times * SQLITE_PAGE + i));
            }
            deleteUnits(subList, column);
        }
    }

    /**
     * Returns an empty list when the cursor is null or has no rows, but null when the query throws
     * SQLiteException, so callers must handle both.
     */
    public List<T> load(String where, String[] whereArgs, String sortOrder) {
        List<T> result = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(getContentUri(), getProjection(), where, whereArgs, sortOrder);
            result = AbsCursorHelper.createListFromCursor(cursor, mClazz);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public List<T> loadAll() {
        return load(null, null, null);
    }

    /**
     * Returns null for a null or empty page; loadHelper skips such results.
     */
    private List<T> loadUnits(List<?> conditions, String column, SelectionBuilder selectionBuilder) {
        List<T> result = null;
        Cursor cursor = null;
        if (conditions != null && conditions.size() != 0) {
            String[] raw = new String[conditions.size()];
            for (int i = 0; i != conditions.size(); ++i) {
                raw[i] = String.valueOf(conditions.get(i));
            }
            // Despite the parameter of the same name, selectionBuilder(...) with arguments calls
            // the method, producing the "(?,?,...)" placeholder list.
            String selectionWhere = column + " IN " + selectionBuilder(conditions.size());
            // A fresh builder per page, so one page's IN clause is not carried into the next.
            if (null == selectionBuilder) {
                selectionBuilder = new SelectionBuilder();
            } else {
                selectionBuilder = new SelectionBuilder().where(selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs());
            }
            // The IN clause and its raw arguments are added after the caller's selection, so the
            // argument array order follows the clause order.
            selectionBuilder.where(selectionWhere, raw);
            try {
                // No sort order is passed, so ordering holds only within one page, not across the
                // merged result.
                cursor = mContext.getContentResolver().query(getContentUri(), getProjection(), selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(), null);
                result = AbsCursorHelper.createListFromCursor(cursor, mClazz);
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Same paged lookup with no extra selection besides the IN clause.
     */
    protected <M> List<T> loadHelper(List<M> conditions, String column) {
        return loadHelper(conditions, column, null);
    }

    /**
     * Never returns null; results are appended page by page. Example: 1,000 values run one query
     * of 998 and one of 2.
     */
    protected <M> List<T> loadHelper(List<M> conditions, String column, SelectionBuilder selectionBuilder) {
        List<T> result = new ArrayList<T>();
        List<T> tmp;
        if (conditions != null && conditions.size() != 0) {
            int times = conditions.size() / SQLITE_PAGE;
            int remain = conditions.size() % SQLITE_PAGE;
            List<M> raw;
            for (int i = 0; i != times; ++i) {
                raw = new ArrayList<>();
                for (int j = 0; j != SQLITE_PAGE; ++j) {
                    raw.add(conditions.get(i * SQLITE_PAGE + j));
                }
                tmp = loadUnits(raw, column, selectionBuilder);
                // A page whose query failed yields null and its rows are simply missing from the
                // result.
                if (tmp != null)
                    result.addAll(tmp);
            }
            raw = new ArrayList<>();
            for (int i = 0; i != remain; ++i) {
                raw.add(conditions.get(times * SQLITE_PAGE + i));
            }
            tmp = loadUnits(raw, column, selectionBuilder);
            if (tmp != null)
                result.addAll(tmp);
        }
        return result;
    }
}
