/*
 * Wraps one row of the local picture table in a typed record via AbsData, declaring which columns
 * are strings, ints, longs, doubles and booleans, and builds the provider URIs for it. The static
 * block fills read-only column sets and creates the table descriptor, named by CONTENT_NAME,
 * before the constructor can use them. The same CONTENT_NAME segment is used for both the cached
 * account URIs and the lazily built content URI.
 */
package cn.sybedor.android.provider.picture;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LocalPictureData extends AbsData implements Pictures.LocalPictureColumns {

	static final DataTableInfo pictureTable;
	public static final String CONTENT_NAME = "local_picture";

	private static final Set COLUMNS_INT;
	private static final Set COLUMNS_STR;
	private static final Set COLUMNS_LONG;
	private static final Set COLUMNS_DOUBLE;
	private static final Set COLUMNS_BOOL;

	static {
		// Set columns
		HashSet cols_int = new HashSet();
		HashSet cols_str = new HashSet();
		HashSet cols_long = new HashSet();
		HashSet cols_bool = new HashSet();
		HashSet cols_double = new HashSet();
		cols_int.add("_id");
		cols_str.add("path");
		cols_str.add("remote_path");
		cols_str.add("sha1");

		// Image dimensions are stored as ints, while mtime and stime below are longs.
		cols_int.add("width");
		cols_int.add("height");

		cols_long.add("mtime");
		cols_long.add("stime");

		cols_str.add("geo");
		// The GPS coordinates are the only double columns, and fav is the only bool column.
		cols_double.add("gps_x");
		cols_double.add("gps_y");
		cols_str.add("exif");
		cols_bool.add("fav");
		cols_str.add("tags");

		COLUMNS_INT = Collections.unmodifiableSet(cols_int);
		COLUMNS_STR = Collections.unmodifiableSet(cols_str);
		COLUMNS_LONG = Collections.unmodifiableSet(cols_long);
		COLUMNS_DOUBLE = Collections.unmodifiableSet(cols_double);
		COLUMNS_BOOL = Collections.unmodifiableSet(cols_bool);

		pictureTable = new LocalPictureKey(CONTENT_NAME);
	}

	public LocalPictureData(Cursor c) {
		// Uses the longer AbsData constructor: null goes in the slot between the bool and double
		// sets, and the double set comes last.
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL,
				null, COLUMNS_DOUBLE);
	}

	/**
	 * Cache from account to Uri; it only grows, one entry per distinct account, including null.
	 */
	private static final HashMap sUriCache = new HashMap();

	public static Uri getAccountUri(String account) {
		Uri uri = (Uri) sUriCache.get(account);
		if (uri == null) {
			Uri.Builder b = BaseDataProvider.getContentUri().buildUpon();
			b.appendEncodedPath(CONTENT_NAME);
			// With account "a" the result is .../local_picture?account=a; for null or "" it is the
			// bare path, cached under that key.
			if (!TextUtils.isEmpty(account))
				b.appendQueryParameter("account", account);
			uri = b.build();
			sUriCache.put(account, uri);
		}
		return uri;
	}

	private static Uri sContentUri = null;

	public static Uri getContentUri() {
		// Built from BaseDataProvider's URI on the first call and returned unchanged on later
		// calls.
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(BaseDataProvider
					.getContentUri(), CONTENT_NAME);
		}
		return sContentUri;
	}

	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

}
