package cn.sybedor.android.utils;

import android.database.sqlite.SQLiteDatabase;

/**
 * The schema of one table (or view) of a provider's database: how it is made, and how it is
 * brought to a new database version. The default upgrade drops it and makes it anew.
 */
public abstract class DataTableInfo {

    protected final String mTableName;

    protected DataTableInfo(String tableName) {
        mTableName = tableName;
    }

    public String getTableName() {
        return mTableName;
    }

    /** Makes the table (and its indexes) in a new database. */
    public abstract void onCreate(SQLiteDatabase db);

    /** Brings the table to the new version; by default drops it and makes it anew. */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        drop(db);
        onCreate(db);
    }

    /** Whether this is a view rather than a table. */
    protected boolean isView() {
        return false;
    }

    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP " + (isView() ? "VIEW" : "TABLE") + " IF EXISTS " + mTableName);
    }

    /**
     * Makes the table with an "_id INTEGER PRIMARY KEY AUTOINCREMENT" column followed by the
     * given column definitions ("name TEXT", "size INTEGER DEFAULT 0", "UNIQUE(a, b)" ...).
     */
    protected void createTable(SQLiteDatabase db, String... columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(mTableName).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String c : columns) {
            sql.append(", ").append(c);
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    /** Makes an index over the columns. */
    protected void createIndex(SQLiteDatabase db, String name, String... columns) {
        StringBuilder sql = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append(name)
                .append(" ON ").append(mTableName).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns[i]);
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }
}
