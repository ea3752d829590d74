package cn.sybedor.android.provider;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The files that have the same content (sha1) more than once: their number, ids, folder ids, paths and names joined with Sha1GroupFile.separator, the size and, per type, whether they count as it. A view over the files.
 */
class Sha1GroupFileTableInfo extends DataTableInfo {
    @Override
    protected boolean isView() {
        return true;
    }

    Sha1GroupFileTableInfo(String tableName) {
        super(tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE VIEW IF NOT EXISTS ").append(mTableName)
                .append(" AS SELECT MIN(_id) AS _id, sha1, COUNT(*) AS count")
                .append(", GROUP_CONCAT(_id, '").append(Sha1GroupFile.separator).append("') AS ids")
                .append(", GROUP_CONCAT(folder_id, '").append(Sha1GroupFile.separator).append("') AS folder_ids")
                .append(", GROUP_CONCAT(path, '").append(Sha1GroupFile.separator).append("') AS paths")
                .append(", GROUP_CONCAT(name, '").append(Sha1GroupFile.separator).append("') AS names")
                // Cast, so the size keeps a column's integer affinity (a size compared with text, as
                // the merge screen asks, is compared as a number).
                .append(", CAST(MAX(size) AS INTEGER) AS size");
        for (String c : KssEntity.TYPE_COUNT_COLUMNS) {
            sql.append(", MAX(").append(c).append(") AS ").append(c);
        }
        sql.append(" FROM files WHERE type <> ").append(KssEntity.TYPE_FOLDER)
                .append(" AND sha1 IS NOT NULL AND sha1 <> '' GROUP BY sha1 HAVING COUNT(*) > 1");
        db.execSQL(sql.toString());
    }
}
