/*
 * Names the columns of the view_contact_photo table, including _ID and _COUNT inherited from
 * BaseColumns, and builds the provider Uri that addresses it, optionally narrowed to one account
 * through a query parameter. Unlike the AbsData classes beside it, it wraps no cursor rows.
 */
package cn.sybedor.android.provider.contact;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.DataTableInfo;

public class ContactPhotoData implements BaseColumns {
	
	public static final String RAW_CONTACT_ID = "raw_cid";
	public static final String DISPLAY_NAME = "display_name";
	public static final String SID = "sid";
	public static final String SYNC_ID = "sync_id";
	public static final String JSON = "json";
	public static final String PHOTO_VERSION = "photo_ver";
	public static final String PHOTO_SHA1 = "photo_sha1";
	public static final String SYNC_SHA1 = "synced_sha1";
	public static final String PHOTO_LOCAL_SHA1 = "photo_local_sha1";
	public static final String PHOTO_URL = "photo_url";
	
	public static final String TABLE_NAME = "view_contact_photo";
	static final DataTableInfo table = new AuthorizeTokenInfoParser(TABLE_NAME);
	
	public static Uri getAccountUri(String account) {
		Uri.Builder builder = BaseDataProvider.getContentUri().buildUpon();
        builder.appendEncodedPath(TABLE_NAME);
		// A null or empty account adds no parameter; account "a" yields the table path plus
		// ?account=a.
		if(!TextUtils.isEmpty(account))
			builder.appendQueryParameter("account", account);
        return builder.build();
	}
	
}
