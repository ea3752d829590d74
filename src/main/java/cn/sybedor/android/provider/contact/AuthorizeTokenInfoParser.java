package cn.sybedor.android.provider.contact;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The photos of synced contacts (view_contact_photo): the raw contact, its name, cloud id, sync row, the cloud contact JSON, photo version and address.
 */
class AuthorizeTokenInfoParser extends DataTableInfo {
    AuthorizeTokenInfoParser(String tableName) {
        super(tableName);
    }

    @Override
    protected boolean isView() {
        return true;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE VIEW IF NOT EXISTS " + mTableName + " AS SELECT s._id AS _id, s.raw_cid AS raw_cid,"
                + " s.display_name AS display_name, s.sid AS sid, s._id AS sync_id, r.json AS json,"
                + " s.photo_ver AS photo_ver, r.photo_url AS photo_url"
                + " FROM contact_sync s JOIN remote_contact r ON s.sid = r.sid");
    }
}
