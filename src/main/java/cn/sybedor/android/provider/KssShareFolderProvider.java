/*
 * Serves the share_folders table for the base provider: it inserts rows in bulk and answers one
 * call method that drops and recreates the table. Rows are written through the SQLite database,
 * and after a rebuild the shared ShareFolderMap is reloaded so cached lookups match the table.
 */
package cn.sybedor.android.provider;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import cn.sybedor.android.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class KssShareFolderProvider extends SimpleSubProvider {
	public static final String CALL_REBUILD_DB = "share_folder_rebuild";
	private static final String LOG_TAG = "KssShareFolderProvider";
	
	private static final int CALL_ID_REBUILD_DB = 1;
	
	private static final HashMap<String, Integer> CALL_MAP;
	private static final String[] CALL_ARRAY;
	
	static {
		CALL_MAP = new HashMap<String, Integer>();
		CALL_MAP.put(CALL_REBUILD_DB, CALL_ID_REBUILD_DB);
		
		CALL_ARRAY = new ArrayList<String>(CALL_MAP.keySet()).toArray(
				new String[CALL_MAP.size()]);
	}
	
	public KssShareFolderProvider(BaseDataProvider base, String tableName) {
		super(base, tableName, KssShareFolder.class, true);
	}

	@Override
	protected String[] getCallMathed() {
		return CALL_ARRAY;
	}
	
	@Override
	protected boolean isSupportBulkInsert(int mode) {
		return true;
	}

	/**
	 * All rows go into the share_folders table in one transaction, whatever the mode or URI. A row
	 * that throws is logged and skipped, so the count holds only successful inserts; an
	 * SQLException outside the rows returns 0, and since success was never marked the transaction
	 * rolls back.
	 */
	@Override
	public int bulkInsert(SQLiteDatabase db, int mode, Uri url,
			ContentValues[] valuesArray) {
		db.beginTransaction();
		int count = 0;
		DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, KssShareFolder.TABLE_NAME);
		try {
			for (ContentValues values : valuesArray) {
				try {
					if (helper.insert(values) > 0) {
						count++;
					}
				} catch (Throwable t) {
					Logger.d(LOG_TAG, "Meet exception when insert folder", t);
				}	
			}
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Logger.e(LOG_TAG, "Insert DB failed.", sqle);
			return 0;
		} finally {
			helper.close();
			db.endTransaction();
		}
		
		return count;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle ret = null;
		switch (CALL_MAP.get(method)) {
		case CALL_ID_REBUILD_DB:
			ret = rebuildDB();
			break;
		default:
			ret = super.call(method, arg, extras);
		}
		return ret;
	}
	
	/**
	 * The drop and onCreate run in one transaction, so a failure leaves the old table in place;
	 * the map is reloaded either way and the method always returns null.
	 */
	private Bundle rebuildDB() {
		SQLiteOpenHelper helper = mOpenHelper;
		SQLiteDatabase db = helper.getWritableDatabase();
		ShareFolderMap map = KssShareFolder.getMap(mResolver);
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS "+KssShareFolder.TABLE_NAME);
			helper.onCreate(db);
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
			Logger.e(LOG_TAG, "Rebuild DB failed.", sqle);
		} finally {
			db.endTransaction();
		}
		
		map.reload();
		return null;
	}
}
