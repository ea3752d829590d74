/*
 * Serves the file_backup table as a sub-provider and tells listeners about changes. Before the
 * open helper is registered, the database file is copied out to a folder under the configured
 * local file root. If the app's own copy is missing, it is restored from that folder instead, and
 * rows not in state 2 are reset. Insert, update and delete notify content observers and broadcast
 * ACTION_MODIFY_COUNT_CHANGE with the request URI and a row count. Batches and bulk inserts use a
 * transaction only above two items.
 */
package cn.sybedor.android.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.SqlUtils;

import java.io.File;
import java.util.ArrayList;

public class FileBackupProvider extends SimpleSubProvider{
	private static final String LOG_TAG = "FileBackupProvider";
	
	public static final String EXTRA_COUNT = "EXTRA_COUNT";
	public static final String EXTRA_URI = "EXTRA_URI";
	public static final String ACTION_POSTFIX_MODIFY_COUNT_CHANGE = "file_backup.MODIFY_COUNT";
	
	private static final String DIR_DATABASE_SAVE = ".ksc";
	
	/**
	 * Holds the directory and item match codes. registerMatch fills it and getMatchForApplyBatch
	 * returns it, so it reads as zeros until matches are registered.
	 */
	private final int[] BATCH_ARRAY = new int[2];
	
	private final String ACTION_MODIFY_COUNT_CHANGE;
	
	public FileBackupProvider(BaseDataProvider parent, 
			String table, String key, String authority) {
		super(parent, table, key, authority, 
				2, "file_backup", FileBackupRecord.getDBBuilder(parent.getContext(), "file_backup"),
				"_id", true);
		ACTION_MODIFY_COUNT_CHANGE = ConfigFactory.getConfig(mContext).getAction(ACTION_POSTFIX_MODIFY_COUNT_CHANGE);
	}
	
	@Override
	protected void registerSQLiteOpenHelper(SparseArray map) {
		// Runs before the superclass registers the helper, so a restored file is already in place
		// when registration proceeds.
		saveAndRestoreDB();
		super.registerSQLiteOpenHelper(map);
	}
	
	private void saveAndRestoreDB() {
		File localDB = mContext.getDatabasePath(DATABASE);
		if (localDB == null) return;
		
		String localDir = ConfigFactory.getConfig(mContext).getLocalFileRoot();
		File saveDir = new File(localDir, DIR_DATABASE_SAVE + File.separator + mContext.getPackageName());
		File saveDB = new File(saveDir, DATABASE);
		// The copy goes to the temporary file first, and the saved copy is touched only if that
		// copy succeeded.
		File tempSaveDB = new File(saveDir, DATABASE + ".tmp");
		
		if (localDB.exists()) { // 保存
			if (FileUtils.copyFile(localDB, tempSaveDB)) {
				if (FileUtils.prepareFile(saveDB)) { 
					FileUtils.moveFile(tempSaveDB, saveDB);
				}
			}
		} else if (saveDB.exists() && saveDB.isFile()){ // 恢复
			FileUtils.copyFile(saveDB, localDB);
            SQLiteDatabase db = null;
			try {
			    db = mContext.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
			    // Every row whose state is not 2 gets these values. After a restore, all rows are
			    // in state 2 with modtime, size, sha1, tid, errCode and time_change_found cleared.
			    ContentValues values = new ContentValues();
			    values.put("modtime", 0);
                values.put("size", 0);
			    values.put("sha1", "");
			    values.put("tid", 0);
			    values.put("state", 2);
			    values.put("errCode", 0);
			    values.put("time_change_found", 0);
			    
			    String selection = SqlUtils.whereFormat("%s<>?", new String[]{"state"});
			    String[] selectionArgs = new String[]{String.valueOf(2)};
			    
                db.update(TABLE_NAME, values, selection, selectionArgs);
                
			} catch (Exception e) {
			    // A failure during the reset is only logged, and the copied file stays in place.
			    Logger.d(LOG_TAG, "Failed reset backup db: " + DATABASE);
			} finally {
			    if (db != null) db.close();
			}
		}
	}
	
	@Override
	protected int registerMatch(UriMatcher matcher, int start) {
		int code = super.registerMatch(matcher, start);
		BATCH_ARRAY[0] = MATCH_DIR;
		BATCH_ARRAY[1] = MATCH_ITEM;
		return code;
	}

	@Override
	protected boolean isSupportBulkInsert(int match) {
		return match == MATCH_DIR;
	}
	
	@Override
	protected int[] getMatchForApplyBatch() {
		return BATCH_ARRAY;
	}

