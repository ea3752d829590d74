/*
 * Keeps one database row as two ContentValues maps: mValues holds the last loaded or committed
 * state, and mChangedValues holds pending edits that every getter prefers. A cursor row fills
 * mValues through init. The typed setters record an edit only when it differs from mValues.
 * commitChange inserts when no positive _ID is known and updates otherwise, then folds the edits
 * into mValues. reload refreshes mValues from the store and can drop edits that now match it.
 * AbsHelperData does the same against a named table through SQLiteDatabase or DbOperator and
 * rejects the ContentResolver paths.
 */
package cn.sybedor.android.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.LangUtils;

import cn.sybedor.android.log.Logger;

public abstract class AbsData implements BaseColumns {

    private static final String LOG_TAG = "AbsData";

    /**
     * State as last read from or written to the store; getters fall back to it when a column has
     * no pending edit, and setters compare against it to decide whether an edit is real.
     */
    final ContentValues mValues;
    /**
     * Pending edits not yet written; a key here overrides mValues in every getter and is exactly
     * what commitChange sends.
     */
    final ContentValues mChangedValues;

    /**
     * Column names per type; init reads only names listed here and a setter rejects a name missing
     * from its type's set, but a null set reads nothing and turns that check off.
     */
    private final Set COLUMNS_INT;
    private final Set COLUMNS_LONG;
    private final Set COLUMNS_STR;
    private final Set COLUMNS_BOOL;
    private final Set COLUMNS_FLOAT;
    private final Set COLUMNS_DOUBLE;
    /**
     * Kept so reload(Cursor) can call init with the same missing-column rule used at construction.
     */
    private final boolean mIgnoreNotExist;

    protected AbsData(Cursor c, boolean ignoreNotExist, Set cStr, Set cInt, Set cLong, Set cBool) {
        // Same as the eight-argument cursor constructor with no float or double columns.
        this(c, ignoreNotExist, cStr, cInt, cLong, cBool, null, null);
    }

    protected AbsData(Set cStr, Set cInt, Set cLong, Set cBool) {
        // Starts empty with missing columns ignored; nothing is read until reload(Cursor) is
        // called.
        this(true, cStr, cInt, cLong, cBool);
    }

    protected AbsData(boolean ignoreNotExist, Set cStr, Set cInt, Set cLong, Set cBool) {
        mIgnoreNotExist = ignoreNotExist;
        COLUMNS_INT = cInt;
        COLUMNS_LONG = cLong;
        COLUMNS_STR = cStr;
        COLUMNS_BOOL = cBool;
        // With these null, setFloat and setDouble accept any non-empty column name.
        COLUMNS_FLOAT = null;
        COLUMNS_DOUBLE = null;
        mValues = new ContentValues();
        mChangedValues = new ContentValues();
    }

    protected AbsData(Cursor c, boolean ignoreNotExist, Set cStr, Set cInt, Set cLong, Set cBool,
            Set cFloat, Set cDouble) {
        // The sets must be assigned before init reads them, so delegation comes first; the cursor
        // must already sit on the wanted row.
        this(ignoreNotExist, cStr, cInt, cLong, cBool, cFloat, cDouble);
        init(c, ignoreNotExist);
    }

    protected AbsData(boolean ignoreNotExist, Set cStr, Set cInt, Set cLong, Set cBool,
            Set cFloat, Set cDouble) {
        mIgnoreNotExist = ignoreNotExist;

        COLUMNS_INT = cInt;
        COLUMNS_LONG = cLong;
        COLUMNS_STR = cStr;
        COLUMNS_BOOL = cBool;
        COLUMNS_FLOAT = cFloat;
        COLUMNS_DOUBLE = cDouble;

        mValues = new ContentValues();
        mChangedValues = new ContentValues();
    }

