package cn.sybedor.android.filebrowser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the open records: one "record" row per cloud file an account opened, with the
 * local copy it was opened from and when. A new schema version starts the records afresh, and
 * the provider's observers are told so.
 */
class RecordDatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE = "open_record.db";
    static final int VERSION = 1;

    private final RecordProviderCallback callback;

    RecordDatabaseHelper(RecordProviderCallback callback, Context context) {
        super(context, DATABASE, null, VERSION);
        this.callback = callback;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE record ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account TEXT NOT NULL, "
                + "path TEXT NOT NULL, "
                + "local_path TEXT, "
                + "sha1 TEXT, "
                + "open_time INTEGER NOT NULL DEFAULT 0, "
                + "UNIQUE (account, path) ON CONFLICT REPLACE)");
        db.execSQL("CREATE INDEX record_account_path ON record (account, path)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS record");
        onCreate(db);
        Context context = callback.getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(RecordProviderCallback.CONTENT_URI, null,
                    false);
        }
    }
}
