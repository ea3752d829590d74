package cn.sybedor.android.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Set;

import cn.sybedor.android.log.Logger;

/**
 * A row kept in a local SQLite table instead of a provider. Every provider-based method throws
 * UnsupportedOperationException.
 */
public abstract class AbsData$AbsHelperData extends AbsData {

    public AbsData$AbsHelperData(Cursor c, boolean ignoreNotExist, Set cStr, Set cInt, Set cLong, Set cBool) {
        super(c, ignoreNotExist, cStr, cInt, cLong, cBool);
    }

    public AbsData$AbsHelperData(Set cStr, Set cInt, Set cLong, Set cBool) {
        super(cStr, cInt, cLong, cBool);
    }

    public AbsData$AbsHelperData(boolean ignoreNotExist, Set cStr, Set cInt, Set cLong, Set cBool) {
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
        // Returns without writing when there is nothing pending or no database.
        if (!needCommitChange() || db == null) {
            return;
        }

        int id = getId();
        try {
            if (id <= 0) {
                // replace returns -1 on failure, so the cid > 0 check leaves the id unset.
                int cid = (int) db.replace(getTableName(), null, mChangedValues);
                if (cid > 0) {
                    // If COLUMNS_INT lacks _ID, this throws, and the catch below leaves all
                    // changes pending.
                    setInt(_ID, cid);
                } else {
                    return;
                }
            } else {
                db.update(getTableName(), mChangedValues, _ID + "=" + id, null);
            }

            // Reached only when the write succeeded. On failure, the edits stay pending and
            // can be committed again.
            mValues.putAll(mChangedValues);
            mChangedValues.clear();
        } catch (Exception e) {
            // Failures are logged, not rethrown.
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
                // Same flow as the SQLiteDatabase variant, but it uses insert instead of replace.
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
        // Unsaved rows are skipped. Errors are only logged, and local values are left as they are.
        int id = getId();
        if (id <= 0) {
            return;
        }

        try {
            op.delete(getTableName(), _ID + "=" + id, (String[]) null);
        } catch (Exception e) {
            Logger.d("AbsData", "Exception in delete() for Local DB.", e);
        }
    }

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
        // Uses getId instead of getUri, because getUri throws in this class.
        int id = getId();
        if (id <= 0) {
            if (clearChanges) {
                mChangedValues.clear();
            }
            return;
        }

        Cursor c = null;
        try {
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
            Logger.d("AbsData", "Exception in reload() for Local DB.", e);
        } finally {
            IoUtils.closeQuietly("AbsData", c);
        }
    }
}
