/*
 * Wraps one row of the recycle table in a typed record by telling AbsData which of its columns to
 * read as strings, ints and longs, and builds the provider URIs that reach that table. The static
 * block fills the column sets and creates the table descriptor before any constructor can pass
 * those sets on. The content URI is built on first request and then reused, while account URIs are
 * rebuilt on each call.
 */
package cn.sybedor.android.provider.contact;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.HashSet;

public class RawContactRecyleData extends AbsData {
	
	static final DataTableInfo recycleTable;
	
	public static final String RECYCLE_ID = "recycle_id";
	public static final String SERVER_ID = "server_id";
	public static final String VERSION = "version";
	public static final String DELETED_TIME ="deleted_time";
	
	private static final HashSet COLUMNS_INT = new HashSet();
	private static final HashSet COLUMNS_STR = new HashSet();
	private static final HashSet COLUMNS_LONG = new HashSet();
	private static final HashSet COLUMNS_BOOL = new HashSet();
	
	static {
		// _id and version are read as ints, recycle_id and server_id as strings and deleted_time
		// as a long; the bool set stays empty.
		COLUMNS_INT.add(BaseColumns._ID);
		COLUMNS_STR.add(RECYCLE_ID);
		COLUMNS_STR.add(SERVER_ID);
		COLUMNS_INT.add(VERSION);
		COLUMNS_LONG.add(DELETED_TIME);
		recycleTable = new RecyleContactKey("recyle_contact");
	}
	
	
	public RawContactRecyleData(Cursor c) {
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}
	
	private static Uri sContentUri = null;

	static Uri getContentUri() {
		// Built only on the first call; every later call returns that same Uri instance.
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(BaseDataProvider
					.getContentUri(), "recyle_contact");
		}
		return sContentUri;
	}
	
	public static Uri getAccountUri(String account){
		Uri.Builder b = BaseDataProvider.getContentUri().buildUpon();
		b.appendEncodedPath("recyle_contact");
		// A null or empty account leaves the query off, so account "a" gives the base path plus
		// /recyle_contact?account=a, while "" gives just the path.
		if(!TextUtils.isEmpty(account))
			b.appendQueryParameter("account", account);
		return b.build();
	}


	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

}