    /**
     * Reads the cursor's current row into mValues. Sets are read in the order str, long, int,
     * bool, float, double, so a name in two sets keeps the later type.
     * A missing column is skipped only when ignoreNotExist is true.
     */
    private void init(Cursor c, boolean ignoreNotExist) {
        Set cStr = COLUMNS_STR;
        Set cInt = COLUMNS_INT;
        Set cLong = COLUMNS_LONG;
        Set cBool = COLUMNS_BOOL;
        Set cFloat = COLUMNS_FLOAT;
        Set cDouble = COLUMNS_DOUBLE;

        if (cStr != null) {
            for (Object col : cStr) {
                int index = c.getColumnIndex((String) col);
                if (index >= 0 || !ignoreNotExist) {
                    mValues.put((String) col, c.getString(index));
                }
            }
        }

        if (cLong != null) {
            for (Object col : cLong) {
                int index = c.getColumnIndex((String) col);
                if (index >= 0 || !ignoreNotExist) {
                    mValues.put((String) col, Long.valueOf(c.getLong(index)));
                }
            }
        }

        if (cInt != null) {
            for (Object col : cInt) {
                int index = c.getColumnIndex((String) col);
                if (index >= 0 || !ignoreNotExist) {
                    mValues.put((String) col, Integer.valueOf(c.getInt(index)));
                }
            }
        }

        if (cBool != null) {
            for (Object col : cBool) {
                int index = c.getColumnIndex((String) col);
                if (index >= 0 || !ignoreNotExist) {
                    // Any non-zero stored value, such as 5 or -1, is kept as 1.
                    int v = c.getInt(index) == 0 ? 0 : 1;
                    mValues.put((String) col, Integer.valueOf(v));
                }
            }
        }

        if (cFloat != null) {
            for (Object col : cFloat) {
                int index = c.getColumnIndex((String) col);
                if (index >= 0 || !ignoreNotExist) {
                    mValues.put((String) col, Float.valueOf(c.getFloat(index)));
                }
            }
        }

        if (cDouble != null) {
            for (Object col : cDouble) {
                int index = c.getColumnIndex((String) col);
                if (index >= 0 || !ignoreNotExist) {
                    mValues.put((String) col, Double.valueOf(c.getDouble(index)));
                }
            }
        }
    }

    /**
     * commit the change into db
     *
     * @param resolver
     */
    public void commitChange(ContentResolver resolver) {
        // With no pending edits nothing is written, even for an object never inserted.
        if (needCommitChange()) {
            Uri uri = getUri();
            if (uri == null) {
                // Only the pending edits are inserted, so columns never set are left to the
                // provider's defaults.
                uri = resolver.insert(getBaseUri(), mChangedValues);
                if (uri != null) {
                    // The new row id becomes a pending _ID edit, which the putAll below moves into
                    // mValues; the cast keeps only the low 32 bits of the parsed id, and a
                    // non-null COLUMNS_INT lacking _ID makes setInt throw here.
                    setInt(_ID, (int) ContentUris.parseId(uri));
                } else {
                    // Insert failed, so the edits stay pending for a later commit.
                    return;
                }
            } else {
                // The update's row count is not checked, so edits are folded into mValues even if
                // no row matched.
                resolver.update(uri, mChangedValues, null, null);
            }
            mValues.putAll(mChangedValues);
            mChangedValues.clear();
        }
    }

    /**
     * Delete the data in the database.
     * @param resolver
     */
    public void delete(ContentResolver resolver) {
        // No positive id means the row was never stored, so there is nothing to delete; both maps
        // are left as they are.
        Uri uri = getUri();
        if (uri != null) {
            resolver.delete(uri, null, null);
        }
    }

    /**
     * get the value of the column, can be changed value
     *
     * @param column
     * @return
     */
    public Object get(String column) {
        if (mChangedValues.containsKey(column)) {
            return mChangedValues.get(column);
        } else {
            return mValues.get(column);
        }
    }

    /**
     * Returns a merged copy in which pending edits win; with updateAll the edits are also marked
     * committed locally without writing anything to the store.
     */
    public ContentValues getAllValues(boolean includID, boolean updateAll) {
        ContentValues value = new ContentValues(this.mValues);
        value.putAll(this.mChangedValues);

        if (updateAll) {
            mValues.putAll(mChangedValues);
            mChangedValues.clear();
        }
        if (!includID) {
            // Only the copy loses _ID; the object's own state keeps it.
            value.remove(_ID);
        }
        return value;
    }

    protected abstract Uri getBaseUri();

    /**
     * get the boolean value of the column, can be changed value
     *
     * @param column
     * @return
     */
    public boolean getBoolean(String column) {
        // A missing column gives getInt's -1, so getBoolean returns true for it.
        return getInt(column) != 0;
    }

    /**
     * get the double value of the column, can be changed value
     *
     * @param column
     * @return
     */
    public double getDouble(String column) {
        Double out = mChangedValues.containsKey(column)
                ? mChangedValues.getAsDouble(column)
                : mValues.getAsDouble(column);
        // Same -1 fallback as getInt.
        return out == null ? -1 : out.doubleValue();
    }

