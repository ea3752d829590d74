/*
 * Content provider for the "record" table, reached through RecordDatabaseHelper. It serves the
 * whole table ("record"), single rows by id ("record/#") and a "record/call" URI that isCall
 * reports. call performs account-scoped path maintenance: "update" renames a path and everything
 * under it, and "delete" removes a path and everything under it. Both report result_count. Each
 * write that changes rows notifies content observers.
 */
package cn.sybedor.android.filebrowser;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseCallProvider;
import cn.sybedor.android.utils.SqlUtils;

public class OpenRecordProvider extends BaseCallProvider implements
		RecordProviderCallback {
	/**
	 * Match codes: 1 is the whole table, 2 is one row by _id, and 3 is the call URI.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private RecordDatabaseHelper dbHelper;
	static {
		uriMatcher.addURI("cn.sybedor.android.OpenRecord", "record",
				1);
		uriMatcher.addURI("cn.sybedor.android.OpenRecord",
				"record/#", 2);
		uriMatcher.addURI("cn.sybedor.android.OpenRecord",
				"record/call", 3);
	}

	private int deleteRecord(String account, String filePath) {
        // Appending "/" to the prefix means only entries inside the folder match, besides the
        // exact path added by the OR below. The whereArgs fill the account first, then the exact
        // path.
        String whereClause = SqlUtils.startsWith("path", filePath + "/");
        whereClause = SqlUtils.or(new String[]{SqlUtils.equalsArg("path"), whereClause});
        whereClause = SqlUtils.and(SqlUtils.equalsArg("account"), whereClause);
        String[] whereArgs = new String[]{account, filePath};
		int count = this.dbHelper.getWritableDatabase().delete("record",
				whereClause, whereArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null,
					false);
		}
		return count;
	}

	private int renameRecords(String account, String oldName,
			String newName) {
		// Builds path = ? || substr(path,length(?)+1), which swaps the old prefix for the new one.
		// For example, with oldName "/a", newName "/b" and path "/a/x": length("/a") is 2, substr
		// from 3 gives "/x", and the result is "/b/x".
		String rename = String.format("%s=%s", new Object[] { "path",
				String.format("? || %s", new Object[] {
						String.format("substr(%s,length(?)+1)",
								new Object[] { "path" }) }) });
		String whereClause = SqlUtils.startsWith("path", oldName + "/");
        String where = SqlUtils.and(SqlUtils.equalsArg("account"), whereClause);
		// The order of these args follows the placeholders: the new prefix, the old prefix whose
		// length is cut, then the account.
		String[] args = new String[3];
		args[0] = newName;
		args[1] = oldName;
		args[2] = account;

		String updateSQL = String.format("update %s set %s where %s",
				new Object[] { "record", rename, where });

        String whereOne = SqlUtils.and(SqlUtils.equalsArg("path"), SqlUtils.equalsArg("account"));
		String[] whereOneArgs = new String[] { oldName, account };
		ContentValues rename2Values = new ContentValues();
		rename2Values.put("path", newName);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// The descendant update and the exact-path update commit together or not at all. count
		// sums the rows changed by both.
		db.beginTransaction();
		int count = 0;
		try {
			count += SqlUtils.executeUpdate(db, "record", updateSQL, args);
			count += db.update("record", rename2Values, whereOne,
					whereOneArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null,
					false);
		}
		Logger.info("OpenRecordProvider", String.format(
				"call update count=%s, account=%s oldName=%s newName=%s", new Object[] {
						Integer.valueOf(count), account, oldName, newName }));
		return count;
	}

	@Override
	public Bundle call(String method, String path, Bundle options) {
		// If the method is unknown or a required option is empty, result_count stays 0.
		Bundle mBundle = new Bundle();
		int resultCount = 0;
		if ("update".equals(method)) {
			String oldName = options.getString("path");
			String newName = options.getString("new_path");
			String account = options.getString("account");
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(oldName)
					|| TextUtils.isEmpty(newName)) {
				Logger.warn("OpenRecordProvider", "src_name or dest_name is empty");
			} else {
				resultCount = renameRecords(account, oldName, newName);
			}
		} else if ("delete".equals(method)) {
			String filePath = options.getString("path");
			String account = options.getString("account");
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(filePath)) {
				Logger.warn("OpenRecordProvider", "filePath is empty");
			} else {
				resultCount = deleteRecord(account, filePath);
			}
		}
		mBundle.putInt("result_count", resultCount);
		return mBundle;
	}

	@Override
	public int delete(Uri url, String selection, String[] selectionArgs) {
		String whereClause = selection;
		switch (uriMatcher.match(url)) {
		// Falls through to case 1 on purpose. For example, record/7 becomes "_id=7" ANDed with the
		// caller's selection.
		case 2:
			whereClause = SqlUtils.and("_id=" + ContentUris.parseId(url), selection);
		case 1:
			int count = this.dbHelper.getWritableDatabase().delete(
					"record", whereClause, selectionArgs);
			if (count > 0) {
				getContext().getContentResolver().notifyChange(url,
						null, false);
			}
			return count;
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}
	}

	@Override
	public String getType(Uri url) {
		switch (uriMatcher.match(url)) {
		case 1:
			return "vnd.android.cursor.dir/cn.sybedor.android.OpenRecord";
		case 2:
			return "vnd.android.cursor.item/cn.sybedor.android.OpenRecord";
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}
	}

	@Override
	public Uri insertRow(Uri url, ContentValues initialValues) {
		// Only the table URI accepts inserts. The returned Uri appends the new row id to
		// CONTENT_URI.
		switch (uriMatcher.match(url)) {
		case 1:
			long rowId = this.dbHelper.getWritableDatabase().insert(
					"record", null, initialValues);
			if (rowId > 0) {
				Uri newUri = Uri.withAppendedPath(CONTENT_URI,
						String.valueOf(rowId));
				getContext().getContentResolver().notifyChange(url,
						null);
				Logger.info("OpenRecordProvider", String.format(
						"call insert uri=%s rowID=%s values=%s", new Object[] {
								url.toString(), Long.valueOf(rowId),
								initialValues.toString() }));
				return newUri;
			}
			// SQLiteDatabase.insert returns -1 on failure, so a failed insert ends up here as an
			// exception.
			throw new IllegalArgumentException("Unknown Uri");
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}
	}

	@Override
	protected boolean isCall(Uri uri) {
		return uriMatcher.match(uri) == 3;
	}

	@Override
	public boolean onCreate() {
		// This provider passes itself to the helper as its RecordProviderCallback.
		this.dbHelper = new RecordDatabaseHelper(this, getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		String whereClause = selection;
		switch (uriMatcher.match(url)) {
		// Same fall-through as in delete, which narrows the query to the id in the URI.
		case 2:
			whereClause = SqlUtils.and("_id=" + ContentUris.parseId(url), selection);
		case 1:
			Cursor cur = this.dbHelper.getReadableDatabase().query(
					"record", projectionIn, whereClause, selectionArgs,
					null, null, sortOrder, null);
			if (cur != null) {
				// The cursor watches the requested URI, so notifyChange calls on that URI reach
				// it.
				cur.setNotificationUri(getContext().getContentResolver(),
						url);
			}
			return cur;
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}
	}

	@Override
	public int update(Uri url, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		String whereClause = selection;
		switch (uriMatcher.match(url)) {
		case 2:
			// Same fall-through as in delete, which limits the update to the id in the URI.
			whereClause = SqlUtils.and("_id=" + ContentUris.parseId(url), selection);
		case 1:
			count = this.dbHelper.getWritableDatabase().update("record",
					values, whereClause, selectionArgs);
			if (count > 0) {
				getContext().getContentResolver().notifyChange(url,
						null);
			}
			return count;
		default:
			throw new IllegalArgumentException("Unknown URI " + url);
		}
	}
}
