package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The entries (files and folders) of the cloud file list, one a row: the folder they are in and
 * their name (unique together), their ids, sha1, revision, type, size and times, the folder
 * statistics (counts, previews, times) and per-type counts, previews and times.
 */
class EntityName extends DataTableInfo {
    EntityName(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(", _count INTEGER DEFAULT 0")
                .append(", file_id TEXT")
                .append(", folder_id INTEGER NOT NULL")
                .append(", name TEXT NOT NULL")
                .append(", sha1 TEXT")
                .append(", rev TEXT")
                .append(", type INTEGER DEFAULT 1")
                .append(", size INTEGER DEFAULT 0")
                .append(", create_time INTEGER DEFAULT 0")
                .append(", modify_time INTEGER DEFAULT 0")
                .append(", extension TEXT")
                .append(", file_count INTEGER DEFAULT 0")
                .append(", file_create_preview TEXT")
                .append(", file_create_time INTEGER DEFAULT -1")
                .append(", file_modify_time INTEGER DEFAULT -1")
                .append(", cache_id INTEGER DEFAULT 0")
                .append(", share_state INTEGER DEFAULT 0")
                .append(", extra TEXT");
        for (String c : KssEntity.TYPE_COUNT_COLUMNS) {
            sql.append(", ").append(c).append(" INTEGER DEFAULT 0");
        }
        for (String c : KssEntity.TYPE_CREATE_PREVIEW_COLUMNS) {
            sql.append(", ").append(c).append(" TEXT");
        }
        for (String c : KssEntity.TYPE_PREVIEW_COLUMNS) {
            sql.append(", ").append(c).append(" TEXT");
        }
        for (String c : KssEntity.TYPE_CREATE_COLUMNS) {
            sql.append(", ").append(c).append(" INTEGER DEFAULT -1");
        }
        for (String c : KssEntity.TYPE_MODIFY_COLUMNS) {
            sql.append(", ").append(c).append(" INTEGER DEFAULT -1");
        }
        sql.append(", UNIQUE (folder_id, name))");
        db.execSQL(sql.toString());
        createIndex(db, mTableName + "_sha1", "sha1");
    }
}