    /**
     * get the float value of the column, can be changed value
     *
     * @param column
     * @return
     */
    public float getFloat(String column) {
        Float out = mChangedValues.containsKey(column)
                ? mChangedValues.getAsFloat(column)
                : mValues.getAsFloat(column);
        return out == null ? -1 : out.floatValue();
    }

    /**
     * get the _ID
     *
     * @return
     */
    public int getId() {
        // -1 when no _ID is known, which getUri and the commit paths read as not yet stored.
        return getInt(_ID);
    }

    /**
     * get the int value of the column, can be changed value
     *
     * @param column
     * @return
     */
    public int getInt(String column) {
        Integer out = mChangedValues.containsKey(column)
                ? mChangedValues.getAsInteger(column)
                : mValues.getAsInteger(column);
        // -1 stands for an absent column or a null conversion result, so a stored -1 cannot be
        // told apart from a missing value.
        return out == null ? -1 : out.intValue();
    }

    /**
     * get the long value of the column, can be changed value
     *
     * @param column
     * @return
     */
    public long getLong(String column) {
        Long out = mChangedValues.containsKey(column)
                ? mChangedValues.getAsLong(column)
                : mValues.getAsLong(column);
        return out == null ? -1 : out.longValue();
    }

    /**
     * get the String value of the column, can be changed value
     *
     * @param column
     * @return
     */
    public String getString(String column) {
        if (mChangedValues.containsKey(column)) {
            return mChangedValues.getAsString(column);
        } else {
            return mValues.getAsString(column);
        }
    }

    /**
     * Copy of only the pending edits; updateAll marks them committed locally, as getAllValues
     * does.
     */
    public ContentValues getUncommitedValues(boolean updateAll) {
        ContentValues value = new ContentValues(this.mChangedValues);
        if (updateAll) {
            mValues.putAll(mChangedValues);
            mChangedValues.clear();
        }
        return value;
    }

    public Uri getUri() {
        int id = getId();
        // Example: id 7 gives the base URI with /7 appended, while 0 or -1 gives null.
        if (id > 0) {
            return ContentUris.withAppendedId(getBaseUri(), id);
        }
        return null;
    }

    public boolean isChanged(String column) {
        return mChangedValues.containsKey(column);
    }

    public boolean needCommitChange() {
        return mChangedValues.size() > 0;
    }

    /**
     * reload from the database
     *
     * @param resolver
     * @param clearChanges true to clear all changed value. Or except the
     *            change that same with the DB.
     */
    public void reload(ContentResolver resolver, boolean clearChanges) {
        Uri uri = getUri();
        // Never stored: there is nothing to query, so only the optional clear applies.
        if (uri == null) {
            if (clearChanges) {
                mChangedValues.clear();
            }
        } else {
            Cursor c = null;
            try {
                c = resolver.query(uri, null, null, null, null);
                if (c == null) {
                    // A null cursor leaves both maps unchanged.
                    return;
                }
                if (c.moveToFirst()) {
                    reload(c, clearChanges);
                } else {
                    // The row is gone, so dropping _ID makes getId fall back to -1 unless an _ID
                    // edit is pending, and a later commitChange inserts a new row.
                    mValues.remove(_ID);
                    if (clearChanges) {
                        mChangedValues.clear();
                    }
                }
            } finally {
                IoUtils.closeQuietly(LOG_TAG, c);
            }
        }
    }

    public void reload(Cursor c, boolean clearChanges) {
        int id = getId();
        // With a positive id the cursor row must carry the same _ID, otherwise mValues is left
        // alone; getColumnIndexOrThrow throws when the cursor has no _ID column. With id 0 or less
        // any row is accepted.
        if (c == null || (id > 0 && id != c.getInt(c.getColumnIndexOrThrow(_ID)))) {
            if (clearChanges) {
                mChangedValues.clear();
            }
            return;
        }

        // init overwrites listed columns but does not clear mValues first, so columns missing from
        // the cursor keep their old values when ignoreNotExist is true.
        init(c, mIgnoreNotExist);
        if (clearChanges) {
            mChangedValues.clear();
        } else {
            // Keys are collected first and removed afterwards so mChangedValues is not modified
            // while its entries are iterated. Example: a pending title "B" is dropped when the
            // reloaded title is "B", while a pending "C" stays.
            Set samevalue = new HashSet();
            for (Map.Entry<String, Object> item : mChangedValues.valueSet()) {
                String key = item.getKey();
                if (LangUtils.equals(item.getValue(), mValues.get(key))) {
                    samevalue.add(key);
                }
            }
            for (Object key : samevalue) {
                mChangedValues.remove((String) key);
            }
        }
    }

