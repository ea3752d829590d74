/*
 * Base for content-provider access to one row type T. Subclasses supply the content URI and
 * projection, and the shared methods insert, query, count and delete through the resolver of the
 * context taken from the SDK. Rows come back as T instances that AbsCursorHelper builds from each
 * cursor row using mClazz, and they go out through T's convertToContents. Key lists and insert
 * lists are split into fixed-size pages, with any leftover page sent last. A caught
 * SQLiteException makes a method return null, zero or nothing.
 */
package com.cyvolio.shortvideolib.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCommonDataUtils<T extends AbsCursorHelper> {
    /**
     * Built from the runtime class, so log tags name the concrete subclass.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Maximum number of keys, and so of ? placeholders, put into one IN query or delete.
     */
    protected static final int SQLITE_PAGE = 998;
    /**
     * Maximum number of rows sent in one bulkInsert call.
     */
    protected static final int IPC_ASHMEM_PAGE = 500;

    protected Context mContext;
    /**
     * Row class passed to AbsCursorHelper, which instantiates it per cursor row with newInstance;
     * rows it cannot instantiate are skipped.
     */
    protected Class<T> mClazz;

    protected AbsCommonDataUtils(Class<T> clazz) {
        mClazz = clazz;
        mContext = XunleiShortVideoSdkImpl.getApplicationContext();
    }

    protected abstract Uri getContentUri();

    protected abstract String[] getProjection();

    public void insert(T object) {
        try {
            // A SQLiteException is printed and swallowed, so the caller gets no signal of failure.
            mContext.getContentResolver().insert(getContentUri(), object.convertToContents());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public void insert(List<T> aList) {
        if (aList == null || aList.size() == 0) {
            return;
        }
        // Example: 1203 rows give pageCount 2 and pageRemain 203, so two bulkInserts of 500 are
        // followed by one of 203.
        int pageCount = aList.size() / IPC_ASHMEM_PAGE;
        int pageRemain = aList.size() % IPC_ASHMEM_PAGE;
        for (int pageIndex = 0; pageIndex != pageCount; pageIndex++) {
            ContentValues[] crudCollection = new ContentValues[IPC_ASHMEM_PAGE];
            for (int idx = 0; idx != IPC_ASHMEM_PAGE; idx++) {
                crudCollection[idx] = aList.get(pageIndex * IPC_ASHMEM_PAGE +
                        idx).convertToContents();
            }

            try {
                mContext.getContentResolver().bulkInsert(getContentUri(), crudCollection);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        // The remainder page starts right after the last full page; with pageRemain 0 this is an
        // empty array that is still passed to bulkInsert.
        ContentValues[] crudRemain = new ContentValues[pageRemain];
        for (int remainIdx = 0; remainIdx != pageRemain; remainIdx++) {
            crudRemain[remainIdx] = aList.get(pageCount * IPC_ASHMEM_PAGE +
                    remainIdx).convertToContents();

        }

        try {
            mContext.getContentResolver().bulkInsert(getContentUri(), crudRemain);
        } catch (SQLiteException e) {
            DebugLog.d(TAG, e.getMessage());
        }
    }

    /**
     * 获取所有内容
     */
    public List<T> loadAll() {
        // Null selection, args and sort order ask the provider for every row in its default order.
        return load(null, null, null);
    }

    public List<T> load(String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(getContentUri(), getProjection(), selection, selectionArgs, sortOrder);
            // Every row is read before the finally block closes the cursor; a null or empty cursor
            // yields an empty list, and only a SQLiteException yields null.
            List<T> resultList = AbsCursorHelper.createListFromCursor(cursor, mClazz);
            return resultList;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    protected <M> List<T> loadHelper(List<M> keys, String fieldName) {
        return loadHelper(keys, fieldName, null);
    }

    /**
     * Returns rows whose fieldName matches any key, querying in pages of SQLITE_PAGE keys turned
     * to text with String.valueOf. Example: 2000 keys give two queries of 998 and one of 4, with
     * results appended in page order. It never returns null, because null or empty keys give an
     * empty list and failed pages add nothing.
     */
    protected <M> List<T> loadHelper(List<M> keys, String fieldName,
                                     SelectionBuilder builder) {
        List<T> result = new ArrayList<T>();
        if ((keys == null) || (keys.size() == 0)) {
            return result;
        }
        int pageCount = keys.size() / SQLITE_PAGE;
        int pageRemain = keys.size() % SQLITE_PAGE;
        for (int pageIndex = 0; pageIndex != pageCount; pageIndex++) {
            List<M> tempKeys = new ArrayList<M>();
            for (int idx = 0; idx != SQLITE_PAGE; idx++) {
                tempKeys.add(keys.get(pageIndex * SQLITE_PAGE + idx));
            }

            List<T> tempResult = loadUnits(tempKeys, fieldName, builder);
            if (null != tempResult) {
                result.addAll(tempResult);
            }
        }

        // Holds the keys left after the full pages; when the count divides evenly this is empty,
        // loadUnits returns null and that result is skipped below.
        List<M> tempRemainKeys = new ArrayList<M>();
        for (int remainIdx = 0; remainIdx != pageRemain; remainIdx++) {
            tempRemainKeys.add(keys.get(pageCount * SQLITE_PAGE + remainIdx));
        }

        List<T> tempRemainResult = loadUnits(tempRemainKeys, fieldName, builder);
        if (null != tempRemainResult) {
            result.addAll(tempRemainResult);
        }

        return result;
    }

    /**
     * Runs one query for a single page and returns null for an empty page or on SQLiteException,
     * which loadHelper treats as no rows.
     */
    private <M> List<T> loadUnits(List<M> keys, String fieldName,
                                  SelectionBuilder customSelection) {
        String[] selectionArgs = null;
        Cursor cursor = null;
        try {
            if ((keys == null) || (keys.size() == 0)) {
                return null;
            }

            selectionArgs = new String[keys.size()];
            for (int index = 0; index != keys.size(); index++) {
                selectionArgs[index] = String.valueOf(keys.get(index));
            }

            // Example: fieldName "_id" with 3 keys gives "_id IN (?,?,?)", bound positionally to
            // selectionArgs.
            String selection = fieldName + " IN " + selectionBuilder(keys.size());

            // A fresh builder per page, so one page's IN clause is not carried into the next.
            SelectionBuilder builder = (customSelection == null) ? new SelectionBuilder()
                    : new SelectionBuilder().where(customSelection.getSelection(), customSelection.getSelectionArgs());
            // The caller's selection and args go into the builder before this IN clause.
            builder.where(selection, selectionArgs);

            cursor = mContext.getContentResolver().query(getContentUri(), getProjection(), builder.getSelection(), builder.getSelectionArgs(), null);
            List<T> resultList = AbsCursorHelper.createListFromCursor(cursor, mClazz);
            return resultList;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }


    /**
     * Projects a single COUNT(*) column and reads the first column of the first row; a null or
     * empty cursor or a SQLiteException gives 0.
     */
    protected int count(String where, String[] args, String sortOrder) {
        Cursor cursor = null;
        try {
            String[] cols = {"COUNT(*)"};
            cursor = mContext.getContentResolver().query(getContentUri(), cols, where, args, sortOrder);
            return (cursor != null && cursor.moveToFirst()) ? cursor.getInt(0) : 0;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    public int countAll() {
        return count(null, null, null);
    }

    /**
     * Null where and args delete every row at the content URI.
     */
    public void deleteAll() {
        try {
            mContext.getContentResolver().delete(getContentUri(), null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same paging as loadHelper: one delete per SQLITE_PAGE keys, then one for the
     * remainder, which deleteUnits skips when empty.
     */
    protected <M> void deleteHelper(List<M> keys, String fieldName) {
        if ((keys == null) || (keys.size() == 0)) {
            return;
        }
        int pageCount = keys.size() / SQLITE_PAGE;
        int pageRemain = keys.size() % SQLITE_PAGE;
        for (int pageIndex = 0; pageIndex != pageCount; pageIndex++) {
            List<M> tempKeys = new ArrayList<M>();
            for (int idx = 0; idx != SQLITE_PAGE; idx++) {
                tempKeys.add(keys.get(pageIndex * SQLITE_PAGE + idx));
            }
            deleteUnits(tempKeys, fieldName);
        }

        List<M> tempRemainKeys = new ArrayList<M>();
        for (int remainIdx = 0; remainIdx != pageRemain; remainIdx++) {
            tempRemainKeys.add(keys.get(pageCount * SQLITE_PAGE + remainIdx));
        }
        deleteUnits(tempRemainKeys, fieldName);
    }

    /**
     * Keys are bound as strings in list order, so their count must match the placeholders in
     * where.
     */
    private void deleteRaw(List<?> keys, String where) {
        String[] selectionArgs = new String[keys.size()];
        for (int index = 0; index != keys.size(); index++) {
            selectionArgs[index] = String.valueOf(keys.get(index));
        }
        try {
            mContext.getContentResolver().delete(getContentUri(), where, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    private void deleteUnits(List<?> keys, String fieldName) {
        if ((keys == null) || (keys.size() == 0)) {
            return;
        }
        String where = fieldName + " IN " + selectionBuilder(keys.size());
        deleteRaw(keys, where);
    }

    /**
     * 在这里统一使用了?的形式,这里根据value的数量，来统一创建,一般这个会跟selectionArgs组合使用
     *
     * @param mount param number
     */
    protected String selectionBuilder(int mount) {
        // Builds one ? per value inside parentheses, so mount 3 gives "(?,?,?)" and mount 0 gives
        // "()".
        StringBuilder selection = new StringBuilder();

        selection.append("(");

        if (mount != 0) {
            for (int index = 0; index != mount; index++) {
                selection.append("?");
                selection.append(",");
            }
            // Drops the comma left after the last placeholder.
            selection.deleteCharAt(selection.length() - 1);
        }

        selection.append(")");
        return selection.toString();
    }
}