	@Override
	public ContentProviderResult[] applyBatch(SQLiteDatabase db,
			ArrayList operations, ContentProviderResult[] backRefs,
			int numBackRefs) throws OperationApplicationException {
		if (operations == null || operations.isEmpty()) {
			return new ContentProviderResult[0];
		}
		
		int count = operations.size();
		// One or two operations run without a transaction, each committing on its own. From three
		// up, an SQLException rolls back the whole batch before being rethrown.
		boolean bTransaction = count > 2;
		
		ContentProviderResult[] results = {};
		int refOff = 0;
		if (backRefs == null) {
			results = new ContentProviderResult[count];
		} else {
			results = backRefs;
			refOff = numBackRefs;
		}
		if (bTransaction) {
			db.beginTransaction();
		}
		try {
			for (int i = 0; i < count; i ++ ) {
				ContentProviderOperation operation = 
					(ContentProviderOperation) operations.get(i);
				results[i + refOff] = operation.apply(mParent, results, i + refOff);
			}
			if (bTransaction) {
				db.setTransactionSuccessful();
			}
		} catch (SQLException e) {
			Logger.e(LOG_TAG, "ApplyBatch DB failed.", e);
			throw new OperationApplicationException("ApplyBatch DB failed.", e);
		} finally {
			if (bTransaction) {
				db.endTransaction();
			}
		}
		
		return results;
	}

	@Override
	public int bulkInsert(SQLiteDatabase db,
			int match, Uri uri,	ContentValues[] values) {
		if (match == MATCH_ITEM) {
			throw new IllegalArgumentException("Not support insert for URI: " + uri);
		}
		int ret = 0;
		if (values != null && values.length > 0) {
			boolean bTransaction = values.length > 2;
			ArrayList result = new ArrayList();
			if (bTransaction) {
				db.beginTransaction();
			}
			try {
				for (ContentValues value : values) {
					// super.insert is the superclass's insert, not this class's override, so
					// single rows send no notification or broadcast here. Instead the request URI
					// is recorded once per inserted row.
					if (super.insert(db, match, uri, value) != null) {
						result.add(uri);
					}
				}
				if (bTransaction) {
					db.setTransactionSuccessful();
				}
			}  catch (SQLException e) {
				Logger.e(LOG_TAG, "Insert DB failed.", e);
				// With a transaction, the rollback undoes every insert, so the count is cleared.
				// Without one (one or two values), rows inserted before the failure stay and are
				// counted.
				if (bTransaction) {
					result.clear();
				}
			} finally {
				if (bTransaction) {
					db.endTransaction();
				}
			}
			// Example: five values all inserted give five notifyChange calls on the request URI,
			// one broadcast carrying count 5, and a return value of 5.
			if (!result.isEmpty()) {
				for (Object item : result) {
					mResolver.notifyChange((Uri) item, null);
				}
				sendEvent(uri, result.size());
			}
			ret = result.size();
		}
		return ret;
	}

	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) {
		Uri ret = super.insert(db, match, uri, values);
		if (ret != null) {
			// Observers are notified on the new row's URI, while the broadcast carries the request
			// URI and a count of 1.
			mResolver.notifyChange(ret, null);
			sendEvent(uri, 1);
		}
		return ret;
	}
	
	@Override
	public int update(SQLiteDatabase db, int match, Uri uri,
			ContentValues values, String where, String[] whereArgs) {
		int ret = super.update(db, match, uri, values, where, whereArgs);
		if (ret > 0) {
			mResolver.notifyChange(uri, null);
			Integer state = values.getAsInteger("state");
			// Only updates that set state to 0 are broadcast; other updates just notify observers.
			if (state != null && state.intValue() == 0) {
				sendEvent(uri, ret);
			}
		}
		return ret;
	}
	
	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri, String where,
			String[] whereArgs) {
		int ret = super.delete(db, match, uri, where, whereArgs);
		if (ret > 0) {
			mResolver.notifyChange(uri, null);
			sendEvent(uri, ret);
		}
		return ret;
	}
	
	@Override
	public Cursor query(SQLiteDatabase db, int match, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = super.query(db, match, uri, projection, selection,
				selectionArgs, sortOrder);
		if (!super.isCallingFromSelf()) { 
			// only watch for changes when queried from another process
			if (cursor != null) cursor.setNotificationUri(mResolver, uri);
		}
		return cursor;
	}
	
	private void sendEvent(Uri key, int count) {
	    // The action string was built from the configured prefix in the constructor, and receivers
	    // get the touched URI and the affected-row count as extras.
	    Intent intent = new Intent(ACTION_MODIFY_COUNT_CHANGE);
		intent.putExtra(EXTRA_URI, key);
		intent.putExtra(EXTRA_COUNT, count);
		mContext.sendBroadcast(intent);
	}
	
}
