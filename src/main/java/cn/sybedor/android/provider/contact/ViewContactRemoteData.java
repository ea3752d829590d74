/*
 * Holds the SQL for a view that pairs each remote contact state row with the contact data row of
 * the same sid and version, plus the URI for querying it. The statement is built once in the
 * static block.
 */
package cn.sybedor.android.provider.contact;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;

public class ViewContactRemoteData implements BaseColumns{
	
	public static Uri getAccountUri(String account) {
		Uri.Builder b = BaseDataProvider.getContentUri().buildUpon();
		b.appendEncodedPath("view_contact_remote_data");
		if (!TextUtils.isEmpty(account))
			b.appendQueryParameter("account", account);
		return b.build();
	}
	
	public static String JOIN_VIEW;
	
	static {
		// Gives every contact data column plus the state column of remote_contact_state.
		JOIN_VIEW = String.format("select %s.*,%s.%s", "ksc_contact_data", "remote_contact_state", "state");

		// The outer join keeps each state row; when sid or version has no match, all contact data
		// columns are null.
		JOIN_VIEW += String.format(" from %s", "remote_contact_state") + 
				String.format(" LEFT OUTER JOIN %s", "ksc_contact_data") +
				String.format(" ON (%s.%s=%s.%s and %s.%s=%s.%s)", "ksc_contact_data", "sid",
						"remote_contact_state", "sid", "ksc_contact_data",
						"version", "remote_contact_state", "version");
	}
	
}
