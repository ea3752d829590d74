/*
 * Holds the SQL text for a view that lists recycle records together with the matching contact data
 * row, plus the column names and the URI used to query that view. The static block builds
 * JOIN_VIEW once from a select part and a from/join part.
 */
package cn.sybedor.android.provider.contact;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;

public class ViewContactRecyleData implements BaseColumns{
	
	public static final String RECYCLE_ID = "recycle_id";
	public static final String SERVER_ID = "server_id";
	public static final String DELETED_TIME ="deleted_time";
	
	public static Uri getAccountUri(String account) {
		Uri.Builder b = BaseDataProvider.getContentUri().buildUpon();
		b.appendEncodedPath("view_contact_recyle_data");
		// An empty or null account gives the unfiltered .../view_contact_recyle_data URI.
		if (!TextUtils.isEmpty(account))
			b.appendQueryParameter("account", account);
		return b.build();
	}

	
	/**
	 * Filled by the static block below before any other code can read it.
	 */
	public static String JOIN_VIEW;
	
	static {
		// %18$s is the contact data table, %19$s the recycle table; plain %s take the column names in order
		JOIN_VIEW = String.format("select %18$s.%s,%18$s.%s,%18$s.%s,%18$s.%s,%18$s.%s,%18$s.%s,"
				+ "%18$s.%s,%18$s.%s,%18$s.%s,%18$s.%s,%18$s.%s,%18$s.%s,"
				+ "%19$s.%s,%19$s.%s,%19$s.%s,%19$s.%s,%19$s.%s",
				"source_id", "account_name", "account_type", "data_set",
				"account_source_id", "display_name", "summary_info", "photo_url",
				"photo_sha1", "join_id", "json", "visible",
				
				BaseColumns._ID, RawContactRecyleData.RECYCLE_ID,  
				RawContactRecyleData.DELETED_TIME, RawContactRecyleData.SERVER_ID,
				RawContactRecyleData.VERSION, 
				
				"ksc_contact_data", "recyle_contact");

		// The result reads "from recyle_contact LEFT OUTER JOIN ksc_contact_data ON
		// (ksc_contact_data.sid=recyle_contact.server_id and
		// ksc_contact_data.version=recyle_contact.version)", so every recycle row is kept and the
		// twelve contact columns come back null when no row matches both sid and version.
		JOIN_VIEW += String.format(" from %s",  "recyle_contact") + 
				String.format(" LEFT OUTER JOIN %s",  "ksc_contact_data") +
				String.format(" ON (%s.%s=%s.%s and %s.%s=%s.%s)", "ksc_contact_data", "sid", "recyle_contact", RawContactRecyleData.SERVER_ID,
						"ksc_contact_data", "version", "recyle_contact", RawContactRecyleData.VERSION)
				;
	}
	
}