    protected void setBoolean(String column, Boolean b) {
        if (TextUtils.isEmpty(column)
                || (COLUMNS_BOOL != null && !COLUMNS_BOOL.contains(column))) {
            throw new IllegalArgumentException(column + " is not a bool column.");
        }
        // A null b throws NullPointerException on unboxing; booleans are stored as 1 or 0 through
        // _setInt, which skips the COLUMNS_INT check.
        _setInt(column, b ? 1 : 0);
    }

    protected void setDouble(String column, double d) {
        if (TextUtils.isEmpty(column)
                || (COLUMNS_DOUBLE != null && !COLUMNS_DOUBLE.contains(column))) {
            throw new IllegalArgumentException(column
                    + " is not a double column.");
        }

        // Setting the stored value again cancels any pending edit: with 2.5 stored, setDouble 3.0
        // records an edit and setDouble 2.5 then removes it.
        if (LangUtils.equals(mValues.getAsDouble(column), Double.valueOf(d))) {
            mChangedValues.remove(column);
        } else {
            mChangedValues.put(column, Double.valueOf(d));
        }
    }

    protected void setFloat(String column, float f) {
        if (TextUtils.isEmpty(column)
                || (COLUMNS_FLOAT != null && !COLUMNS_FLOAT.contains(column))) {
            throw new IllegalArgumentException(column + " is not a float column.");
        }

        // f is boxed to Float, so the comparison is by value against the stored Float.
        if (LangUtils.equals(mValues.getAsFloat(column), f)) {
            mChangedValues.remove(column);
        } else {
            mChangedValues.put(column, Float.valueOf(f));
        }
    }

    protected void setInt(String column, int i) {
        if (TextUtils.isEmpty(column)
                || (COLUMNS_INT != null && !COLUMNS_INT.contains(column))) {
            throw new IllegalArgumentException(column + " is not a int column.");
        }

        _setInt(column, i);
    }

    /**
     * Shared by setInt and setBoolean so both follow the same compare-against-mValues rule.
     */
    private final void _setInt(String column, int i) {
        if (LangUtils.equals(mValues.getAsInteger(column), Integer.valueOf(i))) {
            mChangedValues.remove(column);
        } else {
            mChangedValues.put(column, Integer.valueOf(i));
        }
    }

    protected void setLong(String column, long l) {
        if (TextUtils.isEmpty(column)
                || (COLUMNS_LONG != null && !COLUMNS_LONG.contains(column))) {
            throw new IllegalArgumentException(column + " is not a long column.");
        }

        if (LangUtils.equals(mValues.getAsLong(column), Long.valueOf(l))) {
            mChangedValues.remove(column);
        } else {
            mChangedValues.put(column, Long.valueOf(l));
        }
    }

    public void setString(String column, String str) {
        if (TextUtils.isEmpty(column)
                || (COLUMNS_STR != null && !COLUMNS_STR.contains(column))) {
            throw new IllegalArgumentException(column + " is not a String column.");
        }

        // null equals a null or absent stored value, so setting null on such a column records no
        // edit.
        if (LangUtils.equals(mValues.getAsString(column), str)) {
            mChangedValues.remove(column);
        } else {
            mChangedValues.put(column, str);
        }
    }

    /**
     * Variant for a table reached directly by name rather than through a provider; the
     * ContentResolver overrides throw UnsupportedOperationException and the SQLiteDatabase or
     * DbOperator overloads take their place.
     */
    public abstract static class AbsHelperData extends AbsData {

        public AbsHelperData(Cursor c, boolean ignoreNotExist, Set cStr, Set cInt, Set cLong, Set cBool) {
            super(c, ignoreNotExist, cStr, cInt, cLong, cBool);
        }

        public AbsHelperData(Set cStr, Set cInt, Set cLong, Set cBool) {
            super(cStr, cInt, cLong, cBool);
        }

        public AbsHelperData(boolean ignoreNotExist, Set cStr, Set cInt, Set cLong, Set cBool) {
            super(ignoreNotExist, cStr, cInt, cLong, cBool);
        }

        /**
         * The table not put in the provider, so do not support the funcion
         */
        @Override
        public void commitChange(ContentResolver r) {
            throw new UnsupportedOperationException(
                    "AbsHelperData not put in Provider, not support commitChange(ContentResolver).");
        }

