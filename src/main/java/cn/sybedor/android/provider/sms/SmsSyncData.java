/*
 * Models a row of the "sms_sync" table, pairing a local SMS id with a server id, an upload state,
 * a JSON payload and a hash. Column names are sorted by value type into four sets, which the
 * constructor hands to the AbsData base along with the cursor. Static helpers build the table's
 * content URI, optionally narrowed by an account query parameter.
 */
package cn.sybedor.android.provider.sms;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.HashSet;

public class SmsSyncData extends AbsData {
	public static final String SMS_ID = "sms_id";
	public static final String SERVER_ID = "server_id";
	public static final String STATE = "state";
	public static final int STATE_NEW = 0;
	public static final int STATE_UPLOATED = 1;
	
	public static final String JSON = "json";
	public static final String HASH = "hash";
	
	private static final HashSet<String> COLUMNS_INT = new HashSet<String>();
	private static final HashSet<String> COLUMNS_STR = new HashSet<String>();
	private static final HashSet<String> COLUMNS_LONG = new HashSet<String>();
	private static final HashSet<String> COLUMNS_BOOL = new HashSet<String>();
	static {
		COLUMNS_INT.add("_id");
		COLUMNS_INT.add(SMS_ID);

		COLUMNS_STR.add(SERVER_ID);

		COLUMNS_INT.add(STATE);

		COLUMNS_STR.add(JSON);

		// The hash is registered as an int column, so it is grouped with the ids and the state.
		COLUMNS_INT.add(HASH);
	}
	
	static final DataTableInfo sTableInfo = new SmsSyncTable("sms_sync");
	private static Uri sContentUri = null;

	public SmsSyncData(Cursor outside_cursor) {
		super(outside_cursor, true,
				COLUMNS_STR, COLUMNS_INT,
				COLUMNS_LONG, COLUMNS_BOOL);
	}

	public static Uri getAccountUri(String account) {
		Uri.Builder builder = BaseDataProvider.getContentUri().buildUpon();
		builder.appendEncodedPath("sms_sync");
		// A null or empty account leaves the URI without a query; account "a" yields
		// ".../sms_sync?account=a".
		if (!TextUtils.isEmpty(account)) {
			builder.appendQueryParameter("account", account);
		}
		return builder.build();
	}

	public static Uri getContentUri() {
		// Built on the first call and reused afterwards.
		if (null == sContentUri) {
			sContentUri = Uri.withAppendedPath(BaseDataProvider.getContentUri(), "sms_sync");
		}
		return sContentUri;
	}

	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}
}
