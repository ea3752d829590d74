/*
 * Wraps one row of the contact account table in a typed record through AbsData, with four string
 * or int columns plus _id, and builds the provider URIs for that table. The static block fills the
 * column sets and creates the table descriptor before any constructor runs. getBaseUri hands
 * AbsData the lazily built content URI, and getAccountUri adds an optional account filter as a
 * query parameter.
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

public class SyncContactAccountData extends AbsData{
	static final DataTableInfo accountTable;
	
	public static final String ACCOUNT_NAME = "account_name";
	public static final String ACCOUNT_TYPE = "account_type";
	public static final String DATA_SET = "data_set";
	public static final String STATE = "state";
	
	/**
	 * Values stored in the int state column; the three constants are 0, 1 and 2.
	 */
	public static final int STATE_SYNC = 0;
	public static final int STATE_TRANSYNC = 1;
	public static final int STATE_STOPSYNC = 2;
	
	private static final HashSet COLUMNS_INT = new HashSet();
	private static final HashSet COLUMNS_STR = new HashSet();
	private static final HashSet COLUMNS_LONG = new HashSet();
	private static final HashSet COLUMNS_BOOL = new HashSet();
	
	static {
		// account_name, account_type and data_set are strings, while _id and state are ints; no
		// long or bool columns are declared, so those sets are passed empty.
		COLUMNS_INT.add(BaseColumns._ID);
		COLUMNS_STR.add(ACCOUNT_NAME);
		COLUMNS_STR.add(ACCOUNT_TYPE);
		COLUMNS_STR.add(DATA_SET);
		COLUMNS_INT.add(STATE);
		
		accountTable = new ContactAccountKey("contact_account");
	}
	
	public SyncContactAccountData(Cursor c) {
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}

	public static Uri getAccountUri(String account){
		Uri.Builder b = BaseDataProvider.getContentUri().buildUpon();
		b.appendEncodedPath("contact_account");
		// Skipped for null or empty input, so both give the bare .../contact_account path; the URI
		// is rebuilt on every call rather than cached.
		if(!TextUtils.isEmpty(account))
			b.appendQueryParameter("account", account);
		return b.build();
	}
	
	private static Uri sContentUri = null;
	public static Uri getContentUri() {
		// Created on the first call from BaseDataProvider's URI plus the contact_account segment,
		// then reused.
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(BaseDataProvider.getContentUri(),
					"contact_account");
		}
		return sContentUri;
	}

	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

}
