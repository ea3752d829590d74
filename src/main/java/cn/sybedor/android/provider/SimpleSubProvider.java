/*
 * Serves one SQLite table under one authority as a sub-provider. Its database name, version,
 * table, table builder, content name and id column are passed in directly or read from a model
 * class's public static fields. Two URI codes are registered: the table as a whole, and a single
 * row addressed by a trailing id, which is turned into an _ID condition on the selection. A single
 * KssDatabaseHelper is shared by both codes; it is created at registration and closed in shutdown.
 * When write checking is on, every write path refuses callers from other processes.
 */
package cn.sybedor.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.util.SparseArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.DataTableInfo;
import cn.sybedor.android.utils.KssDatabaseHelper;
import cn.sybedor.android.utils.SqlUtils;

import java.util.ArrayList;

public class SimpleSubProvider extends BaseProvider {
	private static final String LOG_TAG = "SimpleSubProvider";

	protected int MATCH_DIR;
	protected int MATCH_ITEM;
	protected KssDatabaseHelper mOpenHelper;

	protected final String DATABASE;
	protected final int DATABASE_VERSION;
	protected final String TABLE_NAME;
	protected final DataTableInfo BUILDER;
	protected final String CONTENT_NAME;
	protected final String _ID;

	private final boolean WRITE_CHECKING;
	private final int mPid;
	public SimpleSubProvider(ContentProvider baseProvider, String authority,
			String CONTENT_NAME, String DATABASE, int DATABASE_VERSION,
			String TABLE_NAME, DataTableInfo BUILDER, String _ID,
			boolean writeChecking) {
		super(baseProvider, authority);
		this.DATABASE = DATABASE;
		this.DATABASE_VERSION = DATABASE_VERSION;
		this.TABLE_NAME = TABLE_NAME;
		this.BUILDER = BUILDER;
		this.CONTENT_NAME = CONTENT_NAME;
		this._ID = _ID;
		this.WRITE_CHECKING = writeChecking;
		mPid = Process.myPid();
	}

