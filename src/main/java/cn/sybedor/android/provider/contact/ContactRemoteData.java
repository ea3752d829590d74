/*
 * Wraps rows of the remote_contact table read from a Cursor. The static block registers each
 * column name in the set for its value kind before any instance exists, the constructor passes
 * those sets to AbsData, and getBaseUri points each instance at the table's cached provider Uri.
 * getAccountUri gives a separate, uncached Uri for the same path with an optional account filter.
 */
package cn.sybedor.android.provider.contact;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.HashSet;

public class ContactRemoteData extends AbsData {
	
	private static final HashSet<String>COLUMNS_INT = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_STR = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_LONG = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_BOOL = 
			new HashSet<String>();

	public static final String STATE = "state";
	
    public static final int OLD_DATA_VERSION = 0;
	
	static {
		COLUMNS_INT.add("_id");
		
		COLUMNS_STR.add("sid");
		COLUMNS_STR.add("source_id");
		COLUMNS_INT.add(STATE);
		
		COLUMNS_STR.add("account_name");
		COLUMNS_STR.add("account_type");
		COLUMNS_STR.add("data_set");
		COLUMNS_STR.add("account_source_id");
		
		COLUMNS_STR.add("display_name");
		COLUMNS_STR.add("summary_info");
		COLUMNS_STR.add("photo_url");
		COLUMNS_STR.add("photo_sha1");
		
		COLUMNS_INT.add("version");
		COLUMNS_STR.add("join_id");
		COLUMNS_STR.add("json");
		COLUMNS_BOOL.add("visible");
		
		table = new RemoteContactTable("remote_contact");
	}
	
	public ContactRemoteData(Cursor c){
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}
	
	private static Uri sContentUri = null;
	static final DataTableInfo table;
	
	/**
	 * These state codes differ from ContactSyncData's, where 0 means new rather than synced, so a
	 * state value is only meaningful with the class whose table it came from.
	 */
	public static final int STATE_SYNCED = 0;
	public static final int STATE_NEW = 1;
	public static final int STATE_MODIFIED = 2;
	public static final int STATE_DELETED = 3;
	public static final int STATE_UNKNOW = -1;
	
	static Uri getContactUri() {
		// Built on the first call and reused after that; getAccountUri does not use this cache.
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(
					BaseDataProvider.getContentUri(), "remote_contact");
		}
		return sContentUri;
	}
	
	public static Uri getAccountUri(String account) {
		Uri.Builder builder = BaseDataProvider.getContentUri().buildUpon();
        builder.appendEncodedPath("remote_contact");
		if(!TextUtils.isEmpty(account))
			builder.appendQueryParameter("account", account);
        return builder.build();
	}
	
	@Override
	protected Uri getBaseUri() {
		return getContactUri();
	}
}
