/*
 * A sub-provider for the share-user table that keeps the cached KssShareUserMap in step with
 * database writes. Each successful insert adds the new row to the map, a single-row delete removes
 * it, and a single-row update renames it. Directory-wide delete and update are refused. The
 * "share_user_rebuild" call drops and recreates the table in one transaction and then resets the
 * map.
 */
package cn.sybedor.android.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import cn.sybedor.android.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class KssShareUserProvider extends SimpleSubProvider {
	private static final String LOG_TAG = "KssShareUserProvider";
	
	private static final int CALL_ID_REBUILD_DB = 1;
	public static final String CALL_REBUILD_DB = "share_user_rebuild";
	
	private static final HashMap CALL_MAP;
	private static final String[] CALL_ARRAY;
	static {
		CALL_MAP = new HashMap();
		CALL_MAP.put(CALL_REBUILD_DB, Integer.valueOf(CALL_ID_REBUILD_DB));
		// The call method names this sub-provider answers; getCallMathed hands them out.
		CALL_ARRAY = (String[]) new ArrayList(CALL_MAP.keySet())
							.toArray(new String[CALL_MAP.size()]);
	}
	
	public KssShareUserProvider(BaseDataProvider host, String authority) {
		super(host, authority, KssShareUser.class, true);
	}

	@Override
	protected String[] getCallMathed() {
		return CALL_ARRAY;
	}
	
	private Bundle rebuildDB(){
		SQLiteOpenHelper openHelper = mOpenHelper;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		KssShareUserMap map = KssShareUser.getMap(mResolver);
		db.beginTransaction();
		try{
			// Drop and recreate run in one transaction. On SQLException the transaction ends
			// without being marked successful, so it is rolled back and the error is only logged.
			db.execSQL("DROP TABLE IF EXISTS " + KssShareUser.TABLE_NAME);
			openHelper.onCreate(db);
			db.setTransactionSuccessful();
		}catch(SQLException ex){
			Logger.e(LOG_TAG, "Rebuild DB failed.", ex);
		} finally{
			db.endTransaction();
		}
		// The map is reset whether or not the rebuild succeeded, and the call returns no result
		// bundle.
		map.reset();
		return null;
	}
	
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		switch((Integer) CALL_MAP.get(method)){
		case CALL_ID_REBUILD_DB:
			return rebuildDB();
			default:
				return super.call(method, arg, extras);
		}		
	}
	
	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri, String where,
			String[] args) {
		// Only single-row URIs are accepted, because the map entry is removed by the id parsed
		// from the URI.
		if (match == MATCH_DIR)
			throw new IllegalArgumentException("Not support delete for URI: "
					+ uri);
		
		int count = super.delete(db, match, uri, where, args);
		if (count > 0){
			// parseId reads the trailing path segment, so ".../share_user/7" gives 7; the cast
			// narrows that long id to an int.
			int uid = (int) ContentUris.parseId(uri);
			KssShareUserMap map = KssShareUser.getMap(mResolver);
			map.remove(uid);
		}
		return count;
	}

	
	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) {
		Uri insertUri = super.insert(db, match, uri, values);
		if (insertUri != null) {
			int uid = (int) ContentUris.parseId(insertUri);
			// The map entry is built from the same values passed to the insert, plus the new row
			// id.
			KssShareUser share = new KssShareUser(uid, values);
			KssShareUserMap map = KssShareUser.getMap(mResolver);
			map.add(share);
		}
		
		return insertUri;
	}

	@Override
	public int update(SQLiteDatabase db, int match, Uri uri,
			ContentValues values, String where, String[] args) {
		if (match == MATCH_DIR)
			throw new IllegalArgumentException("Not support update for URI: "
					+ uri);
		
		// The user code can never change through update, so the map only has to follow name
		// changes.
		if (values.containsKey(KssShareUser.CODE))
			throw new IllegalArgumentException("Not support update userCode.");
		
		int count = super.update(db, match, uri, values, where, args);
		if (count > 0){
			int uid = (int) ContentUris.parseId(uri);
			// This is null when the update carried no name; it is still passed to rename.
			String userName = values.getAsString("s_user_name");
			KssShareUserMap map = KssShareUser.getMap(mResolver);
			map.rename(uid, userName);
		}
		return count;
	}
}
