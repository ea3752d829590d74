package cn.sybedor.android.provider.contact;

import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DataTableInfo;

/**
 * The views of an account's contact database: the sync rows with the state of their cloud
 * contact (contact_sync_view), the rows to upload (view_contact_upload: new or changed), the
 * cloud contacts to write back to the phone with their local row (contact_write_back_data), the
 * rows by join id (contact_join_data), the recycle bin (view_contact_recyle_data) and the cloud
 * contacts with their data (view_contact_remote_data).
 */
class ContactSyncViews extends DataTableInfo {
    private static final String[] VIEWS = {
        "contact_sync_view", "view_contact_upload", "contact_write_back_data", "contact_join_data",
        "view_contact_recyle_data", "view_contact_remote_data",
    };

    ContactSyncViews() {
        super("contact_views");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE VIEW IF NOT EXISTS contact_sync_view AS SELECT s.*, r.state AS remote_state,"
                + " r.version AS remote_version FROM contact_sync s"
                + " LEFT OUTER JOIN remote_contact_state r ON s.sid = r.sid");
        db.execSQL("CREATE VIEW IF NOT EXISTS view_contact_upload AS SELECT * FROM contact_sync"
                + " WHERE state <> 0 OR sid IS NULL");
        db.execSQL("CREATE VIEW IF NOT EXISTS contact_write_back_data AS SELECT r.*,"
                + " s._id AS sync_id, s.raw_cid AS raw_cid, s.cver AS cver FROM remote_contact r"
                + " LEFT OUTER JOIN contact_sync s ON r.sid = s.sid");
        db.execSQL("CREATE VIEW IF NOT EXISTS contact_join_data AS SELECT * FROM contact_sync"
                + " WHERE join_id IS NOT NULL");
        db.execSQL("CREATE VIEW IF NOT EXISTS view_contact_recyle_data AS SELECT * FROM recyle_contact");
        db.execSQL("CREATE VIEW IF NOT EXISTS view_contact_remote_data AS " + ViewContactRemoteData.JOIN_VIEW);
    }

    @Override
    public void drop(SQLiteDatabase db) {
        for (String v : VIEWS) {
            db.execSQL("DROP VIEW IF EXISTS " + v);
        }
    }
}
