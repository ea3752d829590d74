/*
 * Wraps rows of the remote_contact_state table, a narrower column set than remote_contact (id,
 * sid, state, version, join_id), read from a Cursor and passed with the per-kind column sets to
 * AbsData. Its state codes have the same values as ContactRemoteData's, and getBaseUri resolves to
 * the cached table Uri.
 */
package cn.sybedor.android.provider.contact;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.HashSet;

public class ContactRemoteStateData extends AbsData {
	
	private static final HashSet<String>COLUMNS_INT = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_STR = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_LONG = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_BOOL = 
			new HashSet<String>();

	public static final String STATE = "state";
	
	static {
		COLUMNS_INT.add("_id");
		
		COLUMNS_STR.add("sid");
		
		COLUMNS_INT.add(STATE);
		COLUMNS_INT.add("version");
		COLUMNS_STR.add("join_id");
		
		table = new RemoteContactStateTable("remote_contact_state");
	}
	
	public ContactRemoteStateData(Cursor c){
		// The cursor and the sets filled in the static block go to AbsData; the sets are static
		// and shared by every instance.
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}
	
	private static Uri sContentUri = null;
	static final DataTableInfo table;
	
	public static final int STATE_SYNCED = 0;
	public static final int STATE_NEW = 1;
	public static final int STATE_MODIFIED = 2;
	public static final int STATE_DELETED = 3;
	public static final int STATE_UNKNOW = -1;
	
    public static final int OLD_DATA_VERSION = 0;
    
	static Uri getStateUri() {
		// Built lazily and cached, whereas the account-filtered Uri from getAccountUri is rebuilt
		// on every call.
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(
					BaseDataProvider.getContentUri(), "remote_contact_state");
		}
		return sContentUri;
	}
	
	public static Uri getAccountUri(String account) {
		Uri.Builder builder = BaseDataProvider.getContentUri().buildUpon();
        builder.appendEncodedPath("remote_contact_state");
		// Skipped for a null or empty account, which leaves the unfiltered table path.
		if(!TextUtils.isEmpty(account))
			builder.appendQueryParameter("account", account);
        return builder.build();
	}
	
	@Override
	protected Uri getBaseUri() {
		return getStateUri();
	}
}