	/**
	 * Class.getField also finds inherited public fields, so _ID may come from a superclass or
	 * interface. Any missing field or wrong type is reported as an IllegalArgumentException naming
	 * the required fields.
	 */
	public SimpleSubProvider(ContentProvider baseProvider, String authority,
			Class model, boolean writeChecking) {
		super(baseProvider, authority);

		try {
			DATABASE = (String) model.getField("DATABASE").get(null);
			DATABASE_VERSION = model.getField("DATABASE_VERSION").getInt(null);
			TABLE_NAME = (String) model.getField("TABLE_NAME").get(null);
			BUILDER = (DataTableInfo) model.getField("BUILDER").get(null);
			CONTENT_NAME = (String) model.getField("CONTENT_NAME").get(null);
			_ID = (String) model.getField("_ID").get(null);
			this.WRITE_CHECKING = writeChecking;

			mPid = Process.myPid();
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"Target class should define DATABASE, "
							+ "DATABASE_VERSION, TABLE_NAME, BUILDER, "
							+ "CONTENT_NAME & _ID");
		}

	}

	@Override
	public void applyBatch(SQLiteOpenHelper helper, ArrayList operations,
			ContentProviderResult[] results, int numOperations)
			throws OperationApplicationException {
		if (WRITE_CHECKING && !isCallingFromSelf()) {
			throw new UnsupportedOperationException(
					"Not support applyBatch from other process.");
		}
		super.applyBatch(helper, operations, results, numOperations);
	}

	/**
	 * Item URIs are refused and empty input returns 0. A transaction is opened only for more than
	 * two rows. On an SQLException inside a transaction, endTransaction rolls back and the count
	 * is reset to 0. Without a transaction, rows inserted before the failure stay and are counted.
	 * Example: 2 values with the second failing return 1; 5 values with the third failing return
	 * 0.
	 */
	@Override
	protected int bulkInsert(SQLiteDatabase db, int match, Uri uri,
			android.content.ContentValues[] values) {
		if (match == MATCH_ITEM) {
			throw new IllegalArgumentException("Not support insert for URI: "
					+ uri);
		}

		if ((null == values) || (values.length <= 0))
			return 0;
		boolean trans = values.length > 2; // 超过2条时开启事务
		ArrayList uris = new ArrayList();

		if (trans) {
			db.beginTransaction();
		}
		try {
			for (android.content.ContentValues v : values) {
				if (insert(db, match, uri, v) != null) {
					uris.add(uri);
				}
			}
			if (trans) {
				db.setTransactionSuccessful();
			}
		} catch (SQLException ex) {
			Logger.e(LOG_TAG, "Insert DB failed.", ex);
			if (trans) {
				uris.clear();
			}
		} finally {
			if (trans) {
				db.endTransaction();
			}
		}

		if (!uris.isEmpty()) {
			// One notification per inserted row, each for the request URI rather than the new
			// row's URI.
			for (Uri u : (ArrayList<Uri>) uris) {
				mResolver.notifyChange(u, null);
			}
		}
		return uris.size();
	}

	@Override
	public int bulkInsert(SQLiteOpenHelper helper, int match, Uri uri,
			android.content.ContentValues[] values) {
		if (WRITE_CHECKING && !isCallingFromSelf()) {
			throw new UnsupportedOperationException(
					"Not support bulkInsert from other process.");
		}
		return super.bulkInsert(helper, match, uri, values);
	}

	@Override
	public int delete(SQLiteDatabase db, int match, Uri uri, String selection,
			String[] selArgs) {
		if (WRITE_CHECKING && !isCallingFromSelf()) {
			throw new UnsupportedOperationException(
					"Not support delete from other process.");
		}

		// The id at the end of an item URI is added to the caller's selection as _ID=id; query and
		// update do the same.
		if (match == MATCH_ITEM) {
			long taskId = ContentUris.parseId(uri);
			selection = SqlUtils.appendSelection(_ID + "=" + taskId, selection);
		}

		return db.delete(TABLE_NAME, selection, selArgs);
	}

	@Override
	protected SQLiteDatabase getDatabase(SQLiteOpenHelper helper,
			boolean readOnly) {
		// Read-only opens are allowed for any caller; writable opens are refused from other
		// processes under write checking.
		if (!readOnly && WRITE_CHECKING && !isCallingFromSelf()) {
			throw new UnsupportedOperationException(
					"Not support opration with write from other process.");
		}
		return super.getDatabase(helper, readOnly);
	}

	@Override
	public String getType(Uri uri, int match) {
		// Example: for CONTENT_NAME "local_index", a directory URI gets DIR_BASE_TYPE +
		// ".local_index".
		return (match == MATCH_DIR) ? (DIR_BASE_TYPE + "." + CONTENT_NAME)
				: (ITEM_BASE_TYPE + "." + CONTENT_NAME);
	}

	@Override
	public Uri insert(SQLiteDatabase db, int match, Uri uri,
			android.content.ContentValues values) {
		if (match == MATCH_ITEM) {
			throw new IllegalArgumentException("Not support insert for URI: "
					+ uri);
		}

		if (WRITE_CHECKING && !isCallingFromSelf()) {
			throw new UnsupportedOperationException(
					"Not support insert from other process.");
		}

		// replace is SQLite INSERT OR REPLACE, so a row clashing on a unique key is overwritten.
		// It returns -1 on failure, which leaves the result null.
		long id = db.replace(TABLE_NAME, null, values);

		Uri ret = null;
		if (id > 0) {
			ret = ContentUris.withAppendedId(uri, id);
		}
		return ret;
	}

	/**
	 * The caller counts as this process when Binder reports pid 0 or the pid saved at
	 * construction.
	 */
	protected boolean isCallingFromSelf() {
		int callingPid = Binder.getCallingPid();
		return ((callingPid == 0) || (callingPid == mPid));
	}

	@Override
	public Cursor query(SQLiteDatabase db, int match, Uri uri,
			String[] columns, String selection, String[] selArgs, String order) {
		if (match == MATCH_ITEM) {
			long taskId = ContentUris.parseId(uri);
			selection = SqlUtils.appendSelection(_ID + "=" + taskId, selection);
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		Cursor c = qb
				.query(db, columns, selection, selArgs, null, null, order);

		return c;
	}

	@Override
	protected int registerMatch(UriMatcher sURIMatcher, int start) {
		// Takes two consecutive codes from start (start 10 gives 10 and 11) and returns how many
		// it used. registerSQLiteOpenHelper keys the helper by these codes, so it depends on this
		// having run first.
		MATCH_DIR = start++;
		MATCH_ITEM = start++;

		sURIMatcher.addURI(mAuthority, CONTENT_NAME, MATCH_DIR);
		sURIMatcher.addURI(mAuthority, CONTENT_NAME + "/#", MATCH_ITEM);

		return 2;
	}

	@Override
	protected void registerSQLiteOpenHelper(SparseArray openHelpers) {
		// Created lazily; shutdown clears it, so a later registration builds a fresh helper.
		if (mOpenHelper == null) {
			mOpenHelper = new KssDatabaseHelper(mContext, DATABASE,
					DATABASE_VERSION, BUILDER);
		}

		openHelpers.put(MATCH_DIR, mOpenHelper);
		openHelpers.put(MATCH_ITEM, mOpenHelper);
	}

	@Override
	protected void shutdown() {
		if (mOpenHelper != null) {
			mOpenHelper.close();
			mOpenHelper = null;
		}
	}

	@Override
	public int update(SQLiteDatabase db, int match, Uri uri,
			android.content.ContentValues values, String selection,
			String[] selArgs) {
		if (WRITE_CHECKING && !isCallingFromSelf()) {
			throw new UnsupportedOperationException(
					"Not support update from other process.");
		}

		if (match == MATCH_ITEM) {
			long taskId = ContentUris.parseId(uri);
			selection = SqlUtils.appendSelection(_ID + "=" + taskId, selection);
		}
		return db.update(TABLE_NAME, values, selection, selArgs);
	}
}