        /**
         * commit the change into db
         *
         * @param db
         */
        public void commitChange(SQLiteDatabase db) {
            // A null db makes this a silent no-op.
            if (!needCommitChange() || db == null) {
                return;
            }

            int id = getId();
            try {
                if (id <= 0) {
                    // New rows go through replace; a result of 0 or less, which includes
                    // SQLiteDatabase's -1 on failure, leaves the edits pending, and the id is
                    // narrowed to int as in the provider path.
                    int cid = (int) db.replace(getTableName(), null, mChangedValues);
                    if (cid > 0) {
                        setInt(_ID, cid);
                    } else {
                        return;
                    }
                } else {
                    // The where clause is built from the numeric id, and update's row count is not
                    // checked.
                    db.update(getTableName(), mChangedValues, _ID + "=" + id, null);
                }

                // Reached only when the write succeeded. On failure, the edits stay pending and
                // can be committed again.
                mValues.putAll(mChangedValues);
                mChangedValues.clear();
            } catch (Exception e) {
                // Exceptions are logged and swallowed; if one is thrown before the merge, the
                // edits stay pending.
                Logger.d("AbsData", "Exception in commitChange() for Local DB", e);
            }
        }

        public void commitChange(DbOperator op) {
            if (!needCommitChange() || op == null) {
                return;
            }

            int id = getId();
            try {
                if (id <= 0) {
                    // Same flow as the SQLiteDatabase overload, except that new rows go through
                    // op.insert instead of replace.
                    int cid = (int) op.insert(getTableName(), null, mChangedValues);
                    if (cid > 0) {
                        setInt(_ID, cid);
                    } else {
                        return;
                    }
                } else {
                    op.update(getTableName(), mChangedValues, _ID + "=" + id, null);
                }

                mValues.putAll(mChangedValues);
                mChangedValues.clear();
            } catch (Exception e) {
                Logger.d("AbsData", "Exception in commitChange() for Local DB", e);
            }
        }

        /**
         * The table not put in the provider, so do not support the funcion
         */
        @Override
        public void delete(ContentResolver resolver) {
            throw new UnsupportedOperationException(
                    "AbsHelperData not put in Provider, not support delete(ContentResolver).");
        }

        /**
         * Delete the data in the database.
         *
         * @param op
         */
        public void delete(DbOperator op) {
            int id = getId();
            if (id <= 0) {
                return;
            }

            try {
                // Local state is untouched after deletion, so getId still returns the old id;
                // failures, including a null op, are logged rather than thrown.
                op.delete(getTableName(), _ID + "=" + id, (String[]) null);
            } catch (Exception e) {
                Logger.d("AbsData", "Exception in delete() for Local DB.", e);
            }
        }

        /**
         * Table name used by every database call in this class.
         */
        protected abstract String getTableName();

        /**
         * The table not put in the provider, so do not support the funcion
         */
        @Override
        protected Uri getBaseUri() {
            throw new UnsupportedOperationException(
                    "AbsHelperData not put in Provider, not support getBaseUri().");
        }

        /**
         * The table not put in the provider, so do not support the funcion
         */
        @Override
        public Uri getUri() {
            throw new UnsupportedOperationException(
                    "AbsHelperData not put in Provider, not support getUri().");
        }

        /**
         * The table not put in the provider, so do not support the funcion
         */
        @Override
        public void reload(ContentResolver resolver, boolean clearChanges) {
            throw new UnsupportedOperationException(
                    "AbsHelperData not put in Provider, not support reload(ContentResolver, boolean).");
        }

        /**
         * reload from the database
         *
         * @param resolver
         * @param clearChanges true to clear all changed value. Or except the
         *            change that same with the DB.
         */
        public void reload(DbOperator resolver, boolean clearChanges) {
            int id = getId();
            // Never stored: only the optional clear applies, as in the provider version.
            if (id <= 0) {
                if (clearChanges) {
                    mChangedValues.clear();
                }
                return;
            }

            Cursor c = null;
            try {
                // Selects by _ID; the shared reload(Cursor) then checks the id again and merges
                // the row.
                c = resolver.query(getTableName(), null, _ID + "=" + id, null, null, null, null);
                if (c.moveToFirst()) {
                    reload(c, clearChanges);
                } else {
                    mValues.remove(_ID);
                    if (clearChanges) {
                        mChangedValues.clear();
                    }
                }
            } catch (Exception e) {
                // Failures are logged, not thrown.
                Logger.d("AbsData", "Exception in reload() for Local DB.", e);
            } finally {
                IoUtils.closeQuietly("AbsData", c);
            }
        }
    }
}
